package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;

import com.melvovio.app.loopdcontainer.LoopdAccessCodeActivity;
import com.melvovio.app.utils.Navigator.NavigationObject;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ModuleFlags.UserSession;

public class PathNavigator {

    /**
     * Accepts only a path that is a single segment starting with the exact-case prefix
     * "launcherId:" and returns the text after that prefix. For example, "/launcherId:42" becomes
     * "42", while "launcherId:42/info" splits into two parts and yields null. No lowercasing is
     * done here, unlike in parseNavigation, and the path must not be null.
     */
    public static String parseLauncherId(String path) {
        // A lone "/" is kept as is; splitting it yields an empty array, so the length check below
        // rejects it.
        if (path.startsWith("/") && path.length() > 1) {
            path = path.substring(1);
        }
        String[] parts = splitPath(path);
        String id;
        if (path.contains(":") && parts.length < 2 && parts.length > 0 && parts[0].startsWith("launcherId:")) {
            id = parts[0].replace("launcherId:", "");
            return id;
        }
        return null;
    }

    /**
     * Appends a fixed suffix to the given string; nothing is checked or encoded.
     */
    public static String addFirstSuffix(String urlString) {
        return urlString + "g4REtLVkc4PQo=";
    }

    /**
     * Appends a second, different fixed suffix in the same way as addFirstSuffix.
     */
    public static String addSecondSuffix(String urlString) {
        return urlString + "LDU5jZ0=";
    }

    /**
     * Runs the same single-segment test as parseLauncherId, returning whether the segment starts
     * with "launcherId:" instead of extracting the id.
     */
    public static boolean isLauncherPath(String path) {
        if (path.startsWith("/") && path.length() > 1) {
            path = path.substring(1);
        }
        String[] parts = splitPath(path);

        if (path.contains(":") && parts.length < 2 && parts.length > 0) {
            return parts[0].startsWith("launcherId:");
        }
        return false;
    }

    /**
     * String.split drops trailing empty strings, so "a/b/" gives two parts, but a leading "/"
     * would give an empty first part, which is why callers strip it first.
     */
    private static String[] splitPath(String path) {
        return path.split("/");
    }

    /**
     * Looks up the launcher by id and builds a list-style navigation for a group. Only module
     * types "54", "2" and "15" produce a result; any other type returns null. The title defaults
     * to the localized exhibitor categories string.
     */
    private static NavigationObject buildGroupNavigation(Context parent, String target, String groupId) {
        // build a group navigation
        ContentRecord record = DatabaseHelper.queryFirstWhere("launchers", "id", target);
        String moduleTypeId = record.getTextOrDefault("moduletypeid", "");

        Intent intent = new Intent();
        String cls = null;
        String title = Localization.ThemeColors.getLocalizedString("exhibitor_action_categories");

        // exhibitis has action categories
        if (moduleTypeId.equals("54")) {
            intent.putExtra("eventid", record.getText("eventid"));
            intent.putExtra("groupid", groupId);
            cls = Navigator.EXHIBITOR_ACTIONS;
        }

        // groups
        if (moduleTypeId.equals("2") || moduleTypeId.equals("15")) {

            // For module types 2 and 15, the group's own name replaces the default title when the
            // groups row has one.
            ContentRecord group = DatabaseHelper.queryFirstWhere("groups", "id", groupId);
            title = group.getTextOrDefault("name", title);

            intent.putExtra("type", "parentid");
            intent.putExtra("typeid", groupId);
            intent.putExtra("eventid", record.getText("eventid"));

            cls = Navigator.GROUP_LIST;
        }

        if (cls != null) {
            return new NavigationObject(intent, cls, title);
        } else {
            return null;
        }
    }

    /**
     * Chooses the detail screen for detailId from the launcher's moduletypeid. Every result
     * carries the id extra, and some branches add eventid or other extras. An unlisted type leaves
     * cls null, so null is returned, and empty ids are rejected up front.
     */
    private static NavigationObject buildDetailNavigation(Context parent, String target, String detailId) {
        if (target.equals("") || detailId.equals("")) {
            return null;
        }

        ContentRecord record = DatabaseHelper.queryFirstWhere("launchers", "id", target);
        String moduleTypeId = record.getTextOrDefault("moduletypeid", "");

        Intent intent = new Intent();
        intent.putExtra("id", detailId);

        String title = Localization.ThemeColors.getLocalizedString("exhibitor_title_detail");

        String cls = null;

        if (moduleTypeId.equals("1"))
            cls = Navigator.ATTENDEE;

        else if (moduleTypeId.equals("2"))
            cls = Navigator.SPEAKER;

        else if (moduleTypeId.equals("10"))
            cls = Navigator.SESSION;

        else if (moduleTypeId.equals("14")) {
            cls = Navigator.BOOTH;
        } else if (moduleTypeId.equals("15"))
            cls = Navigator.WEB;

        else if (moduleTypeId.equals("19"))
            cls = Navigator.FORM;

        else if (moduleTypeId.equals("21")) {
            // Module type 21 opens a single question only when the launcher row has an eventid;
            // otherwise it opens the question list.
            if (record.hasValue("eventid")) {
                cls = Navigator.QUESTION;
            } else {
                cls = Navigator.QUESTION_LIST;
            }
        } else if (moduleTypeId.equals("24"))
            cls = Navigator.WEB;

        else if (moduleTypeId.equals("25"))
            cls = Navigator.WEB;

        else if (moduleTypeId.equals("26"))
            cls = Navigator.QUESTION;

        else if (moduleTypeId.equals("27"))
            cls = Navigator.WEB;

        else if (moduleTypeId.equals("30"))
            cls = Navigator.QUESTION;

        else if (moduleTypeId.equals("31"))
            cls = Navigator.QUESTION_LIST;

        else if (moduleTypeId.equals("40"))
            cls = Navigator.PHOTO;

        else if (moduleTypeId.equals("50") && DatabaseHelper.countWhere(("launchers"), "moduletypeid", "48") == 0 || moduleTypeId.equals("51") || moduleTypeId.equals("52"))
            cls = Navigator.WEB;

        else if (moduleTypeId.equals("54"))
            cls = Navigator.SURVEY;

        else if ("103".equals(moduleTypeId)) {
            intent.putExtra("eventid", record.getText("eventid"));
            intent.putExtra("KEY_EXTRA_DATA", detailId);
            cls = Navigator.ACTIVITY_FEED_DETAIL;
        } else if ("95".equals(moduleTypeId)) {
            intent.putExtra("eventid", record.getText("eventid"));
            cls = Navigator.SESSION;
        } else if ("102".equals(moduleTypeId)) {
            if (!StringUtils.isBlank(detailId)) {
                intent.putExtra("questionid", detailId);
                // The event id comes from the current EventSession, not from the launcher row as
                // in the 103 and 95 branches.
                intent.putExtra("eventid", EventSession.getInstance().getEventId());
                String role = AskQuestionStrings.attendeeRole;

                // The role defaults to the attendee role and is replaced by the first
                // comma-separated entry of the session registrant's reg_roles. For
                // "speaker,attendee" it becomes "speaker"; for ",attendee" the first entry is
                // empty, so the default is restored.
                ContentRecord cR = UserSession.getSessionRecord(parent);
                if (cR != null && cR.hasValue("id")) {
                    final String regRoles = cR.getText("reg_roles");
                    if (!StringUtils.isBlank(regRoles)) {
                        final String[] roles = regRoles.split(",");
                        if (roles != null) {
                            role = roles[0];
                        }
                        if (StringUtils.isBlank(role)) {
                            role = AskQuestionStrings.attendeeRole;
                        }
                    }
                }
                intent.putExtra("registrant_role", role);
                cls = Navigator.ASK_QUESTION;
            } else {
                return null;
            }
        } else if ("107".equals(moduleTypeId)) {
            if (!StringUtils.isBlank(detailId)) {
                intent.putExtra("id", detailId);
                intent.putExtra("isFromAgenda", true);
                intent.putExtra("myagenda", "0");
                // Module type 107 opens a session detail with the session title instead of the
                // exhibitor detail title.
                title = Localization.ThemeColors.getLocalizedString("session_title_detail");
                cls = Navigator.SESSION;
            } else {
                return null;
            }
        }
        if (cls != null) {
            return new NavigationObject(intent, cls, title);
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null context or path. Keys are matched after lowercasing, so values such
     * as ids are lowercased too.
     */
    public static NavigationObject parseNavigation(Context parent, String current) {
        if (parent == null || current == null) {
            return null;
        }

        // Obtains the helper with this context before the builders make their static query calls;
        // the returned instance is discarded.
        DatabaseHelper.getInstance(parent);

        if (current.startsWith("path:")) {
            current = current.substring(5);
        }

        // filter formated path
        if (current.startsWith("/") && current.length() > 1) {
            current = current.substring(1);
        }

        if (current.startsWith("loopdevents://")) {
            // replace removes every occurrence of the scheme text, not only a leading one.
            current = current.replace("loopdevents://", "");
        }

        current = current.toLowerCase();

        String[] parts = splitPath(current);

        String target = null;
        String groupId = null;
        String detailId = null;
        String tab = null;
        String accessCode = null;
        // A repeated key keeps its last value. Segments with an unknown key:value form are
        // ignored, and the last segment without a colon becomes tab.
        for (String part : parts) {
            if (part.startsWith("accesscode:")) {
                accessCode = part.replace("accesscode:", "");
            } else if (part.startsWith("launcherid:")) {

                target = part.replace("launcherid:", "");
            } else if (part.startsWith("groupid:")) {

                groupId = part.replace("groupid:", "");
            } else if (part.startsWith("detailid:")) {

                detailId = part.replace("detailid:", "");
            } else if (!part.contains(":")) {
                // just a string, might be an id or a tab
                tab = part;
            }
        }

        Intent intent;

        // An access code takes priority over every other segment and opens LoopdAccessCodeActivity
        // with a null title.
        if (accessCode != null) {
            intent = new Intent(parent, LoopdAccessCodeActivity.class);
            intent.putExtra("accessCode", accessCode);
            return new NavigationObject(intent, LoopdAccessCodeActivity.class.getCanonicalName(), null);
        }

        // After the access code, priority goes as follows: a launcher id with no group or detail
        // id opens the launcher itself, a detail id wins over a group id, and a group id comes
        // next.
        if (target != null && accessCode == null && groupId == null && detailId == null) {
            // launcher id is entered
            return AppIdProvider.buildLauncherNavigation(parent, target);

        } else if (target != null && detailId != null) {
            return buildDetailNavigation(parent, target, detailId);

        } else if (target != null && groupId != null) {
            return buildGroupNavigation(parent, target, groupId);

        } else if (target != null && tab != null) {

            // we defined a tab, build the module and overwrite tab
            NavigationObject navigationObject = AppIdProvider.buildLauncherNavigation(parent, target);
            navigationObject.intent.putExtra("tab", tab);
            return navigationObject;
        }

        return null;
    }

    /**
     * Holds the segment values parsed from one path, along with the NavigationObject built for it.
     */
    public static class PathObject {

        private String path;

        private String accessCode;
        private String launcherId;
        private String groupId;
        private String detailId;
        private String tab;

        private NavigationObject navigation;

        /**
         * Normalizes the path exactly as parseNavigation does, keeps the lowercased result in path
         * and fills the segment fields with the same last-wins loop. It then calls parseNavigation
         * on the normalized path, so navigation is null whenever parseNavigation returns null,
         * including for a null context. A null path throws.
         */
        public PathObject(Context parent, String path) {
            if (path.startsWith("path:")) {
                path = path.substring(5);
            }

            // filter formated path
            if (path.startsWith("/") && path.length() > 1) {
                path = path.substring(1);
            }

            if (path.startsWith("loopdevents://")) {
                path = path.replace("loopdevents://", "");
            }

            path = path.toLowerCase();

            this.path = path;

            String[] parts = splitPath(path);

            for (String part : parts) {
                if (part.startsWith("accesscode:")) {
                    accessCode = part.replace("accesscode:", "");
                } else if (part.startsWith("launcherid:")) {
                    launcherId = part.replace("launcherid:", "");
                } else if (part.startsWith("groupid:")) {
                    groupId = part.replace("groupid:", "");
                } else if (part.startsWith("detailid:")) {
                    detailId = part.replace("detailid:", "");
                } else if (!part.contains(":")) {
                    // just a string, might be an id or a tab
                    tab = part;
                }
            }

            navigation = parseNavigation(parent, path);
        }

        public String getDetailId() {
            return detailId;
        }

        public String getLauncherId() {
            return launcherId;
        }

        public NavigationObject getNavigation() {
            return navigation;
        }
    }
}

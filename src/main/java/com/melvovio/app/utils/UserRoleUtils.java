/*
 * Looks up the signed-in registrant's row in the registrant table by its id and derives one role
 * name from it. isModerator compares that name with moderatorRole, ignoring case.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.database.DatabaseHelper;

/**
 * The role of the signed-in registrant: the first of its comma-separated "reg_roles" (attendee
 * when none).
 */
public class UserRoleUtils {

	public static class RoleChecker {

		public static String getRole(Context context) {
			String registrantId = UserSession.getRegistrantId(context);
			if (StringUtils.isBlank(registrantId))
				return AskQuestionStrings.attendeeRole;
			ContentRecord registrant = DatabaseHelper.queryFirstWhere("registrant", "id", registrantId);
			String roles = registrant == null ? null : registrant.getText("reg_roles");
			if (StringUtils.isBlank(roles))
				return AskQuestionStrings.attendeeRole;
			// For reg_roles " Moderator, Speaker", split gives " Moderator" and trim gives
			// "Moderator", which isModerator then compares with moderatorRole.
			return roles.split(",")[0].trim();
		}

		public static boolean isModerator(Context context) {
			return AskQuestionStrings.moderatorRole.equalsIgnoreCase(getRole(context));
		}
	}
}

/*
 * Renders an event agenda in a RecyclerView as a mixed list of date or filter headers and session
 * rows, and handles taps on each row's star to add a session to, or remove it from, the user's
 * personal agenda. Each element's getCount value is its view type: 0 for a header, 1 for a session
 * row, and the sticky header decoration reuses the same header formatting. Construction runs init,
 * which loads labels, theme colors, the event's track colors, the side-line color and the date
 * format, and every bind reads those fields. Star clicks branch on local or server storage, then
 * check read-only mode, login, time conflicts and full sessions, report through the
 * AgendaActionCallback and refresh the row. New data arrives through updateData or onItemsLoaded,
 * which replace the list the adapter reads from.
 */
package com.melvovio.app.modules.agenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.AskQuestionStrings;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.AppConfig.Dev;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.RoundedLabelView;
import com.melvovio.deutschepostag36783.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The adapter is its own star click listener. It also supplies bubble text to the fast scroller,
 * receives loaded items, and tells the sticky header decoration which rows are headers and how to
 * bind them.
 */
public class AgendaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter, View.OnClickListener, ItemsLoadedCallback, StickyHeaderDecoration.StickyHeaderInterface {

    /**
     * Hosts dialogs and the login screen, and tints drawables; the same object is also kept in
     * context.
     */
    final FragmentActivity activity;
    /**
     * Receives the add and refresh requests that star clicks trigger.
     */
    AgendaActionCallback agendaStore;
    /**
     * The rows in display order, where each element's getCount is its view type; updateData and
     * onItemsLoaded replace this reference with the list they are given.
     */
    private List<CountSource> items=new ArrayList<>();
    private Context context;
    /**
     * Settings of the current filter; updateTrackColor reads its "filtername" and "filterid" keys.
     */
    private ContentRecord settings;
    /**
     * When this is Track, the side line uses the selected track's color and that color moves to
     * the first track circle.
     */
    private AgendaFragment2.FILTER_VIEW_TYPE filterViewType;
    private boolean readOnly;
    private boolean showHeaders;
    /**
     * Maps each track id of the current event to its color string. loadTrackColors fills it once,
     * and updateData does not reload it.
     */
    private HashMap<String, String> trackColors;
    /**
     * Side-line color string for every row, taken from the tracks table or built as "#" plus the
     * hex ARGB digits of a resource color. It is also matched against a row's "trackscolor"
     * entries to reorder them.
     */
    private String trackColor;
    /**
     * Compared with FavoritesFragment's chat and check-in types to hide the star button on those
     * lists.
     */
    String filterKey;
    /**
     * Set when the adapter is attached, and used as the anchor view for each Snackbar shown by
     * onClick.
     */
    private RecyclerView recyclerView;
    /**
     * Event-specific format passed to DateFormatter for header dates and session times.
     */
    private String dateFormat;
    /**
     * Caches formatDate results under the input text plus "_" plus the pattern, so repeated binds
     * skip parsing. Only initDateFormat creates it, and nothing here clears it.
     */
    private HashMap<String, String> dateCache;
    /**
     * Prefix placed before the name of rows whose "meetingstatus" has a value.
     */
    private String meetingLabel;
    /**
     * Accessibility texts for the star, built by loadStrings with the my-agenda title filled in;
     * setStarDescription picks one of them.
     */
    private String removeLabel;
    private String addLabel;
    private String myAgendaTitle;
    /**
     * Texts for the status tags that onBindViewHolder adds to registration-required rows.
     */
    private String fullLabel;
    private String closedLabel;
    private String registrationRequiredLabel;
    private String registeredLabel;
    /**
     * Text color of headers, in both list rows and the sticky header.
     */
    private int buttonBackgroundColor;
    private int textColor;
    /**
     * Title color of meeting rows; with its alpha replaced by 0x1A, it is also their background.
     */
    private int navbarColor;
    /**
     * Background and text color for rows whose "premium" field has a value.
     */
    private int premiumCellBgColor;
    private int premiumCellTextColor;
    /**
     * Tint for the filled star on non-premium rows and for the meeting icon.
     */
    private int actionImageOverlayColor;

    /**
     * Keeps the given list and callbacks, then runs init, so every label, theme value and the
     * side-line color are ready before the first view holder is built. filterKey is assigned only
     * after init has run.
     */
    public AgendaAdapter(List<CountSource> items, FragmentActivity activity, AgendaActionCallback agendaStore, AgendaFragment2.FILTER_VIEW_TYPE filterViewType, ContentRecord settings, boolean showHeaders, boolean readOnly, String filterKey) {
        this.items = items;
        this.activity = activity;
        context = activity;
        this.settings = settings;
        this.agendaStore = agendaStore;
        this.filterViewType = filterViewType;
        this.showHeaders = showHeaders;
        this.readOnly = readOnly;
        init();

        this.filterKey = filterKey;
    }

    /**
     * Parses date with pattern and reformats it as an uppercased month abbreviation, day and year,
     * memoized in dateCache. With "yyyy-MM-dd", SimpleDateFormat reads only the leading day part
     * and ignores trailing time text, so two values on the same day give the same string. Month
     * names follow the device's default locale.
     */
    private String formatDate(String date, String pattern)
    {
        String keyformat = date + "_" + pattern;
        if(!dateCache.containsKey(keyformat)) {
            SimpleDateFormat input = new SimpleDateFormat(pattern);
            Date d = null;
            try {
                d = input.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing failed, d stays null, and the raw date text is cached instead.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM-d-yyyy");
            String formattedDate = d != null ? simpleDateFormat.format(d) : String.valueOf(date);
            // Uppercasing applies both to formatted dates and to raw text kept after a failed
            // parse.
            dateCache.put(keyformat, formattedDate.toUpperCase());
        }
        return dateCache.get(keyformat);
    }

    /**
     * Opens the login screen for a result with request code 0, passing "homebutton" and "restart"
     * as true extras. It is used when a server-backed star click finds no current user with an id.
     */
    private void startLoginActivity() {
        Intent intent= Login.createLoginIntent(activity);
        intent.putExtra("homebutton", true);
        intent.putExtra("restart", true);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Order matters: loadTrackColors fills the map that updateTrackColor looks up, and
     * initDateFormat creates the dateCache that formatDate needs before any bind.
     */
    private void init() {
        loadStrings();
        loadColors();
        loadTrackColors();
        updateTrackColor();
        initDateFormat();
    }

    /**
     * Theme colors are read by key only here, at construction, so the rows of this adapter keep
     * these values for its lifetime.
     */
    private void loadColors() {
        this.premiumCellBgColor = ThemeColors.getColor("premiumCellBgColor");
        this.premiumCellTextColor = ThemeColors.getColor("premiumCellTextColor");
        this.textColor = ThemeColors.getColor("textcolor");
        this.navbarColor = ThemeColors.getColor("navbarColor");
        this.actionImageOverlayColor = ThemeColors.getColor("actionImageOverlayColor");
        this.buttonBackgroundColor = ThemeColors.getColor("buttonBackgroundColor");
    }

    /**
     * The remove and add labels are templates. String.format inserts the localized my-agenda
     * title, so each template needs a matching format specifier for the title to appear.
     */
    private void loadStrings() {
        this.meetingLabel = ThemeColors.getString("meeting_label_meeting");
        String myAgendaTitle = ThemeColors.getString("agenda_title_myagenda");
        removeLabel = String.format(ThemeColors.getString("persprog_label_remove_android"), myAgendaTitle);
        addLabel = String.format(ThemeColors.getString("persprog_label_add_android"), myAgendaTitle);
        fullLabel = ThemeColors.getString("session_label_full");
        closedLabel = ThemeColors.getString("session_label_closed");
        registrationRequiredLabel = ThemeColors.getString("session_label_registrationrequired");
        registeredLabel = ThemeColors.getString("session_label_registered");
    }

    /**
     * Fetches the date format configured for the current event and starts an empty date cache.
     */
    private void initDateFormat() {
        dateFormat = DeviceIds.getDateFormat(context, EventSession.getInstance().getEventId());
        dateCache = new HashMap<>();
    }

    /**
     * Picks the side-line color. In Track view, a filter named " No Track" (leading space, any
     * case) uses the sideline resource color. Otherwise the color stored for the filter id wins;
     * if that is blank, a filter whose name matches the localized track-not-defined text gets
     * grey, and any other gets black. Every other view type uses the sideline color. Opaque black
     * becomes "#ff000000", which Color.parseColor accepts.
     */
    private void updateTrackColor() {
        if(filterViewType != null && filterViewType == AgendaFragment2.FILTER_VIEW_TYPE.Track){
            if(settings.getTextOrDefault("filtername","").equalsIgnoreCase(" No Track")) {
                trackColor = "#"+Integer.toHexString(context.getResources().getColor(R.color.sideline_color));
            }
            else {
                String trackColorFromMap = trackColors.get(settings.getText("filterid"));
                if(!StringUtils.isBlank(trackColorFromMap)){
                    trackColor = trackColorFromMap;
                }
                else {
                    if (settings.getTextOrDefault("filtername", "").equalsIgnoreCase(ThemeColors.getString("session_action_track_not_defined")))
                        trackColor = "#" + Integer.toHexString(context.getResources().getColor(R.color.grey));
                    else {
                        trackColor = "#" + Integer.toHexString(context.getResources().getColor(R.color.black));
                    }
                }
            }
        }
        else
        {
            trackColor = "#"+Integer.toHexString(context.getResources().getColor(R.color.sideline_color));
        }
        readOnly = readOnly;
        // Refreshed here as well because updateData runs this method again.
        this.myAgendaTitle = ThemeColors.getString("agenda_title_myagenda");

        filterKey = filterKey;
    }

    /**
     * Queries the event's rows in the "tracks" table and maps id to color; if an id repeats, the
     * last row returned keeps its color.
     */
    private void loadTrackColors() {
        trackColors = new HashMap<>();
        List<ContentRecord> tracks = DatabaseHelper.queryWhereOrdered("tracks", "eventid", EventSession.getInstance().getEventId());
        for(ContentRecord track : tracks) {
            trackColors.put(track.getText("id"), track.getText("color"));
        }
    }

    /**
     * The element's count is used directly as the view type, and onCreateViewHolder inflates a
     * layout only for 0 (header) and 1 (session).
     */
    @Override
    public int getItemViewType(int position) {
        return ((CountSource)(items.get(position))).getCount();
    }

    /**
     * Reacts only to star taps. The tag set during the bind carries the session record and the
     * position that row was bound at, and that position is the one refreshed afterwards.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.image_view_star_my_agenda) {
            int position;
            TagObject obj = (TagObject) view.getTag();
            position = obj.getPosition();
            final ContentRecord agenda = obj.getAgenda();

            // A missing start or end time defaults to "0" and ends the click with a log entry,
            // since the overlap checks need both times.
            String timeStart = agenda.getTextOrDefault("starttime", "0");
            String timeEnd = agenda.getTextOrDefault("endtime", "0");

            if("0".equals(timeStart) || "0".equals(timeEnd)) {
                Dev.logTagged("AgendaAdapter", "Start or End Time unavailable");
                return;
            }

            // Times may use ":" or "h" between hours and minutes, and both become "h" before
            // splitting. For example, "09:30" gives "09h30" with minutes "30". The text must
            // contain one of the separators so that arr[1] exists.
            final String temp = timeStart.replace(":", "h");
            String arr[] = temp.split("h");
            String temp_min_selected = arr[1];

            // "1" means the session is already in the personal agenda, which decides between
            // adding it and opening the remove dialog.
            final boolean isMyAgenda = agenda.getTextOrDefault("ismyagenda","0").equalsIgnoreCase("1");
            final String dateStr = agenda.getText("date");

            // Both bounds go through FavoritesFragment.to24HourTime before being checked against
            // the sessions already saved for that date.
            final String timeStartNew = FavoritesFragment.to24HourTime(temp, temp_min_selected);

            final String temp2 = timeEnd.replace(":", "h");
            String arr2[] = temp2.split("h");
            String temp_min_selected2 = arr2[1];
            final String timeEndNew = FavoritesFragment.to24HourTime(temp2, temp_min_selected2);

            // "isfull" of "1" blocks adding with a Snackbar, but only after the overlap check has
            // passed.
            final boolean isSessionFull = agenda.getTextOrDefault("isfull","0").equalsIgnoreCase("1");

            // Locally stored agendas change on the device through onItemAddedOnDevice and need no
            // network or login. The other branch goes through the server-side callbacks.
            if(AgendaSettings.getCurrent().isStoredLocally()) {
                if(AgendaSettings.getCurrent().isReadOnly()) {
                    Snackbar.make(recyclerView,ThemeColors.getString("agenda_info_msg_not_allow_to_perform_this_action"),Snackbar.LENGTH_LONG).show();
                }
                else {
                    if(!isMyAgenda) {
                        // When parallel sessions are not allowed, an overlap opens a yes/no
                        // dialog. Its yes listener receives the overlapping sessions, local mode,
                        // the new session and its position.
                        if(!AgendaSettings.getCurrent().allowsParallelSessions() && AgendaSettings.getCurrent().hasSessionAt(dateStr, timeStartNew, timeEndNew)) {
                            showConflictDialog(position, AgendaSettings.getCurrent().getSessionsAt(dateStr, timeStartNew, timeEndNew), true, ThemeColors.getString("persprog_alert_message_already_scheduled_session_delete_prev"), agenda);
                        } else {
                            if(isSessionFull){
                                //agenda is full
                                Snackbar.make(recyclerView, ThemeColors.getString("session_label_full"), Snackbar.LENGTH_LONG).show();
                            }else {
                                // Reached only when parallel sessions are allowed or nothing
                                // overlaps, so this message is just a warning and the session is
                                // still added.
                                if(AgendaSettings.getCurrent().hasSessionAt(dateStr, timeStartNew, timeEndNew)) {
                                    Snackbar.make(recyclerView, ThemeColors.getString("persprog_alert_message_already_scheduled_session"), Snackbar.LENGTH_LONG).show();
                                }
                                // Marks the tapped record as in the personal agenda before the
                                // callback runs and the row is redrawn.
                                agenda.values.put("ismyagenda", "1");
                                agendaStore.onItemAddedOnDevice(agenda);
                                notifyItemChanged(position);
                            }
                        }
                    } else {
                        // Removal always asks for confirmation first; the dialog gets the record
                        // in a one-element list along with its bound position.
                        List<ContentRecord> singleItemList = new ArrayList<>();
                        singleItemList.add(agenda);
                        showRemoveDialog(position, singleItemList, true, ThemeColors.getString("agenda_remove_alert_message"));
                    }
                }
            } else {
                // Server-backed agendas need, in order, a connection, a non-read-only agenda, and
                // a current user with an id; without a user, the login screen opens instead.
                if(NetworkUtils.isOnline(context)) {
                    if(AgendaSettings.getCurrent().isReadOnly()) {
                        Snackbar.make(recyclerView,ThemeColors.getString("agenda_info_msg_not_allow_to_perform_this_action"),Snackbar.LENGTH_LONG).show();
                    }
                    else if (UserSession.getCurrentUser(context) != null && UserSession.getCurrentUser(context).getText("id") != null) {
                        if(!isMyAgenda) {
                            if(!AgendaSettings.getCurrent().allowsParallelSessions() && AgendaSettings.getCurrent().hasSessionAt(dateStr, timeStartNew, timeEndNew)) {
                                showConflictDialog(position, AgendaSettings.getCurrent().getSessionsAt(dateStr, timeStartNew, timeEndNew), false, ThemeColors.getString("persprog_alert_message_already_scheduled_session_delete_prev"), agenda);
                            } else {
                                if(isSessionFull){
                                    //agenda is full
                                        Snackbar.make(recyclerView, ThemeColors.getString("session_label_full"), Snackbar.LENGTH_LONG).show();
                                }
                                else {
                                    if(AgendaSettings.getCurrent().hasSessionAt(dateStr, timeStartNew, timeEndNew)) {
                                        Snackbar.make(recyclerView, ThemeColors.getString("persprog_alert_message_already_scheduled_session"), Snackbar.LENGTH_LONG).show();
                                    }
                                    // onRefresh runs first, then the record is marked and passed
                                    // to onItemAdded.
                                    agendaStore.onRefresh();
                                    agenda.values.put("ismyagenda", "1");
                                    agendaStore.onItemAdded(agenda);
                                    notifyItemChanged(position);
                                }
                            }
                        } else {
                            // onRefresh runs before the confirmation dialog is shown, so it
                            // happens even if the user then declines the removal.
                            agendaStore.onRefresh();
                            List<ContentRecord> singleItemList = new ArrayList<>();
                            singleItemList.add(agenda);
                            showRemoveDialog(position, singleItemList, false, ThemeColors.getString("agenda_remove_alert_message"));
                        }
                    } else {
                        startLoginActivity();
                    }
                } else {
                    // Offline taps only show the no-internet message and change nothing.
                    Snackbar.make(recyclerView,ThemeColors.getString(AskQuestionStrings.checkinLabelNoInternet),Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Swaps in a new list, filter type, settings and header flag, recomputes the side-line color
     * for the new filter, then redraws every row. The track color map and theme values stay as
     * they were loaded at construction.
     */
    public void updateData(List<CountSource> items, AgendaFragment2.FILTER_VIEW_TYPE filterViewType, ContentRecord settings, boolean showHeaders) {
        this.items = items;
        this.filterViewType = filterViewType;
        this.settings = settings;
        this.showHeaders = showHeaders;

        updateTrackColor();
        notifyDataSetChanged();
    }

    /**
     * Returns the fast scroller's bubble text: a session's name, a header's raw value, an empty
     * string for any other element type, and null for a position outside the list or a null
     * element.
     */
    @Override
    public String getBubbleText(int pos) {
        if(pos>=0 && pos<items.size()) {
            CountSource anySource = items.get(pos);
            if (anySource != null && items.size() >= 1) {
                if (anySource instanceof AgendaItemRow) {
                    String sectionName = ((AgendaItemRow) anySource).getItem().getText("name");
                    return sectionName;
                } else if (anySource instanceof FilterOption) {
                    return ((FilterOption) anySource).getValue();
                } else
                    return "";
            } else {
                return null;
            }
        }else
            return null;
    }
    /**
     * Keeps the RecyclerView the adapter is attached to so that click handling has an anchor for
     * Snackbars.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Walks backward from pos down to position 1 and returns the first header index found, or 0 if
     * none is found. For items [header, row, row, header, row], position 4 gives 3 and position 2
     * gives 0. Position 0 is never tested, but it is the fallback, which fits a list that starts
     * with a header.
     */
    @Override
    public int getHeaderId(int pos) {
        for (int i = pos; i > 0; i--){
            if (isHeader(i))
                return i;
        }
        return 0;
    }

    /**
     * View type 0 inflates the header layout and view type 1 the session row layout, each without
     * attaching it to the parent.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType){
            case 0:
                View v1 = inflater.inflate(R.layout.agenda_recycle_header_layout, parent, false);
                viewHolder = new HeaderViewHolder(v1);
                break;
            case 1:
                View v2 = inflater.inflate(R.layout.agenda_recycle_view, parent, false);
                viewHolder = new AgendaViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    /**
     * Binds a header's formatted text, or a session row's texts, colors, star, status tags, track
     * circles and heights. The whole bind runs in one try block, so any exception is logged and
     * leaves the holder with whatever was set before it.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A session directly followed by a header or the end of the list gets no extra spacing
        boolean lastAgenda;
        CountSource item = items.get(position);
        if (item instanceof AgendaItemRow) {
            // The size test comes first, so items.get(position+1) is never read on the last row; a
            // row followed by a null element or a header also counts as last.
            lastAgenda = (items.size() == position+1) || items.get(position+1) == null || items.get(position+1) instanceof FilterOption;
        } else {
            lastAgenda = false;
        }
        try {
            switch (holder.getItemViewType()){
                case 0:
                    final FilterOption filterlevelItem = ((FilterOption) items.get(position));
                    // Header values containing "/" are dates in dd/MM/yyyy form, and "00/00/0000"
                    // shows an empty header. Any other value is shown uppercased.
                    if(filterlevelItem.getValue().contains("/") ){
                        Date d = null;
                        if(filterlevelItem.getValue().equals("00/00/0000")) {
                            ((HeaderViewHolder) holder).setHeaderText("");
                        }
                        else {
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                d = format.parse(filterlevelItem.getValue());
                            } catch (ParseException e) {
                                // A date that cannot be parsed falls back to the current date
                                // instead of leaving the header blank.
                                d = new Date();
                                e.printStackTrace();
                            }

                            String formattedDate = DateFormatter.formatDate(activity, d, dateFormat);
                            if (!StringUtils.isBlank(formattedDate)) {
                                ((HeaderViewHolder) holder).setHeaderText(formattedDate.toUpperCase());
                            }
                        }
                    }else {
                        if(filterlevelItem.getValue() != null){
                            ((HeaderViewHolder) holder).setHeaderText(filterlevelItem.getValue().toUpperCase());
                        }
                    }
                    break;
                case 1:
                    final AgendaItemRow anyItem = ((AgendaItemRow) items.get(position));
                    AgendaViewHolder mViewHolder = (AgendaViewHolder) holder;
                    final ContentRecord record = anyItem.getItem();
                    // A non-null "meetingstatus" marks a meeting row. It gets the meeting prefix,
                    // a tinted background, the meeting icon and a detail click listener in place
                    // of the star.
                    if(record.getText("meetingstatus") != null) {
                        mViewHolder.sessionName.setText(meetingLabel + ": " + record.getText("name"));
                    }
                    else {
                        mViewHolder.sessionName.setText(record.getText("name"));
                    }
                    // Pairs the record with this bind's position; onClick uses the position to
                    // refresh the row.
                    TagObject obj = new TagObject(record, position);
                    mViewHolder.starButton.setTag(obj);

                    // Every branch sets all colors and the extra line's visibility, because a
                    // recycled holder keeps whatever the previous row set.
                    if(record.getText("meetingstatus") == null){
                        mViewHolder.sessionLayout.setAlpha(1f);
                        if(record.getText("premium") != null){
                            mViewHolder.sessionLayout.setBackgroundColor(premiumCellBgColor);
                            mViewHolder.sessionName.setTextColor(premiumCellTextColor);
                            mViewHolder.dateAndTime.setTextColor(premiumCellTextColor);
                            mViewHolder.locationText.setTextColor(premiumCellTextColor);
                            mViewHolder.speakersText.setTextColor(premiumCellTextColor);
                            mViewHolder.speakerIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_inline_speaker1, premiumCellTextColor));
                            mViewHolder.locationIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_location_agenda1, premiumCellTextColor));
                            if(record.getText("extraline") != null){
                                mViewHolder.premiumExtraLine.setVisibility(View.VISIBLE);
                                mViewHolder.premiumExtraLine.setText(record.getText("extraline"));
                                mViewHolder.premiumExtraLine.setTextColor(premiumCellTextColor);
                            }else{
                                mViewHolder.premiumExtraLine.setVisibility(View.GONE);
                            }
                        }else{
                            mViewHolder.premiumExtraLine.setVisibility(View.GONE);
                            mViewHolder.sessionLayout.setBackgroundColor(Color.WHITE);
                            mViewHolder.sessionName.setTextColor(textColor);
                            mViewHolder.premiumExtraLine.setTextColor(textColor);
                            mViewHolder.dateAndTime.setTextColor(textColor);
                            mViewHolder.locationText.setTextColor(textColor);
                            mViewHolder.speakersText.setTextColor(textColor);
                            mViewHolder.speakerIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_inline_speaker, textColor));
                            mViewHolder.locationIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_location_agenda, textColor));
                        }
                    }
                    else {
                        mViewHolder.premiumExtraLine.setVisibility(View.GONE);
                        // Keeps the navbar RGB but replaces its alpha with 0x1A. For example,
                        // 0xFF336699 becomes "ff336699", its first two digits are dropped, and
                        // "#1A336699" is parsed. This needs an alpha of at least 0x10 so that
                        // toHexString returns eight digits.
                        mViewHolder.sessionLayout.setBackgroundColor(Color.parseColor("#1A" + Integer.toHexString(navbarColor).substring(2)));
                        mViewHolder.sessionName.setTextColor(navbarColor);
                        mViewHolder.premiumExtraLine.setTextColor(textColor);
                        mViewHolder.dateAndTime.setTextColor(textColor);
                        mViewHolder.locationText.setTextColor(textColor);
                        mViewHolder.speakersText.setTextColor(textColor);
                        mViewHolder.speakerIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_inline_speaker2, textColor));
                        mViewHolder.locationIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_location_agenda2, textColor));
                    }

                    // Only the day part is compared here, so a session that starts and ends on the
                    // same day shows just its two times.
                    String sDate = formatDate(record.getText("startdate"), "yyyy-MM-dd");
                    String eDate = formatDate(record.getText("enddate"), "yyyy-MM-dd");
                    if(sDate.equalsIgnoreCase(eDate)) {
                        // Stored times may use "h", which becomes ":" so the "HH:mm" input pattern
                        // matches; for example, "14h05" becomes "14:05".
                        String startTime = DateFormatter.reformatTimeForLocale(activity, record.getTextOrDefault("starttime", "").replace("h", ":"), "HH:mm", dateFormat);
                        String endTime = DateFormatter.reformatTimeForLocale(activity, record.getTextOrDefault("endtime", "").replace("h", ":"), "HH:mm", dateFormat);
                        String date = startTime + " - " + endTime;

                        mViewHolder.dateAndTime.setText(date);
                    }
                    else
                    {
                        String sDateStr = record.getText("startdate");
                        String eDateStr = record.getText("enddate");

                        // Multi-day sessions parse the full start and end values, including time,
                        // and show a date and time for both ends. If the start fails to parse, the
                        // end is not parsed either, and both stay null when passed to
                        // DateFormatter.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        Date sses_startdate = null;
                        Date sses_enddate = null;

                        try {
                            sses_startdate = formatter.parse(sDateStr);
                            sses_enddate = formatter.parse(eDateStr);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        String startTime = DateFormatter.reformatTimeForLocale(activity, record.getTextOrDefault("starttime", "").replace("h", ":"), "HH:mm", dateFormat);
                        String endTime = DateFormatter.reformatTimeForLocale(activity, record.getTextOrDefault("endtime", "").replace("h", ":"), "HH:mm", dateFormat);

                        String date = DateFormatter.formatDate(activity, sses_startdate, dateFormat) + " " + startTime + " - " + DateFormatter.formatDate(activity, sses_enddate, dateFormat) + " " + endTime;

                        mViewHolder.dateAndTime.setText(date);
                    }
                    // Sessions whose "meeting" is absent or "0" show "locationname", while
                    // meetings show "location"; without a value, the location row is hidden.
                    if(record.getTextOrDefault("meeting", "0").equals("0")) {
                        if(record.hasValue("locationname")) {
                            mViewHolder.showLocation(record.getText("locationname"));
                        } else {
                            mViewHolder.hideLocation();
                        }

                    } else {
                        // is meeting
                        if(record.hasValue("location")) {
                            mViewHolder.showLocation(record.getText("location"));
                        } else
                            mViewHolder.hideLocation();
                    }

                    // The speaker row is shown only when "speakernames" has a value, and it is
                    // hidden otherwise so recycled rows do not keep old names.
                    if(record.getText("speakernames") != null) {
                        mViewHolder.speakerContainer.setVisibility(View.VISIBLE);
                        mViewHolder.speakersText.setText(record.getText("speakernames"));
                    }else{
                        mViewHolder.speakerContainer.setVisibility(View.GONE);
                    }

                    // Picks the star icon from two fields. Premium rows use the variant-1
                    // drawables: filled and tinted with the premium text color when in the
                    // personal agenda, otherwise outlined in dark grey. Other rows use the filled
                    // star with the overlay color, or the outline in dark grey. Any other
                    // "ismyagenda" value gets the plain dark grey outline.
                    if(record.getText("meetingstatus") == null){
                        mViewHolder.starButton.setVisibility(View.VISIBLE);
                        if(record.getText("premium")!= null && record.getTextOrDefault("ismyagenda","0").equalsIgnoreCase("1")) {
                            mViewHolder.starButton.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_star_agenda_filled1, premiumCellTextColor));
                        }
                        else if(record.getText("premium") != null && record.getTextOrDefault("ismyagenda","0").equalsIgnoreCase("0")) {
                            mViewHolder.starButton.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_star_agenda1, ContextCompat.getColor(activity,R.color.dark_grey)));
                        }
                        else if(record.getText("premium") == null && record.getTextOrDefault("ismyagenda","0").equalsIgnoreCase("1")) {
                            mViewHolder.starButton.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_star_agenda_filled, actionImageOverlayColor));
                        }
                        else if(record.getText("premium") == null && record.getTextOrDefault("ismyagenda","0").equalsIgnoreCase("0")) {
                            mViewHolder.starButton.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_star_agenda, ContextCompat.getColor(activity, R.color.dark_grey)));
                        }
                        else {
                            mViewHolder.starButton.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_star_agenda, ContextCompat.getColor(activity, R.color.dark_grey)));
                        }
                    }else{
                        mViewHolder.starButton.setVisibility(View.GONE);
                    }

                    // The star's visibility is written several times below, and the last write
                    // wins. It is hidden in read-only mode or on chat and check-in lists, and
                    // hidden again whenever registration tags are shown.
                    if(record.getText("meetingstatus") == null){
                        mViewHolder.tagContainer.setVisibility(View.VISIBLE);
                        if (!(AgendaSettings.getCurrent().isReadOnly()))
                            mViewHolder.starButton.setVisibility(View.VISIBLE);
                        else
                            mViewHolder.starButton.setVisibility(View.GONE);

                        if (AgendaSettings.getCurrent().isReadOnly() || FavoritesFragment.chatType.equalsIgnoreCase(filterKey) || FavoritesFragment.checkinType.equalsIgnoreCase(filterKey))
                            mViewHolder.starButton.setVisibility(View.GONE);
                        else
                            mViewHolder.starButton.setVisibility(View.VISIBLE);

                        // Status tags appear only when the session requires registration,
                        // registration is enabled, and the agenda is not read-only. The container
                        // is emptied first because recycled rows keep their earlier tags.
                        if (record.getTextOrDefault("registrationrequired","0").equalsIgnoreCase("1")
                                && AgendaSettings.getCurrent().isSessionRegistrationEnabled()) {
                            if (!AgendaSettings.getCurrent().isReadOnly()) {
                                mViewHolder.tagContainer.setVisibility(View.VISIBLE);

                                boolean isFull = record.getTextOrDefault("isfull","0").equalsIgnoreCase("1");
                                boolean isClosed = record.getTextOrDefault("isclosed","0").equalsIgnoreCase("1");
                                boolean isMyAgenda = record.getTextOrDefault("ismyagenda","0").equalsIgnoreCase("1");

                                mViewHolder.tagContainer.removeAllViews();
                                // Order of precedence: full (plus registered if in the personal
                                // agenda), then closed, then registered, then registration
                                // required.
                                if (isFull) {
                                    mViewHolder.tagContainer.addView(new RoundedLabelView(activity, fullLabel, mViewHolder.fullColor, mViewHolder.fullColor, true));
                                    if(isMyAgenda) {
                                        mViewHolder.tagContainer.addView(new RoundedLabelView(activity, registeredLabel, mViewHolder.registeredColor, mViewHolder.registeredColor, true));
                                    }
                                } else if (isClosed) {
                                    mViewHolder.tagContainer.addView(new RoundedLabelView(activity, closedLabel, mViewHolder.closedColor, mViewHolder.closedColor, true));
                                } else if (isMyAgenda) {
                                    mViewHolder.starButton.setVisibility(View.GONE);
                                    mViewHolder.tagContainer.addView(new RoundedLabelView(activity, registeredLabel, mViewHolder.registeredColor, mViewHolder.registeredColor, true));
                                } else if (!isClosed && !isFull && !isMyAgenda) {
                                    mViewHolder.tagContainer.setVisibility(View.VISIBLE);
                                    mViewHolder.starButton.setVisibility(View.GONE);
                                    mViewHolder.tagContainer.addView(new RoundedLabelView(activity, registrationRequiredLabel, mViewHolder.registrationRequiredColor, mViewHolder.registrationRequiredColor, true));
                                } else {
                                    mViewHolder.tagContainer.setVisibility(View.GONE);
                                    mViewHolder.starButton.setVisibility(View.GONE);
                                }
                                // In this branch the star ends up hidden, whatever tag was added
                                // above.
                                mViewHolder.starButton.setVisibility(View.GONE);
                            } else {
                                mViewHolder.tagContainer.setVisibility(View.GONE);
                            }
                        } else {
                            mViewHolder.tagContainer.setVisibility(View.GONE);
                        }
                    }else{
                        mViewHolder.tagContainer.setVisibility(View.GONE);
                        mViewHolder.starButton.setVisibility(View.GONE);
                    }

                    // Meeting rows use the session detail listener, and other rows use
                    // AgendaItemClickListener2.
                    if(record.getText("meetingstatus") == null)
                    mViewHolder.itemView.setOnClickListener(new AgendaItemClickListener2(this, record));
                    else
                        mViewHolder.itemView.setOnClickListener(new SessionDetailClickListener(this, record));
                    // Star taps come back to this adapter's onClick, which reads the tag set just
                    // below.
                    mViewHolder.starButton.setOnClickListener(this);
                    mViewHolder.starButton.setTag(obj);
                    setStarDescription(mViewHolder.starButton, record);

                    // Measured without constraints to get the content height that the final row
                    // heights start from.
                    mViewHolder.sessionLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int cellHeight1 = mViewHolder.sessionLayout.getMeasuredHeight();

                    // Applied on every bind; meeting rows replace this color further down with a
                    // selector drawable.
                    mViewHolder.sideLine.setBackgroundColor(Color.parseColor(trackColor));

                    // Comma-separated list of the session's track colors; each entry is trimmed
                    // where it is compared or parsed.
                    String colors = record.getText("trackscolor");
                    String[] trackColors = null;

                    if(colors!=null) {
                        trackColors = colors.split(",");
                    }

                    List<String> trackColorList= new LinkedList<>();
                    if (trackColors != null) {
                        if (trackColors.length > 0) {
                            trackColorList = new LinkedList<String>(Arrays.asList(trackColors));
                        }
                    }

                    // When filtering by track, move the selected track's colour to the front
                    if( filterViewType == AgendaFragment2.FILTER_VIEW_TYPE.Track && trackColorList.size() > 0)
                    {
                        // Finds the index of the entry equal to trackColor, ignoring case and
                        // surrounding spaces, then moves that entry to the front. For ["#111111",
                        // "#222222", "#333333"] with trackColor "#222222", pos1 is 1, and the list
                        // becomes ["#222222", "#111111", "#333333"]. With no match, pos1 stops at
                        // the size, 3, is lowered to 2, and the last entry moves to the front.
                        int pos1 =0;

                        for (String temp : trackColorList) {
                            if(temp.trim().equalsIgnoreCase(trackColor)) {
                                break;
                            } else {
                                pos1++;
                            }
                        }

                        if(trackColorList.size()>=(pos1-1)) {
                            if(pos1 == 0) {
                                pos1 = 0;
                            } else if(pos1>0) {
                                if(trackColorList.size()!=pos1)
                                    pos1 = pos1;
                                else
                                    pos1 = pos1-1;
                            } else {
                                pos1=0;
                            }
                            if(trackColorList.size()>0) {
                                String arrColor = trackColorList.get(pos1);
                                trackColorList.remove(pos1);
                                trackColorList.add(0, arrColor);
                            }
                        }
                    }

                    // Fills up to five circles in list order, ignoring colors beyond five and
                    // using black for blank entries. Unused circle views are hidden because
                    // recycled rows may still show them.
                    if(trackColorList.size() > 0) {
                        int defaultColor = ContextCompat.getColor(activity,R.color.black);
                        if(trackColorList.size()>=5) {
                            mViewHolder.trackCircle1.setColor(StringUtils.isBlank(trackColorList.get(0)) ? defaultColor : Color.parseColor(trackColorList.get(0).trim()));
                            mViewHolder.trackCircle2.setColor(StringUtils.isBlank(trackColorList.get(1)) ? defaultColor : Color.parseColor(trackColorList.get(1).trim()));
                            mViewHolder.trackCircle3.setColor(StringUtils.isBlank(trackColorList.get(2)) ? defaultColor : Color.parseColor(trackColorList.get(2).trim()));
                            mViewHolder.trackCircle4.setColor(StringUtils.isBlank(trackColorList.get(3)) ? defaultColor : Color.parseColor(trackColorList.get(3).trim()));
                            mViewHolder.trackCircle5.setColor(StringUtils.isBlank(trackColorList.get(4)) ? defaultColor : Color.parseColor(trackColorList.get(4).trim()));

                            mViewHolder.trackColorView1.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView2.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView3.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView4.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView5.setVisibility(View.VISIBLE);
                        } else if(trackColorList.size()==4) {
                            mViewHolder.trackCircle1.setColor(StringUtils.isBlank(trackColorList.get(0)) ? defaultColor : Color.parseColor(trackColorList.get(0).trim()));
                            mViewHolder.trackCircle2.setColor(StringUtils.isBlank(trackColorList.get(1)) ? defaultColor : Color.parseColor(trackColorList.get(1).trim()));
                            mViewHolder.trackCircle3.setColor(StringUtils.isBlank(trackColorList.get(2)) ? defaultColor : Color.parseColor(trackColorList.get(2).trim()));
                            mViewHolder.trackCircle4.setColor(StringUtils.isBlank(trackColorList.get(3)) ? defaultColor : Color.parseColor(trackColorList.get(3).trim()));

                            mViewHolder.trackColorView1.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView2.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView3.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView4.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView5.setVisibility(View.GONE);
                        } else if(trackColorList.size()==3) {
                            mViewHolder.trackCircle1.setColor(StringUtils.isBlank(trackColorList.get(0)) ? defaultColor : Color.parseColor(trackColorList.get(0).trim()));
                            mViewHolder.trackCircle2.setColor(StringUtils.isBlank(trackColorList.get(1)) ? defaultColor : Color.parseColor(trackColorList.get(1).trim()));
                            mViewHolder.trackCircle3.setColor(StringUtils.isBlank(trackColorList.get(2)) ? defaultColor : Color.parseColor(trackColorList.get(2).trim()));

                            mViewHolder.trackColorView1.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView2.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView3.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView4.setVisibility(View.GONE);
                            mViewHolder.trackColorView5.setVisibility(View.GONE);
                        } else if ((trackColorList.size()) == 2) {
                            mViewHolder.trackCircle1.setColor(StringUtils.isBlank(trackColorList.get(0)) ? defaultColor : Color.parseColor(trackColorList.get(0).trim()));
                            mViewHolder.trackCircle2.setColor(StringUtils.isBlank(trackColorList.get(1)) ? defaultColor : Color.parseColor(trackColorList.get(1).trim()));

                            mViewHolder.trackColorView1.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView2.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView3.setVisibility(View.GONE);
                            mViewHolder.trackColorView4.setVisibility(View.GONE);
                            mViewHolder.trackColorView5.setVisibility(View.GONE);
                        } else if (trackColorList.size() == 1) {
                            mViewHolder.trackCircle1.setColor(StringUtils.isBlank(trackColorList.get(0)) ? defaultColor : Color.parseColor(trackColorList.get(0).trim()));

                            mViewHolder.trackColorView1.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView2.setVisibility(View.GONE);
                            mViewHolder.trackColorView3.setVisibility(View.GONE);
                            mViewHolder.trackColorView4.setVisibility(View.GONE);
                            mViewHolder.trackColorView5.setVisibility(View.GONE);

                        } else {
                            mViewHolder.trackCircle1.setColor(ContextCompat.getColor(activity, R.color.dark_grey));

                            mViewHolder.trackColorView1.setVisibility(View.VISIBLE);
                            mViewHolder.trackColorView2.setVisibility(View.GONE);
                            mViewHolder.trackColorView3.setVisibility(View.GONE);
                            mViewHolder.trackColorView4.setVisibility(View.GONE);
                        }
                    }
                    else {
                        mViewHolder.trackCircle1.setColor(ContextCompat.getColor(activity, R.color.dark_grey));
                        mViewHolder.trackColorView1.setVisibility(View.VISIBLE);
                        mViewHolder.trackColorView2.setVisibility(View.GONE);
                        mViewHolder.trackColorView3.setVisibility(View.GONE);
                        mViewHolder.trackColorView4.setVisibility(View.GONE);
                        mViewHolder.trackColorView5.setVisibility(View.GONE);
                    }

                    // Resets the border layer of the first circle to white on every bind.
                    LayerDrawable colorCircles = (LayerDrawable) mViewHolder.trackColorView1.getDrawable();
                    ((GradientDrawable) colorCircles.findDrawableByLayerId(R.id.track_border_circle)).setColor(ContextCompat.getColor(activity, R.color.white));
                    mViewHolder.circleLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int cellHeight2 = mViewHolder.circleLayout.getMeasuredHeight();

                    // The row height is the taller of the text block and the circle column.
                    if(cellHeight1>cellHeight2)
                        cellHeight2 = cellHeight1;

                    // Heights are in pixels. Rows that are not last get 5 extra on the cell and 25
                    // on the side line, so the line is 20 taller than the cell; the last row
                    // before a header or the end of the list gets neither.
                    if(lastAgenda) {
                        mViewHolder.sessionLayout.getLayoutParams().height = cellHeight2;
                        mViewHolder.sideLine.getLayoutParams().height = cellHeight2;
                    } else {
                        mViewHolder.sessionLayout.getLayoutParams().height = cellHeight2+5;
                        mViewHolder.sideLine.getLayoutParams().height = cellHeight2+25;
                    }
                    mViewHolder.sideLine.requestLayout();

                    // Meeting rows swap the circle column for the meeting icon and recompute
                    // heights against the icon, using 10 extra on the side line instead of 25.
                    // They also replace the side-line color with a selector drawable.
                    if(record.getText("meetingstatus") != null){
                        mViewHolder.meetingImage.setVisibility(View.VISIBLE);
                        mViewHolder.meetingImage.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, R.drawable.icon_timeline_meeting, actionImageOverlayColor));
                        mViewHolder.circleLayout.setVisibility(View.GONE);

                        mViewHolder.meetingImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int meetingHeight = mViewHolder.meetingImage.getMeasuredHeight();
                        if(cellHeight1>meetingHeight)
                            meetingHeight = cellHeight1;

                        if(lastAgenda) {
                            mViewHolder.sessionLayout.getLayoutParams().height = meetingHeight;
                            mViewHolder.sideLine.getLayoutParams().height = meetingHeight;
                        } else {
                            mViewHolder.sessionLayout.getLayoutParams().height = meetingHeight+5;
                            mViewHolder.sideLine.getLayoutParams().height = meetingHeight+10;
                        }
                        mViewHolder.sideLine.setBackground(ViewHelper.getSelectorDrawable(0x66CCCCCC));
                        mViewHolder.sideLine.requestLayout();
                    }else{
                        mViewHolder.meetingImage.setVisibility(View.GONE);
                        mViewHolder.circleLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } catch (Exception e) {
            Dev.logTagged("Agenda Adapter", "Error code  agenda List "+e);
        }
    }

    /**
     * Sets the star's accessibility text to the remove label when the record is in the personal
     * agenda, and to the add label otherwise.
     */
    private void setStarDescription(ImageView starButton, ContentRecord record) {
        if(record.getTextOrDefault("ismyagenda","0").equalsIgnoreCase("1"))
            starButton.setContentDescription(removeLabel);
        else
            starButton.setContentDescription(addLabel);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the header text view, which is styled once here with the app font and the button
     * background color.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{

        private TextView headerText;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView)itemView.findViewById(R.id.header_text);
            ViewHelper.applyTextFont(headerText);
            ViewHelper.setTextViewColor(R.id.header_text, buttonBackgroundColor, itemView);
        }
        public void setHeaderText(String text) {
            headerText.setText(text);
        }
    }
    /**
     * Caches every view of a session row, plus the inner circle layer of each of the five track
     * images so binds can recolor them directly. The text color applied here comes from the outer
     * adapter, so loadColors must have run first.
     */
    class AgendaViewHolder extends RecyclerView.ViewHolder{

        private TextView sessionName;
        private TextView premiumExtraLine;
        private TextView dateAndTime;
        private TextView locationText;
        private TextView speakersText;

        private ImageView speakerIcon;
        private ImageView locationIcon;

        private ImageView starButton;
        private ImageView trackColorView1;
        private ImageView trackColorView2;
        private ImageView trackColorView3;
        private ImageView trackColorView4;
        private ImageView trackColorView5;

        private LinearLayout sessionLayout;
        private RelativeLayout locationContainer;
        private RelativeLayout speakerContainer;

        private LinearLayout tagContainer;

        private LinearLayout circleLayout;
        private ImageView meetingImage;

        private GradientDrawable trackCircle1;
        private GradientDrawable trackCircle2;
        private GradientDrawable trackCircle3;
        private GradientDrawable trackCircle4;
        private GradientDrawable trackCircle5;
        private View rootView;
        private View sideLine;

        /**
         * Colors for the status tags; onBindViewHolder passes the colored value, not the white
         * default, as both color arguments of RoundedLabelView.
         */
        int fullDefaultColor = Color.WHITE;
        int fullColor = Color.rgb(0xE7, 0x4C, 0x3C); //#E74C3C
        int closedDefaultColor = Color.WHITE;
        int closedColor = Color.rgb(0xE7, 0x4C, 0x3C); //#E74C3C
        int registrationDefaultColor = Color.WHITE;
        int registrationRequiredColor = Color.rgb(0xF3, 0x9C, 0x12);
        int registeredDefaultColor = Color.WHITE;
        int registeredColor = Color.rgb(0x2E, 0xCC, 0x71);


        public AgendaViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            sessionName = (TextView) itemView.findViewById(R.id.tv_session_name);
            premiumExtraLine = (TextView) itemView.findViewById(R.id.tv_session_premium_extra_line);
            dateAndTime = (TextView) itemView.findViewById(R.id.tv_session_date_and_time);
            locationText = (TextView) itemView.findViewById(R.id.tv_session_location);
            speakersText = (TextView) itemView.findViewById(R.id.tv_session_speakers);
            speakerIcon = (ImageView) itemView.findViewById(R.id.iv_session_speaker);
            locationIcon = (ImageView) itemView.findViewById(R.id.iv_session_location);

            starButton = (ImageView) itemView.findViewById(R.id.image_view_star_my_agenda);
            trackColorView1 = (ImageView) itemView.findViewById(R.id.track_color1);
            trackColorView2 = (ImageView) itemView.findViewById(R.id.track_color2);
            trackColorView3 = (ImageView) itemView.findViewById(R.id.track_color3);
            trackColorView4 = (ImageView) itemView.findViewById(R.id.track_color4);
            trackColorView5 = (ImageView) itemView.findViewById(R.id.track_color5);

            sessionLayout = (LinearLayout) itemView.findViewById(R.id.linear_agenda_session);
            locationContainer = (RelativeLayout) itemView.findViewById(R.id.rel_session_location);
            speakerContainer = (RelativeLayout) itemView.findViewById(R.id.rel_session_speaker);

            tagContainer = (LinearLayout) itemView.findViewById(R.id.tag_container);


            circleLayout = (LinearLayout) itemView.findViewById(R.id.linear_circle);
            meetingImage = (ImageView) itemView.findViewById(R.id.meeting_image);

            sideLine = itemView.findViewById(R.id.side_line);

            ViewHelper.applyTextFont(sessionName);
            ViewHelper.setTextViewColor(R.id.tv_session_name,textColor,itemView);
            ViewHelper.applyTextFont(premiumExtraLine);
            ViewHelper.setTextViewColor(R.id.tv_session_premium_extra_line,textColor,itemView);
            ViewHelper.applyTextFont(dateAndTime);
            ViewHelper.setTextViewColor(R.id.tv_session_date_and_time,textColor,itemView);
            ViewHelper.applyTextFont(locationText);
            ViewHelper.setTextViewColor(R.id.tv_session_location,textColor,itemView);
            ViewHelper.applyTextFont(speakersText);
            ViewHelper.setTextViewColor(R.id.tv_session_speakers,textColor,itemView);

            LayerDrawable colorCircles1 = (LayerDrawable) trackColorView1.getDrawable();
            LayerDrawable colorCircles2 = (LayerDrawable) trackColorView2.getDrawable();
            LayerDrawable colorCircles3 = (LayerDrawable) trackColorView3.getDrawable();
            LayerDrawable colorCircles4 = (LayerDrawable) trackColorView4.getDrawable();
            LayerDrawable colorCircles5 = (LayerDrawable) trackColorView5.getDrawable();

            // Looks up the "track_circle" layer inside each image's drawable, so each track image
            // must hold a layer list with that id.
            trackCircle1 = (GradientDrawable) colorCircles1.findDrawableByLayerId(R.id.track_circle);
            trackCircle2 = (GradientDrawable) colorCircles2.findDrawableByLayerId(R.id.track_circle);
            trackCircle3 = (GradientDrawable) colorCircles3.findDrawableByLayerId(R.id.track_circle);
            trackCircle4 = (GradientDrawable) colorCircles4.findDrawableByLayerId(R.id.track_circle);
            trackCircle5 = (GradientDrawable) colorCircles5.findDrawableByLayerId(R.id.track_circle);
        }

        public void hideLocation() {
            locationContainer.setVisibility(View.GONE);
        }

        /**
         * Makes the location row visible as well as setting its text, since a recycled row may
         * have had it hidden.
         */
        public void showLocation(String location) {
            locationContainer.setVisibility(View.VISIBLE);
            locationText.setText(location);
        }
    }

    /**
     * Replaces the list immediately, but runs DeferredRefresh on a later pass of the message loop.
     * The Handler is bound to the calling thread's Looper, and shouldScroll is passed through to
     * it.
     */
    @Override
    public void onItemsLoaded(List<CountSource> anyItems, boolean shouldScroll) {
        this.items = anyItems;
        new Handler().post(new DeferredRefresh(this, shouldScroll));
    }


    /**
     * Fills the pinned sticky header from the element at headerPosition, which must be a
     * FilterOption. The same date and empty-date rules as header rows apply, and the text view is
     * styled on every call.
     */
    @Override
    public void bindHeader(View headerView, int headerPosition) {
        final FilterOption filterlevelItem = ((FilterOption)items.get(headerPosition));
        TextView headText = (TextView) headerView.findViewById(R.id.header_text);
        ViewHelper.applyTextFont(headText);
        ViewHelper.setTextViewColor(R.id.header_text, buttonBackgroundColor, headerView);
        // Unlike the list header, "00/00/0000" is excluded before parsing here, with the same
        // result: an empty header.
        if(filterlevelItem.getValue().contains("/") && !filterlevelItem.getValue().equals("00/00/0000")){
            Date d = null;
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                d =  format.parse(filterlevelItem.getValue());
            } catch (ParseException e) {
                d = new Date();
                e.printStackTrace();
            }

            String formattedDate = DateFormatter.formatDate(activity, d, dateFormat);
            if(!StringUtils.isBlank(formattedDate)) {
                headText.setText(formattedDate.toUpperCase());
            }
        }
        else if(filterlevelItem.getValue().equals("00/00/0000")){
            headText.setText("");
        }
        else {
            if(filterlevelItem.getValue() != null){
                headText.setText(filterlevelItem.getValue().toUpperCase());
            }
        }
    }

    /**
     * A position is a header when its element's count, and therefore its view type, is 0.
     */
    @Override
    public boolean isHeader(int itemPosition) {

        return getItemViewType(itemPosition) == 0;
    }

    /**
     * Asks the user to confirm despite the overlap. Only the yes button gets a listener, and it
     * receives the overlapping sessions, the storage mode, the new session and its position.
     */
    private void showConflictDialog(final int position, final List<ContentRecord> sessions, final boolean localMode, String msg, final ContentRecord item2) {

        MyAgendaConfirmListener positiveListener = new MyAgendaConfirmListener(this, sessions, localMode, item2, position);

        DialogUtils.showConfirmDialog(activity, false, msg, "", ThemeColors.getString("general_alert_button_yes"),
                            ThemeColors.getString("general_alert_button_no"), positiveListener, null);
    }

    /**
     * Confirms a removal. Yes goes to AgendaBulkRemoveListener with the one-record list, the
     * storage mode and the position; no goes to ConfirmCancelListener, which receives a
     * one-element boolean array as a mutable flag holder.
     */
    private void showRemoveDialog(int position, List<ContentRecord> singlelist, boolean localmode, String msg) {
        final boolean [] confirmOperation=new boolean[1];
        AgendaBulkRemoveListener positiveListener = new AgendaBulkRemoveListener(this, singlelist, localmode, position);
        ConfirmCancelListener negativeListener = new ConfirmCancelListener(this, confirmOperation);
        DialogUtils.showConfirmDialog(activity, false, msg, "", ThemeColors.getString("general_alert_button_yes"), ThemeColors.getString("general_alert_button_no"),positiveListener, negativeListener);
    }

    /**
     * Every sticky header uses the sticky variant of the header layout, whatever its position.
     */
    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.agenda_recycle_header_layout_sticky;
    }

    /**
     * Tag attached to a star so onClick knows which record and bound position were tapped; the
     * position is the one from that row's last bind.
     */
    class TagObject {
        private ContentRecord agenda;
        private int position;
        public TagObject(ContentRecord agenda, int position) {
            this.agenda = agenda;
            this.position = position;
        }
        public int getPosition() {
            return position;
        }
        public ContentRecord getAgenda() {
            return agenda;
        }
    }
}

/*
 * Holds a voting poll's settings as strings, mapped from JSON by Gson and from the local database
 * by fromCursor. fromCursor walks the poll rows and runs a second query on the participants table
 * for each one, attaching at most five Participant objects. Parceling uses writeValue for every
 * string and writeList for the participants. PollObjectCreator does the reading back, so any
 * change to the written order must be matched there.
 */
package com.melvovio.app.modules.voting;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PollObject implements Parcelable {

    public String getAllowMultipleSubmission() {
        return allowMultipleSubmission;
    }

    public String getChartType() {
        return chartType;
    }

    public String getConfirmationText() {
        return confirmationText;
    }

    public String getDisplayParticipants() {
        return displayParticipants;
    }

    public String getEventId() {
        return eventId;
    }

    public String getId() {
        return id;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public String getIsVoteSubmitted() {
        return isVoteSubmitted;
    }

    public String getLauncherId() {
        return launcherId;
    }

    public String getName() {
        return name;
    }

    public void setPollCount(String pollCount) {
        this.pollCount = pollCount;
    }

    public void setScheduledFromTimestamp(String scheduledFromTimestamp) {
        this.scheduledFromTimestamp = scheduledFromTimestamp;
    }

    public String getScheduledFromTimestamp() {
        return scheduledFromTimestamp;
    }

    public void setScheduledToTimestamp(String scheduledToTimestamp) {
        this.scheduledToTimestamp = scheduledToTimestamp;
    }

    public String getScheduledToTimestamp() {
        return scheduledToTimestamp;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
    public void setShowInActivityFeed(String showInActivityFeed) {
        this.showInActivityFeed = showInActivityFeed;
    }

    public String getShowInActivityFeed() {
        return showInActivityFeed;
    }

    public String getShowInPollOverviewInApp() {
        return showInPollOverviewInApp;
    }

    public void setShowInPollOverviewInApp(String showInPollOverviewInApp) {
        this.showInPollOverviewInApp = showInPollOverviewInApp;
    }

    public String getShowResultsInApp() {
        return showResultsInApp;
    }

    public void setShowResultsInApp(String showResultsInApp) {
        this.showResultsInApp = showResultsInApp;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTimestampCreated(String timestampCreated) {
        this.timestampCreated = timestampCreated;
    }

    public String getTimestampCreated() {
        return timestampCreated;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getVisible() {
        return visible;
    }

    public void setVotingPollPermission(String votingPollPermission) {
        this.votingPollPermission = votingPollPermission;
    }

    public String getVotingPollPermission() {
        return votingPollPermission;
    }
    /**
     * Parcelable requires this static CREATOR; it rebuilds objects from what writeToParcel wrote.
     */
    public static final Creator<PollObject> CREATOR = new PollObjectCreator();


    @Expose
    @SerializedName("id")
    String id;
    @Expose
    @SerializedName("eventid")
    String eventId;
    @Expose
    @SerializedName("launcherid")
    String launcherId;
    @Expose
    @SerializedName("sessionid")
    String sessionId;
    @Expose
    @SerializedName("name")
    String name;
    @Expose
    @SerializedName("isactive")
    String isActive;
    @Expose
    @SerializedName("visible")
    String visible;

    @Expose
    @SerializedName("displayparticipants")
    String displayParticipants;
    @Expose
    @SerializedName("votingpollpermission")
    String votingPollPermission;
    @Expose
    @SerializedName("charttype")
    String chartType;

    @Expose
    @SerializedName("scheduledfromtimestamp")
    String scheduledFromTimestamp;
    @Expose
    @SerializedName("scheduledtotimestamp")
    String scheduledToTimestamp;
    @Expose
    @SerializedName("showinpolloverviewinapp")
    String showInPollOverviewInApp;
    @Expose
    @SerializedName("showresultsinapp")
    String showResultsInApp;
    @Expose
    @SerializedName("showinactivityfeed")
    String showInActivityFeed;
    @Expose
    @SerializedName("allowmultiplesubmission")
    String allowMultipleSubmission;
    @Expose
    @SerializedName("confirmationtext")
    String confirmationText;
    @Expose
    @SerializedName("timestampcreated")
    String timestampCreated;
    @Expose
    @SerializedName("sortorder")
    String sortOrder;
    @Expose
    @SerializedName("isdeleted")
    String isDeleted;
    /**
     * Parceled with the rest, but fromCursor never sets it, so polls built from the database leave
     * it null.
     */
    @Expose
    @SerializedName("votingpollid")
    String votingPollId;
    @Expose
    @SerializedName("pollcount")
    String pollCount;
    @Expose
    @SerializedName("isvotesubmitted")
    String isVoteSubmitted;

    /**
     * Starts as an empty list, so a poll whose JSON omits participants still returns a list;
     * setParticipants can replace it with any list.
     */
    @Expose
    @SerializedName("participants")
    private List<Participant> participants = new ArrayList<>();



    /**
     * writeValue tags each string with its type so null values survive, and the reader must
     * consume them in this same order. writeList needs each Participant to be a type that
     * Parcel.writeValue supports, such as a Parcelable.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(eventId);
        dest.writeValue(launcherId);
        dest.writeValue(sessionId);
        dest.writeValue(name);
        dest.writeValue(isActive);
        dest.writeValue(visible);
        dest.writeValue(displayParticipants);
        dest.writeValue(votingPollPermission);
        dest.writeValue(chartType);
        dest.writeValue(scheduledFromTimestamp);
        dest.writeValue(scheduledToTimestamp);
        dest.writeValue(showInPollOverviewInApp);
        dest.writeValue(showResultsInApp);
        dest.writeValue(showInActivityFeed);
        dest.writeValue(allowMultipleSubmission);
        dest.writeValue(confirmationText);
        dest.writeValue(timestampCreated);
        dest.writeValue(sortOrder);
        dest.writeValue(isDeleted);
        dest.writeValue(votingPollId);
        dest.writeValue(pollCount);
        dest.writeValue(isVoteSubmitted);
        dest.writeList(participants);
    }


    public void setAllowMultipleSubmission(String allowMultipleSubmission) {
        this.allowMultipleSubmission = allowMultipleSubmission;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public void setConfirmationText(String confirmationText) {
        this.confirmationText = confirmationText;
    }

    public void setDisplayParticipants(String displayParticipants) {
        this.displayParticipants = displayParticipants;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setIsVoteSubmitted(String isVoteSubmitted) {
        this.isVoteSubmitted = isVoteSubmitted;
    }

    public void setLauncherId(String launcherId) {
        this.launcherId = launcherId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public String getPollCount() {
        return pollCount;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Instance method that ignores this object's own fields and returns new PollObjects, one per
     * remaining row. The cursor must sit before its first row, because the first moveToNext is
     * what moves onto it. A null or empty cursor gives an empty list, and the caller keeps
     * ownership of the cursor, which is not closed here.
     */
    public List<PollObject> fromCursor(Cursor cursor) {

        List<PollObject> pollObjectList = new ArrayList<PollObject>();

        if (cursor != null && cursor.moveToNext()) {
            do {
                PollObject poll = new PollObject();

                // Kept in a local so the participant query and every Participant of this row use
                // the same poll id.
                String pollId = cursor.getString(cursor.getColumnIndex("id"));
                poll.setId(cursor.getString(cursor.getColumnIndex("id")));
                poll.setEventId(cursor.getString(cursor.getColumnIndex("eventid")));
                poll.setLauncherId(cursor.getString(cursor.getColumnIndex("launcherid")));
                poll.setSessionId(cursor.getString(cursor.getColumnIndex("sessionid")));
                poll.setName(cursor.getString(cursor.getColumnIndex("name")));
                poll.setIsActive(cursor.getString(cursor.getColumnIndex("isactive")));
                poll.setVisible(cursor.getString(cursor.getColumnIndex("visible")));
                poll.setDisplayParticipants(cursor.getString(cursor.getColumnIndex("displayparticipants")));
                poll.setVotingPollPermission(cursor.getString(cursor.getColumnIndex("votingpollpermission")));
                poll.setChartType(cursor.getString(cursor.getColumnIndex("charttype")));
                poll.setScheduledFromTimestamp(cursor.getString(cursor.getColumnIndex("scheduledfromtimestamp")));
                poll.setScheduledToTimestamp(cursor.getString(cursor.getColumnIndex("scheduledtotimestamp")));
                poll.setShowInPollOverviewInApp(cursor.getString(cursor.getColumnIndex("showinpolloverviewinapp")));
                poll.setShowResultsInApp(cursor.getString(cursor.getColumnIndex("showresultsinapp")));
                poll.setShowInActivityFeed(cursor.getString(cursor.getColumnIndex("showinactivityfeed")));
                poll.setAllowMultipleSubmission(cursor.getString(cursor.getColumnIndex("allowmultiplesubmission")));
                poll.setConfirmationText(cursor.getString(cursor.getColumnIndex("confirmationtext")));
                poll.setTimestampCreated(cursor.getString(cursor.getColumnIndex("timestampcreated")));
                poll.setSortOrder(cursor.getString(cursor.getColumnIndex("sortorder")));
                poll.setIsDeleted(cursor.getString(cursor.getColumnIndex("isdeleted")));
                poll.setPollCount(cursor.getString(cursor.getColumnIndex("pollcount")));
                poll.setIsVoteSubmitted(cursor.getString(cursor.getColumnIndex("isvotesubmitted")));

                // With no ORDER BY, the database decides which five participants come back; any
                // further participants of the poll are not loaded.
                String queryParticipants = "Select  * from participants where participants.votingpollid = ?" + " LIMIT 5";

                Cursor cursorParticipants;
                // Runs on the shared DatabaseHelper database once per poll row, so reading N polls
                // costs N extra queries.
                cursorParticipants = DatabaseHelper.getDatabase().rawQuery(queryParticipants,
                        new String[]{String.valueOf(pollId)});

                List<Participant> participantList = new ArrayList<Participant>();

                if (cursorParticipants != null && cursorParticipants.moveToNext()) {
                    do {
                        Participant participant = new Participant();
                        participant.setParticipantId(cursorParticipants.getString(cursorParticipants.getColumnIndex("participantid")));
                        participant.setName(cursorParticipants.getString(cursorParticipants.getColumnIndex("name")));
                        participant.setFirstName(cursorParticipants.getString(cursorParticipants.getColumnIndex("firstname")));
                        participant.setImageUrl(cursorParticipants.getString(cursorParticipants.getColumnIndex("imageurl")));
                        // The id comes from the outer poll row; the participant row's own
                        // votingpollid already matches it through the query.
                        participant.setVotingPollId(pollId);
                        participantList.add(participant);

                    } while (cursorParticipants.moveToNext());

                }
                // Each per-poll cursor is closed before moving to the next poll row, so only one
                // participant cursor is open at a time.
                cursorParticipants.close();
                poll.setParticipants(participantList);
                pollObjectList.add(poll);


            } while (cursor.moveToNext());

        }


        return pollObjectList;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }
}

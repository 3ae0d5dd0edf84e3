package com.melvovio.app.modules.voting;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds a PollObject from a parcel. PollObject has no Parcel constructor, so the values are
 * read here with readValue in exactly the order PollObject.writeToParcel writes them, with the
 * participants list last.
 */
class PollObjectCreator implements Parcelable.Creator<PollObject> {

    @Override
    public PollObject createFromParcel(Parcel in) {
        ClassLoader loader = PollObject.class.getClassLoader();
        PollObject poll = new PollObject();
        poll.id = (String) in.readValue(loader);
        poll.eventId = (String) in.readValue(loader);
        poll.launcherId = (String) in.readValue(loader);
        poll.sessionId = (String) in.readValue(loader);
        poll.name = (String) in.readValue(loader);
        poll.isActive = (String) in.readValue(loader);
        poll.visible = (String) in.readValue(loader);
        poll.displayParticipants = (String) in.readValue(loader);
        poll.votingPollPermission = (String) in.readValue(loader);
        poll.chartType = (String) in.readValue(loader);
        poll.scheduledFromTimestamp = (String) in.readValue(loader);
        poll.scheduledToTimestamp = (String) in.readValue(loader);
        poll.showInPollOverviewInApp = (String) in.readValue(loader);
        poll.showResultsInApp = (String) in.readValue(loader);
        poll.showInActivityFeed = (String) in.readValue(loader);
        poll.allowMultipleSubmission = (String) in.readValue(loader);
        poll.confirmationText = (String) in.readValue(loader);
        poll.timestampCreated = (String) in.readValue(loader);
        poll.sortOrder = (String) in.readValue(loader);
        poll.isDeleted = (String) in.readValue(loader);
        poll.votingPollId = (String) in.readValue(loader);
        poll.pollCount = (String) in.readValue(loader);
        poll.isVoteSubmitted = (String) in.readValue(loader);
        List<Participant> participants = new ArrayList<Participant>();
        in.readList(participants, Participant.class.getClassLoader());
        poll.setParticipants(participants);
        return poll;
    }

    @Override
    public PollObject[] newArray(int size) {
        return new PollObject[size];
    }
}

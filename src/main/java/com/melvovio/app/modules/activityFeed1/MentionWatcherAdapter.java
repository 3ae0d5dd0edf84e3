package com.melvovio.app.modules.activityFeed1;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.ui.MentionsEditText;

/**
 * Of the three mention events, only the onMentionDeleted event does anything: it drops that
 * mentioned user from the owner.
 */
class MentionWatcherAdapter implements MentionsEditText.MentionWatcher {
    final ActivityFeedPostFragment owner;

    MentionWatcherAdapter(ActivityFeedPostFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMentionAdded(Mentionable mentionable, String s, int i1, int i2) {

    }

    @Override
    public void onMentionDeleted(Mentionable mentionable, String s, int i1, int i2) {
        // The owner keys mentioned users by the mention's display text, so removing a mention from the text
        // also removes it from the owner's list.
        owner.removeMentionedUser(mentionable.getSuggestiblePrimaryText());
    }

    @Override
    public void onMentionPartiallyDeleted(Mentionable mentionable, String s, int i1, int i2) {

    }
}

/*
 * Applies the like state returned for a post. Values from the result record are copied onto the
 * sender record and onto the owner, and then the owner redraws its likes.
 */
package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.utils.ContentRecord;

class LikeResultCallback implements ActivityFeedManager.IResponseCallBack {
    final ActivityFeedDetailFragment owner;

    LikeResultCallback(ActivityFeedDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object sender, Object result) {
        // Both sender and result must be non-null ContentRecord instances; any other input is
        // ignored.
        if (sender == null || result == null) {
            return;
        }
        ContentRecord parent = null;
        if (sender instanceof ContentRecord) {
            parent = (ContentRecord) sender;
        }
        ContentRecord updated = null;
        if (result instanceof ContentRecord) {
            updated = (ContentRecord) result;
        }
        if (parent == null || updated == null) {
            return;
        }

        // Only Like, LikeCount and LastLike are copied. They are copied before updateLikes so the
        // redraw reads the new values from the parent record.
        parent.values.put("Like", updated.values.get("Like"));
        parent.values.put("LikeCount", updated.values.get("LikeCount"));
        parent.values.put("LastLike", updated.values.get("LastLike"));
        owner.updatedLikedByUser = updated.values.get("Like");
        owner.updatedLikeCount = updated.values.get("LikeCount");
        owner.updateLikes(parent);
    }
}

/*
 * Applies a like toggle's outcome to the feed list by copying the like state from the returned
 * record into the displayed one, then redrawing the whole adapter.
 */
package com.melvovio.app.modules.activityFeed1;

import com.melvovio.app.utils.ContentRecord;

class LikeUpdateCallback implements ActivityFeedManager.IResponseCallBack {

    final ActivityFeedFragment.ActivityFeedAdapter adapter;

    LikeUpdateCallback(ActivityFeedFragment.ActivityFeedAdapter a) {
        this.adapter = a;
    }

    @Override
    public void onResult(Object data, Object result) {
        // Null or non-record arguments leave the list untouched, so an empty response changes
        // nothing on screen.
        if (data == null || result == null) return;
        ContentRecord original = null;
        ContentRecord updated = null;
        if (data instanceof ContentRecord)
            original = (ContentRecord) data;
        if (result instanceof ContentRecord)
            updated = (ContentRecord) result;
        if (original == null || updated == null) return;
        // Only Like and LikeCount are copied; every other value of the displayed record stays as
        // it was.
        original.values.put("Like", updated.values.get("Like"));
        original.values.put("LikeCount", updated.values.get("LikeCount"));
        adapter.notifyDataSetChanged();
    }
}

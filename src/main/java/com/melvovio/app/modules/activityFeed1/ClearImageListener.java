/*
 * On click, deletes the owner's picked image file if it exists, then blanks the owner's imagePath
 * and hides the post image container, discarding the attached image.
 */
package com.melvovio.app.modules.activityFeed1;

import android.view.View;

import java.io.File;

class ClearImageListener implements View.OnClickListener {

    final ActivityFeedPostFragment owner;

    ClearImageListener(ActivityFeedPostFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        File file = new File(owner.imagePath);
        if (file.exists())
            file.delete();
        owner.imagePath = "";
        owner.postImageContainer.setVisibility(View.GONE);
    }
}

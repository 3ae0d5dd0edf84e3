/*
 * Opens the Gallery screen when a detail pager page is clicked, passing the owning adapter's
 * scaleBitmaps, its image URLs joined into one string, and the clicked index, then logs a
 * photos/image analytics action with that string.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.Gallery;

import java.util.Iterator;

class GalleryClickListener2 implements View.OnClickListener {
    final int index;
    final DetailPagerAdapter owner;

    GalleryClickListener2(DetailPagerAdapter adapter, int idx) {
        this.owner = adapter;
        this.index = idx;
    }

    @Override
    public void onClick(View v) {
        String imageUrls = "";
        Iterator iterator = this.owner.imageUrls.iterator();

        // Every URL is followed by a comma, so URLs a and b give "a,b," and an empty list gives an
        // empty string.
        while(iterator.hasNext()) {
            String url = (String)iterator.next();
            imageUrls = imageUrls + url + ",";
        }

        Intent i = new Intent(this.owner.context, Gallery.class);
        i.putExtra("local", this.owner.scaleBitmaps);
        i.putExtra("urls", imageUrls);
        i.putExtra("index", this.index);
        this.owner.context.startActivity(i);
        AnalyticsTracker.INSTANCE.trackAction("photos", "image", imageUrls);
    }
}

/*
 * Opens the Gallery screen, passing every record's value as one comma-joined string under "urls".
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.modules.Gallery;

import java.util.List;

final class GalleryClickListener implements android.view.View.OnClickListener {

    final List meta;
    final Fragment fragment;

    GalleryClickListener(List meta, Fragment fragment) {
        this.meta = meta;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Each value gets a trailing comma, so values a and b give "a,b," and an empty list gives
        // an empty string. Every element must be a ContentRecord.
        String urls = "";
        for (final Object m : meta) {
            final ContentRecord c = (ContentRecord) m;
            urls += c.getText("value") + ",";
        }
        final Intent intent = new Intent(fragment.getActivity(), Gallery.class);
        intent.putExtra("urls", urls);
        fragment.getActivity().startActivity(intent);
    }
}

package com.melvovio.app.utils;

import com.melvovio.app.utils.Localization.ThemeColors;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Fetches the theme's image resources (navbar title image and the like, by their theme name) and
 * caches an event's images after a sync. The navigation bar background is a bitmap of the theme's
 * navbarColor.
 */
public class ResourceDownloader {

    /** Loads the theme image of that name off the main thread; a theme without it reports null. */
    public void download(String imageName, ImageUtil.DrawableListener listener) {
        String url = ThemeColors.getImageUrl(imageName);
        if (StringUtils.isBlank(url)) {
            if (listener != null)
                listener.onDrawableLoaded(null);
            return;
        }
        ImageUtil.loadDrawableAsync(url, listener);
    }

    public void fetch(String imageName, ImageUtil.DrawableListener listener) {
        download(imageName, listener);
    }

    /** Downloads every image of the event into the image cache. Runs on the calling thread. */
    public void download(String eventId) {
        ImageUtil.cacheAllImages(eventId);
    }

    /** A bitmap filled with the navigation bar colour, to be scaled to the bar. */
    public Bitmap loadBitmap(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ThemeColors.getColor("navbarColor"));
        return bitmap;
    }

    public Bitmap getBackgroundBitmap(Context context) {
        return loadBitmap(context);
    }
}

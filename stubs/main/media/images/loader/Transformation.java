// Stand-in for an image loader's bitmap transformation (invented package "media.images.loader", Picasso-like API).
package media.images.loader;

import android.graphics.Bitmap;

public interface Transformation {
    /** Returns the transformed bitmap; a new bitmap means the source may be recycled. */
    Bitmap transform(Bitmap source);

    String getKey();
}

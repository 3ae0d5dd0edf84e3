// Stand-in for a Picasso-like image request (invented package "media.images.loader"): source, size, scaling, placeholder, transformations.
package media.images.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageRequest {
    private final ImageLoader loader;
    private final String url;
    private final Uri uri;
    private final File file;
    private int targetWidth;
    private int targetHeight;
    private boolean centerCrop;
    private boolean centerInside;
    private boolean fit;
    private boolean onlyScaleDown;
    private int placeholderResId;
    private final List<Transformation> transformations = new ArrayList<Transformation>();

    ImageRequest(ImageLoader loader, String url, Uri uri, File file) {
        this.loader = loader;
        this.url = url;
        this.uri = uri;
        this.file = file;
    }

    public ImageRequest resize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        return this;
    }

    public ImageRequest centerCrop() {
        centerCrop = true;
        return this;
    }

    public ImageRequest centerInside() {
        centerInside = true;
        return this;
    }

    /** Resize to the target view's size once it is laid out. */
    public ImageRequest fit() {
        fit = true;
        return this;
    }

    public ImageRequest onlyScaleDown() {
        onlyScaleDown = true;
        return this;
    }

    public ImageRequest placeholder(int resId) {
        placeholderResId = resId;
        return this;
    }

    public ImageRequest transform(Transformation transformation) {
        transformations.add(transformation);
        return this;
    }

    /** Loads the bitmap on the calling thread (not the main thread for web images). */
    public Bitmap get() throws IOException {
        byte[] data = readSource();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null)
            throw new IOException("Cannot decode image " + describe());
        bitmap = scale(bitmap, targetWidth, targetHeight);
        for (Transformation t : transformations)
            bitmap = t.transform(bitmap);
        return bitmap;
    }

    public void into(ImageView view) {
        intoWithCallback(view, null);
    }

    /** Shows the placeholder, loads in the background and sets the image on the main thread. */
    public void intoWithCallback(final ImageView view, final Callback callback) {
        if (placeholderResId != 0) {
            try {
                view.setImageResource(placeholderResId);
            } catch (Resources.NotFoundException e) {
                // not a drawable id: no placeholder
            }
        }
        if (fit && view.getWidth() > 0 && view.getHeight() > 0)
            resize(view.getWidth(), view.getHeight());
        final Handler main = new Handler(Looper.getMainLooper());
        loader.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = get();
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                            if (callback != null)
                                callback.onSuccess();
                        } else if (callback != null) {
                            callback.onError();
                        }
                    }
                });
            }
        });
    }

    /** Downloads into the cache without showing it. */
    public void fetch(final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        loader.executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    readSource();
                    ok = true;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean success = ok;
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success)
                                callback.onSuccess();
                            else
                                callback.onError();
                        }
                    });
                }
            }
        });
    }

    private String describe() {
        return url != null ? url : uri != null ? uri.toString() : String.valueOf(file);
    }

    private byte[] readSource() throws IOException {
        if (url != null) {
            if (url.trim().length() == 0)
                throw new IOException("Empty image URL");
            if (url.startsWith("file:") || url.startsWith("content:") || url.startsWith("android.resource:"))
                return readStream(loader.context.getContentResolver().openInputStream(Uri.parse(url)));
            return loader.downloader.load(url);
        }
        if (uri != null)
            return readStream(loader.context.getContentResolver().openInputStream(uri));
        return readStream(new FileInputStream(file));
    }

    private static byte[] readStream(InputStream in) throws IOException {
        if (in == null)
            throw new IOException("No stream");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private Bitmap scale(Bitmap source, int width, int height) {
        if (width <= 0 && height <= 0)
            return source;
        int sw = source.getWidth(), sh = source.getHeight();
        if (width <= 0)
            width = Math.round(sw * (height / (float) sh));
        if (height <= 0)
            height = Math.round(sh * (width / (float) sw));
        if (onlyScaleDown && sw <= width && sh <= height)
            return source;
        if (centerInside) {
            float f = Math.min(width / (float) sw, height / (float) sh);
            if (onlyScaleDown && f >= 1f)
                return source;
            return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(sw * f)), Math.max(1, Math.round(sh * f)), true);
        }
        if (centerCrop) {
            float f = Math.max(width / (float) sw, height / (float) sh);
            int cw = Math.min(sw, Math.round(width / f)), ch = Math.min(sh, Math.round(height / f));
            Bitmap cropped = Bitmap.createBitmap(source, (sw - cw) / 2, (sh - ch) / 2, Math.max(1, cw), Math.max(1, ch));
            return Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}

/*
 * Loads, caches and shows images through one lazily built Picasso instance, whose downloads go
 * through an OkHttp client with a disk cache in the app cache directory. The cache* methods read
 * image URLs from DatabaseHelper tables and call getBitmap on each one; getBitmap blocks until the
 * image is downloaded, so these methods fill the HTTP cache and must run off the main thread. The
 * display methods set up a Picasso request (resize, crop mode, placeholder, transformation,
 * callback) and hand it to an ImageView, while the *Async helpers start a new Thread per request
 * with a task object and a listener. Every method that uses loader calls initLoader first. The
 * remaining helpers decode, sample, rotate, compress and save bitmaps from files, URIs, views and
 * the media store without using Picasso.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.OkHttp3Downloader;

/**
 * All members are static. The only shared mutable state is loader, which is written only inside
 * the synchronized initLoader.
 */
public class ImageUtil {
    public static String encodedValue = "OxHbbwTT4UKpTy0zkTQeazj";
    /**
     * Null until the first initLoader call. After that, every Picasso request in this class goes
     * through this one instance.
     */
    private static Picasso loader = null;

    /**
     * Prefetches the icon URL of every launchers row that has one. Each getBitmap call blocks
     * until that image is downloaded or fails, so the whole batch runs on the calling thread. A
     * failure is logged inside getBitmap and the loop moves on to the next row.
     */
    public static void cacheLauncherIcons() {
        ArrayList<ContentRecord> lncrList = DatabaseHelper.queryAllFrom("launchers");
        for (ContentRecord lncRec : lncrList) {
            if (lncRec.hasValue("icon")) {
                getBitmap(lncRec.getValue("icon", false));
            }
        }
    }

    /**
     * Reads two tables, map and mapv2, filtered by the same event id, and prefetches each row's
     * imageurl. A blank id returns before any query, so neither table is read.
     */
    public static void cacheMapImages(String eventId) {
        if (StringUtils.isBlank(eventId)) {
            AppConfig.Dev.logTagged("ImageUtil", "Downloading Map resource failed : Event id not found");
            return;
        }
        ArrayList<ContentRecord> mapList = DatabaseHelper.queryWhere("map", "eventid =?", new String[]{eventId});

        for (ContentRecord lncRec : mapList) {
            if (lncRec.hasValue("imageurl")) {
                getBitmap(lncRec.getValue("imageurl", false));
            }
        }
        ArrayList<ContentRecord> mapWithImgList = DatabaseHelper.queryWhere("mapv2", "eventid =?", new String[]{eventId});

        for (ContentRecord lncRec : mapWithImgList) {
            if (lncRec.hasValue("imageurl"))
                getBitmap(lncRec.getValue("imageurl", false));
        }
    }

    public static String getEncodedString() {
        String encoded = "QUVT" + "L0VDQi9QS0NTNVBhZGRpbmc=";
        return encoded;
    }

    /**
     * Only cacheAllImages calls this. It prefetches the value column of image-type appearance rows
     * for AppConfig.appId and, unlike the event, ad and map helpers, applies no event filter.
     */
    private static void cacheAppearanceImages() {
        ArrayList<ContentRecord> backAppReList = DatabaseHelper.queryWhereOrdered("appearance", "type = 'image' AND appid", AppConfig.appId);

        for (ContentRecord backAppRe : backAppReList) {
            if (backAppRe.hasValue("value")) {
                getBitmap(backAppRe.getValue("value", false));
            }
        }
    }

    /**
     * This is synchronized so that concurrent first calls from the background loader threads build
     * a single Picasso. It is also registered as the library-wide singleton, which may happen
     * only once.
     */
    private synchronized static void initLoader() {
        // Checking for null inside the lock lets later calls return at once. Without this check a
        // second Picasso would be built, and the second setSingletonInstance call would throw.
        if (loader == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Only API level 19 gets the TlsSocketFactory. If setting it fails, the error is
            // logged and the client is built with OkHttp's default TLS setup.
            if (Build.VERSION.SDK_INT == 19) {
                try {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory use the system's default trusted
                    // certificates. The first trust manager it returns is cast to
                    // X509TrustManager.
                    trustManagerFactory.init((KeyStore) null);
                    TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                    builder.sslSocketFactory(new TlsSocketFactory(), (X509TrustManager) trustManagers[0]);
                } catch (NoSuchAlgorithmException e) {
                    AppConfig.Dev.logTagged("ImageUtil", "Error while setting ssl socket factory (NoSuchAlgorithmException) : " + e.getMessage());
                } catch (KeyStoreException e) {
                    AppConfig.Dev.logTagged("ImageUtil", "Error while setting ssl socket factory (KeyStoreException) : " + e.getMessage());
                } catch (KeyManagementException e) {
                    AppConfig.Dev.logTagged("ImageUtil", "Error while setting ssl socket factory (KeyManagementException) : " + e.getMessage());
                }
            }
            // This interceptor is applied to every request the client makes, including the
            // blocking prefetches from the cache* methods.
            builder.addInterceptor(new CacheControlInterceptor());
            // The disk cache is stored in the app cache directory with Integer.MAX_VALUE bytes as
            // its limit, so eviction by size only begins past about 2 GiB.
            builder.cache(new Cache(TCApplication.getInstance().getCacheDir(), Integer.MAX_VALUE));

            // Picasso downloads through this OkHttp client, so the HTTP cache and the interceptor
            // above also apply to image loads.
            OkHttp3Downloader okHttpDownloader = new OkHttp3Downloader(builder.build());

            Picasso.Builder loaderBuilder = new Picasso.Builder(TCApplication.getInstance().getApplicationContext());
            loaderBuilder.downloader(okHttpDownloader);
            loader = loaderBuilder.build();

            // After this call, Picasso's global accessor returns this same loader to other code.
            // Picasso accepts a singleton only once per process and throws if one already exists.
            Picasso.setSingletonInstance(loader);
        }
    }

    /**
     * Blocks the calling thread until the image is fetched and decoded. Picasso's get throws when
     * called on the main thread, so this must run in the background. Any exception, such as a
     * failed download, is logged and the method returns null.
     */
    public static Bitmap getBitmap(String imgUrl) {
        try {
            initLoader();
            return loader.load(imgUrl).get();
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while getting bitmap : " + e.getMessage());
        }
        return null;
    }

    /**
     * Blocks in the same way as getBitmap. Picasso scales the result to exactly width by height,
     * and because no centerCrop or centerInside is set, the aspect ratio is not kept.
     */
    public static Bitmap decodeBitmap(String imgUrl, int width, int height) {
        try {
            initLoader();
            RequestCreator builder = loader.load(imgUrl);
            builder.resize(width, height);
            return builder.get();
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while getting bitmap : " + e.getMessage());
        }
        return null;

    }

    /**
     * Blocking load for content or file URIs. getFileBitmap sends local paths here after turning
     * them into a URI.
     */
    public static Bitmap loadBitmapFromUri(Uri uri) {
        try {
            initLoader();
            return loader.load(uri).get();
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while getting bitmap : " + e.getMessage());
        }
        return null;

    }

    /**
     * Blocks the caller like getBitmap. If the load fails, null is passed to the BitmapDrawable
     * constructor.
     */
    public static Drawable getDrawable(String imgUrl) {
        return new BitmapDrawable(getBitmap(imgUrl));
    }

    /**
     * into() runs asynchronously and returns at once. The catch block only sees errors raised
     * while building the request, such as invalid sizes, and never download failures.
     */
    public static void displayImage(ImageView imageView, String imgUrl, int width, int height) {
        try {
            initLoader();
            RequestCreator builder = loader.load(imgUrl);
            builder.resize(height, width);
            builder.into(imageView);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * Unlike displayImage, centerInside keeps the whole image inside the target box. The outcome
     * of the load reaches the caller through the delegate; exceptions caught here come only from
     * building the request.
     */
    public static void displayImageWithCallback(ImageView imageView, String imgUrl, int width, int height, final ImageCallBack imageCallBack) {
        try {
            initLoader();
            // The callback object built here is attached to the request, so imageCallBack is
            // notified.
            ImageCallbackDelegate callback = new ImageCallbackDelegate(imageCallBack);
            RequestCreator builder = loader.load(imgUrl);
            builder.resize(height, width);
            builder.centerInside();
            builder.into(imageView, callback);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * fit() waits until the ImageView has been measured and then resizes to that size, so it
     * cannot be combined with an explicit resize. Picasso reads the int given to placeholder as a
     * drawable resource id and shows that drawable until the load finishes.
     */
    public static void displayImageScaled(final ImageView imageView, String imgUrl, final int width) {
        try {
            initLoader();
            RequestCreator builder = loader.load(imgUrl);
            builder.fit();
            builder.centerInside();
            builder.placeholder(width);
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showImage(ImageView imageView, String img) {
        showImageFitView(imageView, img);
    }

    /**
     * Loads without any resize, so Picasso decodes the image at full size and the ImageView's own
     * scaleType decides how it is drawn.
     */
    public static void showImageFitView(ImageView imageView, String img) {
        try {
            initLoader();
            loader.load(img).into(imageView);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * Example: layout params of 200 by 120 lead to resize(200, 120), while a width of MATCH_PARENT
     * (-1) skips resize and the image loads at full size. If the view has no layout params yet,
     * the NullPointerException is caught and logged, and nothing is loaded.
     */
    public static void showImageSizedToView(String img, ImageView imageView) {
        try {
            initLoader();
            RequestCreator builder = loader.load(img);
            // This uses the layout params, not the measured size, so MATCH_PARENT or WRAP_CONTENT
            // give negative values, and resize is skipped for them.
            if (imageView.getLayoutParams().width >= 0 && imageView.getLayoutParams().height >= 0) {
                builder.resize(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
            }
            builder.into(imageView);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * placeholderId must be a drawable resource id; that drawable is shown while the load is in
     * progress.
     */
    public static void showImageWithPlaceholder(ImageView imageView, String img, int placeholderId) {
        try {
            initLoader();
            RequestCreator builder = loader.load(img);
            builder.placeholder(placeholderId);
            builder.into(imageView);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * The image is first scaled to fit within width by height. RoundedTransformation then draws it
     * with rounded corners, inset by margin on each side.
     */
    public static void showRoundedImage(ImageView imageView, String img, final int width, final int height, final int radius, final int margin) {
        try {
            initLoader();
            RequestCreator builder = loader.load(img);
            builder.resize(width, height);
            builder.centerInside();
            builder.transform(new RoundedTransformation(radius, margin));
            builder.into(imageView);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * centerCrop fills the whole resize box and cuts off whatever overflows, so no empty bands are
     * left around the image.
     */
    public static void showImageResized(ImageView imageView, String img, int width, int height) {
        try {
            initLoader();
            RequestCreator builder = loader.load(img);
            builder.resize(height, width);
            builder.centerCrop();
            builder.into(imageView);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * Resizes without a crop mode, so the image is stretched to the box. The placeholder resource
     * is shown until the load completes.
     */
    public static void showImageTransformed(ImageView imageView, String img, int width, int height, int placeholderId) {
        try {
            initLoader();
            RequestCreator builder = loader.load(img);
            builder.resize(height, width);
            builder.placeholder(placeholderId);
            builder.into(imageView);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * Works like displayImageScaled but uses centerCrop: fit() waits for layout, then the image
     * fills the view and the overflow is cut off.
     */
    public static void showImageStyled(ImageView imageView, String imgUrl, int width) {
        try {
            initLoader();
            RequestCreator builder = loader.load(imgUrl);
            builder.fit();
            builder.centerCrop();
            builder.placeholder(width);
            builder.into(imageView);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * Uses the same fit and centerCrop request as showImageStyled, with the outcome reported to
     * imageCallBack through the delegate.
     */
    public static void showImageScaledWithCallback(ImageView imageView, String imageUrl, int widthVal, final ImageCallBack imageCallBack) {
        try {
            initLoader();
            ImageCallbackDelegate callback = new ImageCallbackDelegate(imageCallBack);
            RequestCreator builder = loader.load(imageUrl);
            builder.fit();
            builder.centerCrop();
            builder.placeholder(widthVal);
            builder.into(imageView, callback);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * Unlike showImageSizedToView, this passes the layout-param sizes to resize without checking
     * them. A negative value such as MATCH_PARENT makes resize throw; the error is logged, into is
     * never reached and imageCallBack is not notified.
     */
    public static void showImageInView(String imgUrl, ImageView imageView, final ImageCallBack imageCallBack) {
        try {
            initLoader();
            ImageCallbackDelegate callback = new ImageCallbackDelegate(imageCallBack);
            RequestCreator builder = loader.load(imgUrl);
            builder.resize(imageView.getLayoutParams().width, imageView.getLayoutParams().height);
            builder.into(imageView, callback);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * Loads a content or file URI at full size and prints any exception to the stack trace.
     */
    public static void showImageUri(ImageView imageView, Uri uri) {
        try {
            initLoader();
            loader.load(uri).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showImageUriResized(ImageView imageView, Uri uri, int width, int height) {
        try {
            initLoader();
            RequestCreator builder = loader.load(uri);
            builder.resize(height, width);
            builder.into(imageView);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * There is no try block here, so an exception thrown while building the request reaches the
     * caller instead of being logged.
     */
    public static void showImageWithCallback(final ImageView imageView, String imageUrl, final ImageCallBack imageCallBack) {
        ImageCallbackAdapter callback = new ImageCallbackAdapter(imageCallBack);
        initLoader();
        loader.load(imageUrl).into(imageView, callback);
    }

    /**
     * fetch() downloads into Picasso's caches without a target and without blocking. A blank
     * string skips the request entirely, and in that case imageCallBack is never called.
     */
    public static void preloadImage(String img, final ImageCallBack imageCallBack) {
        if (!StringUtils.isBlank(img)) {
            initLoader();
            loader.load(img).fetch(new ImageCallbackRelay(imageCallBack));
        }
    }

    /**
     * The request is built from a File, so Picasso reads the local file directly. centerInside
     * keeps the whole image within the box.
     */
    public static void showImageFile(ImageView imageView, String filePath, int width, int height) {
        try {
            initLoader();
            RequestCreator builder = loader.load(new File(filePath));
            builder.resize(height, width);
            builder.centerInside();
            builder.into(imageView);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }

    }

    /**
     * If building the request fails, the error is logged and imageCallBack receives nothing.
     */
    public static void showImageSizedWithCallback(ImageView imageView, String imgUrl, int width, int height, final ImageCallBack imageCallBack) {
        ImageCallbackDelegate callback = new ImageCallbackDelegate(imageCallBack);
        try {
            initLoader();
            RequestCreator builder = loader.load(imgUrl);
            builder.resize(height, width);
            builder.into(imageView, callback);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while showing image : " + e.getMessage());
        }
    }

    /**
     * From API 24 a FileProvider content URI is built with the authority packageName.fileprovider.
     * The manifest must declare that provider with a path covering filePath, or getUriForFile
     * throws, and this throw happens on the calling thread before any worker starts. Older
     * versions use a plain file URI.
     */
    public static void loadFileBitmapAsync(String filePath, BitmapListener listener) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(TCApplication.getInstance().getApplicationContext(), TCApplication.getInstance().getPackageName() + ".fileprovider", new File(filePath));
        } else {
            imageUri = Uri.fromFile(new File(filePath));
        }

        // Each call starts a new thread, with no pooling or cancellation. BitmapLoadTask2 receives
        // both the URI and the raw path.
        new Thread(new BitmapLoadTask2(imageUri, filePath, listener)).start();
    }

    /**
     * Blocking counterpart of loadFileBitmapAsync: it makes the same URI choice, then runs
     * loadBitmapFromUri on the calling thread.
     */
    public static Bitmap getFileBitmap(String filePath) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(TCApplication.getInstance().getApplicationContext(), TCApplication.getInstance().getPackageName() + ".fileprovider", new File(filePath));
        } else {
            imageUri = Uri.fromFile(new File(filePath));
        }

        return loadBitmapFromUri(imageUri);
    }

    /**
     * Starts a new thread for each call. Which thread the listener runs on depends on
     * BitmapLoadTask.
     */
    public static void loadBitmapAsync(String imageUrl, BitmapListener listener) {
        new Thread(new BitmapLoadTask(imageUrl, listener)).start();
    }

    public static void loadDrawableAsync(String imageUrl, DrawableListener listener) {
        new Thread(new DrawableLoadTask(imageUrl, listener)).start();
    }

    /**
     * Makes the same URI choice as loadFileBitmapAsync, but the worker here is BitmapHost and it
     * receives only the URI.
     */
    public static void loadUriBitmapAsync(String filePath, BitmapListener listener) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(TCApplication.getInstance().getApplicationContext(), TCApplication.getInstance().getPackageName() + ".fileprovider", new File(filePath));
        } else {
            imageUri = Uri.fromFile(new File(filePath));
        }
        new Thread(new BitmapHost(imageUri, listener)).start();
    }

    /**
     * width and height are passed to BitmapLoadRunnable unchanged; loadBitmapSizedAsync does the
     * same with BitmapLoadTask3.
     */
    public static void loadScaledBitmapAsync(String imageUrl, int width, int height, BitmapListener listener) {
        new Thread(new BitmapLoadRunnable(imageUrl, width, height, listener)).start();
    }

    public static void loadBitmapSizedAsync(String imageUrl, int width, int height, BitmapListener listener) {
        new Thread(new BitmapLoadTask3(imageUrl, width, height, listener)).start();
    }

    /**
     * Saves a downloaded image under filesDir/images, named by the URL's hashCode, and returns the
     * absolute path, or "" on failure. The extension is .png or .jpeg depending on the URL's
     * suffix. Example: a URL ending in .png with hashCode -1234 maps to images/-1234.png. URLs
     * with equal hashCodes share one file, and a file that already exists is returned without
     * downloading. The call blocks because getBitmap does.
     */
    public static String cacheImageFile(String imageUrl) {
        try {
            String path = TCApplication.getInstance().getFilesDir() + "/images";
            File dir = new File(path);
            // mkdirs returns false when the directory already exists. Its result is ignored, and a
            // real failure shows up when the file is created.
            dir.mkdirs();
            File outputFile;
            if (imageUrl.endsWith(".png")) {
                int hash = imageUrl.hashCode();
                outputFile = new File(dir, hash + ".png");
            } else {
                int hash = imageUrl.hashCode();
                outputFile = new File(dir, hash + ".jpeg");
            }
            if (outputFile.exists()) {
                return outputFile.getAbsolutePath();
            }
            // The empty file is created before the download. If getBitmap then returns null,
            // compress throws, the file is deleted, and "" is returned.
            outputFile.createNewFile();
            FileOutputStream fos = null;
            try {
                Bitmap bitmap = getBitmap(imageUrl);
                fos = new FileOutputStream(outputFile);
                if (imageUrl.endsWith(".png")) {
                    // PNG is lossless, so the quality value of 100 has no effect on it; JPEG is
                    // written at its highest quality.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                return outputFile.getAbsolutePath();
            } catch (Exception e) {
                // The partial file must be deleted, because otherwise the exists check above would
                // return an empty or truncated file on the next call.
                outputFile.delete();
                AppConfig.Dev.logTagged("ImageUtil", "Error while writing into the image file: " + e.getMessage());
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while getting file from Url : " + e.getMessage());
        }
        return "";
    }

    /**
     * Reads filePath and scales it to fit within requireWidth by requireHeight while keeping its
     * aspect ratio. It draws the result into a new ARGB_8888 bitmap, applies the EXIF rotation,
     * and writes it to outputPath in compressFormat at the given quality. It returns false on a
     * memory error while decoding, an EXIF read error or a write failure. Images already within
     * the bounds keep their size.
     */
    public static boolean compressScaled(String filePath, String outputPath, Bitmap.CompressFormat compressFormat, int quality, float requireWidth, float requireHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns
        // null, so src is assigned again below.
        Bitmap src = BitmapFactory.decodeFile(filePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        float requireRatio = requireWidth / requireHeight;
        // The width is cast to float before the division, so a 1000x600 image gives about 1.67.
        float imageRatio = (float) imageWidth / imageHeight;
        // Example: a 4000x3000 image with a 1280x1280 limit has imageRatio 1.33, which is above
        // requireRatio 1.0. The width branch therefore sets imageRatio to 0.32, the height to 960
        // and the width to 1280.
        if (imageHeight > requireHeight || imageWidth > requireWidth) {
            if (imageRatio < requireRatio) {
                // scale to the required height, keeping the image ratio
                imageRatio = requireHeight / imageHeight;
                imageWidth = (int) (imageRatio * imageWidth);
                imageHeight = (int) requireHeight;
            } else if (imageRatio > requireRatio) {
                // scale to the required width, keeping the image ratio
                imageRatio = requireWidth / imageWidth;
                imageHeight = (int) (imageRatio * imageHeight);
                imageWidth = (int) requireWidth;
            } else {
                // same ratio: use the required width and height
                imageHeight = (int) requireHeight;
                imageWidth = (int) requireWidth;
            }
        }

        // inSampleSize reduces the decode cost only in whole-number steps; the canvas matrix below
        // scales src the rest of the way to imageWidth by imageHeight.
        options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
        options.inJustDecodeBounds = false;
        // inPurgeable and inInputShareable have an effect only before Android 5.0, which ignores
        // them. inTempStorage gives the decoder a 16 KiB scratch buffer.
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[1024 * 16];

        try {
            // On OutOfMemoryError there is no decoded src to draw, so the call returns false.
            src = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            Log.d("ImageUtil", "Memory error: " + exception.getMessage());
            return false;
        }
        Bitmap dest = null;
        try {
            dest = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            Log.d("ImageUtil", "Memory error: " + exception.getMessage());
        }

        // outWidth and outHeight now hold the size of the decoded src. The decoder may round the
        // sample size down to a power of two, so these can be larger than the original divided by
        // inSampleSize. Example: a 2000x1500 src drawn into 1280x960 gives ratioX and ratioY of
        // 0.64.
        float ratioX = imageWidth / (float) options.outWidth;
        float ratioY = imageHeight / (float) options.outHeight;
        float middleX = imageWidth / 2.0f;
        float middleY = imageHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling around the center of dest, while src is drawn centered on that same point, makes
        // the scaled src cover dest exactly.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(dest);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(src, middleX - src.getWidth() / 2, middleY - src.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Change image Orientation
        try {

            // The EXIF values 6, 3 and 8 are the standard codes for clockwise rotations of 90, 180
            // and 270 degrees. Any other value, including the default 0 when the tag is missing,
            // leaves matrix as the identity.
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("ImageUtil", "orientation: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("ImageUtil", "orientation: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("ImageUtil", "orientation: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("ImageUtil", "orientation: " + orientation);
            }

            // For 90 and 270 degrees, the width and height of the result are swapped compared with
            // dest.
            dest = Bitmap.createBitmap(dest, 0, 0, dest.getWidth(), dest.getHeight(), matrix,
                    true);
        } catch (IOException e) {
            Log.d("ImageUtil", "Error while creating bitmap : " + e.getMessage());
            return false;
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(outputPath);
            // The stream is closed once the bitmap is written.
            dest.compress(compressFormat, quality, outputStream);
            outputStream.close();
        } catch (IOException e) {
            Log.d("ImageUtil", "Error output file not found : " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns true only for EXIF orientations 3, 6 and 8, the pure rotations that
     * rotateBitmapByExif handles. Mirrored orientations and unreadable files give false.
     */
    public static boolean needsRotation(String imgFile) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(imgFile);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if (orientation == 3 || orientation == 6 || orientation == 8)
                return true;
            else
                return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the input bitmap unchanged when no rotation applies or when anything throws.
     * Otherwise it returns a new, filtered, rotated bitmap and leaves the input unrecycled.
     */
    public static Bitmap rotateBitmapByExif(Bitmap bitmap, String imgFile) {
        try {
            ExifInterface exif = new ExifInterface(imgFile);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            if (orientation == 3) {
                matrix.postRotate(180);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            } else if (orientation == 6) {
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Reads the file twice. The first stream reads only the bounds; the second decodes using the
     * chosen inSampleSize in RGB_565, which uses two bytes per pixel instead of four. Any
     * exception, including a missing file, gives null.
     */
    static Bitmap decodeSampledFile(final File f, int width, int height) {
        Bitmap bitmap;
        try {
            //Decode file
            final BitmapFactory.Options BMPoptions = new BitmapFactory.Options();
            BMPoptions.inPreferredConfig = Bitmap.Config.RGB_565;
            BMPoptions.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, BMPoptions);
            boundsStream.close();

            // Only when both requested sides exceed 400 is the bounded power-of-two sampling used.
            // Width and height are passed into the maxWidth and maxHeight slots.
            if (width > 400 && height > 400) {
                BMPoptions.inSampleSize = calculateSampleSizeBounded(BMPoptions, 0, 0, width, height);
            } else {
                int imageHeight = BMPoptions.outHeight;
                int imageWidth = BMPoptions.outWidth;
                BMPoptions.inSampleSize = calculateInSampleSize(BMPoptions, imageWidth, imageHeight);
            }
            BMPoptions.inJustDecodeBounds = false;
            FileInputStream fileInputStream = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fileInputStream, null, BMPoptions);
            fileInputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the first row. It returns "" for
     * a null URI, a null cursor, an empty result or a missing column, and returns null if the
     * column's value is null.
     */
    public static String getImagePathFromUri(Context context, Uri uri) {
        String path = "";
        if (uri == null)
            return path;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(proj[0]);
                if (column_index >= 0) {
                    path = cursor.getString(column_index);
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes whatever the URI points to, inserts a copy into the MediaStore and returns the new
     * item's URI. A URI with no authority returns null before any I/O, and a URI that cannot be
     * opened is logged and also gives null.
     */
    public static Uri resolveImageUri(Context context, Uri imgUri) {
        if (imgUri.getAuthority() == null) {
            return null;
        }

        Bitmap imgBitmap;
        Uri strImageUri = null;
        InputStream stream = null;

        try {
            stream = context.getContentResolver().openInputStream(imgUri);
            imgBitmap = BitmapFactory.decodeStream(stream);
            strImageUri = toMediaUri(context, imgBitmap);
        } catch (FileNotFoundException e) {
            Log.e("TC: AF", "Error while getting image URI : " + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e("TC: AF", "Error while getting image URI : " + e.getMessage());
                }
            }
        }
        return strImageUri;
    }

    public static Uri toMediaUri(Context ctx, Bitmap originalBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap itself under the title Title with no description, and
        // returns the new content URI as a string.
        String path = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), originalBitmap, "Title", null);
        // insertImage returns null when the insert fails, and null is returned then.
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Renders the view at its current laid-out size: first its background, or white when it has
     * none, then the view's own drawing. Before layout the width and height are 0, and
     * createBitmap throws on that.
     */
    public static Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * PNG ignores the quality value of 90. Failures such as an unwritable path are printed to the
     * stack trace and not reported to the caller.
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String filePath) {
        try {
            FileOutputStream fileStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileStream);
            fileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a 4000x3000 image with a 1280x960 target gives both ratios as 3 (3.125 rounded), so
     * inSampleSize is 3. 12,000,000 divided by 9 is about 1,333,333 pixels, below the cap of
     * 2,457,600, so the loop leaves the value at 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        // Raw height and width of image
        final int height2 = options.outHeight;
        final int width2 = options.outWidth;
        int inSampleSize = 1;

        if (height2 > height || width2 > width) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height2 / (float) height);
            final int widthRatio = Math.round((float) width2 / (float) width);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Increase the sample size while the decoded image would exceed
        // twice the requested pixel count
        final float totalPixels = width2 * height2;
        final float totalReqPixelsCap = width * height * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    // Limits of 0 or at least 3379 pixels are capped at 3379; the sample size is doubled until the image fits
    private static int calculateSampleSizeBounded(BitmapFactory.Options options, int minWidth, int minHeight, int maxWidth, int maxHeight) {
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        if (maxHeight == 0 || maxHeight >= 3379) {
            maxHeight = 3379;
        }
        if (maxWidth == 0 || maxWidth >= 3379) {
            maxWidth = 3379;
        }
        int inSampleSize = 1;
        // An image strictly inside the maxima and larger than the minimums is decoded whole.
        if (imageHeight < maxHeight && imageWidth < maxWidth && imageHeight > minHeight && imageWidth > minWidth) {
            return 1;
        }
        int halfHeight = imageHeight / 2;
        int halfWidth = imageWidth / 2;
        // With positive minimums, the loop stops at the first power of two where a sampled
        // half-side reaches its minimum while both doubled halves fit within the maxima. The only
        // way out of this loop is that return.
        if (minHeight > 0 && minWidth > 0) {
            while (true) {
                int sampledHalfHeight = halfHeight / inSampleSize;
                if ((sampledHalfHeight <= minHeight || halfWidth / inSampleSize <= minWidth)
                        && sampledHalfHeight * 2 <= maxHeight && halfWidth / inSampleSize * 2 <= maxWidth) {
                    return inSampleSize;
                }
                inSampleSize *= 2;
            }
        }
        // Example: a 4000x3000 file with maxima of 800x600 and zero minimums. Halves are 2000 and
        // 1500. Sample 1 gives 3000 > 600, sample 2 gives 1500, sample 4 gives 750; at 8 the
        // results are 374 ≤ 600 and 500 ≤ 800, so the method returns 8.
        while (halfHeight / inSampleSize * 2 > maxHeight || halfWidth / inSampleSize * 2 > maxWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * decodeFile reads imgUrl as a local file path. If the file is missing or cannot be decoded,
     * the bitmap is null, compress throws and "" is returned. Base64.DEFAULT inserts line breaks
     * into the output.
     */
    public static String getBase64Image(String imgUrl) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imgUrl);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] jpgByteArr = stream.toByteArray();
            return Base64.encodeToString(jpgByteArr, Base64.DEFAULT);
        } catch (Exception e) {
            AppConfig.Dev.logTagged("ImageUtil", "Error while getting base 64 encoded string : " + e.getMessage());
        }
        return "";
    }

    /**
     * Runs the four prefetch passes one after another on the calling thread, each blocking on
     * every image. A blank eventId skips the event and ad passes, but appearance and launcher
     * images are still fetched.
     */
    public static void cacheAllImages(String eventId) {
        cacheAppearanceImages();
        cacheEventImages(eventId);
        cacheAdImages(eventId);
        cacheLauncherIcons();
    }

    private static void cacheEventImages(String eventId) {
        if (StringUtils.isBlank(eventId)) {
            AppConfig.Dev.logTagged("ImageUtil", "Downloading Event resource failed : Event id not found");
            return;
        }
        ArrayList<ContentRecord> evntAppReList = DatabaseHelper.queryWhere("eventappearance", "type =? AND eventid =?", new String[]{"image", eventId});

        for (ContentRecord evntAppRec : evntAppReList) {
            if (evntAppRec.hasValue("value")) {
                getBitmap(evntAppRec.getValue("value", false));
            }
        }

    }

    /**
     * When AppConfig.enabled is set, the image_ipad variant of each ad is also fetched, so a
     * single row can cause two downloads.
     */
    public static void cacheAdImages(String eventid) {
        if (StringUtils.isBlank(eventid)) {
            AppConfig.Dev.logTagged("ImageUtil", "Downloading Ad resource failed : Event id not found");
            return;
        }
        // cache the advertisement images
        ArrayList<ContentRecord> adReList = DatabaseHelper.queryWhere("ad", "eventid =?", new String[]{eventid});

        for (ContentRecord adRec : adReList) {
            if (adRec.hasValue("image")) {
                getBitmap(adRec.getValue("image", false));
            }
            if (AppConfig.enabled) {
                if (adRec.hasValue("image_ipad")) {
                    getBitmap(adRec.getValue("image_ipad", false));
                }
            }
        }
    }

    /**
     * Prefetches the value column of each row that queryWhereOrdered returns for type and
     * markericon.
     */
    public static void cacheMarkerIcons() {
        ArrayList<ContentRecord> markerList = DatabaseHelper.queryWhereOrdered("metavalues", "type", "markericon");
        for (ContentRecord markerRec : markerList) {
            getBitmap(markerRec.getValue("value", false));
        }
    }

    /**
     * Receives the outcome of a Picasso load through the wrapper classes used above. When a
     * request is never started, neither method is called.
     */
    public interface ImageCallBack {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * Implemented by callers of the async loaders and passed to the task objects, which decide
     * when and on which thread it runs.
     */
    public interface BitmapListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public interface DrawableListener {
        void onDrawableLoaded(Drawable drawable);
    }

    /**
     * Clips the image to a rounded rectangle inset by margin on every side, so the margin area
     * stays transparent.
     */
    private static class RoundedTransformation implements Transformation {

        private final int radius;
        private final int margin;

        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // CLAMP would repeat the edge pixels, but the rectangle lies inside the source bounds,
            // so the shader only paints the source's own pixels.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            // ARGB_8888 keeps an alpha channel, so the corners and the margin outside the rounded
            // rectangle stay transparent.
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // Example: a 200x100 source with margin 10 and radius 20 fills the rectangle from
            // (10,10) to (190,90), with corners of radius 20.
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

            // Picasso requires a transformation that returns a new bitmap to recycle its input.
            // output is always a new bitmap here, so this check always passes.
            if (source != output) {
                source.recycle();
            }

            return output;
        }

        @Override
        public String key() {
            // This key includes radius and margin, so requests with different values are cached
            // apart.
            return "Rounded" + radius + "x" + margin;
        }
    }
}

// Stand-in for a Picasso-like image loader (invented package "media.images.loader"): loads over HTTP (HttpURLConnection), from content URIs and files, decodes with BitmapFactory.
package media.images.loader;

import android.content.Context;
import android.net.Uri;

import httpclient.HttpClient;
import media.network.downloader.NetworkDownloader;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static ImageLoader singleton;

    final Context context;
    final NetworkDownloader downloader;
    final ExecutorService executor = Executors.newFixedThreadPool(3);

    ImageLoader(Context context, NetworkDownloader downloader) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.downloader = downloader;
    }

    public static synchronized void setSingletonInstance(ImageLoader loader) {
        singleton = loader;
    }

    /** The loader set as singleton, else one with a plain HTTP client. */
    public static synchronized ImageLoader with(Context context) {
        if (singleton == null)
            singleton = new Builder(context).build();
        return singleton;
    }

    public ImageRequest load(String url) {
        return new ImageRequest(this, url, null, null);
    }

    public ImageRequest loadUri(Uri uri) {
        return new ImageRequest(this, null, uri, null);
    }

    public ImageRequest loadFile(File file) {
        return new ImageRequest(this, null, null, file);
    }

    public static class Builder {
        private final Context context;
        private NetworkDownloader downloader;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder downloader(NetworkDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(context, downloader != null ? downloader
                    : new NetworkDownloader(new HttpClient.Builder().build()));
        }
    }
}

// Stand-in for an OkHttp-like HTTP client's disk cache (invented package "httpclient"); keeps response bodies as files.
package httpclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Response bodies on disk, one file per URL. An entry is fresh while its age is below the
 * max-age the response carried (Cache-Control); the total size is capped by dropping the oldest.
 */
public class HttpCache {
    private final File directory;
    private final long maxSize;

    public HttpCache(File directory, long maxSize) {
        this.directory = new File(directory, "http-cache");
        this.maxSize = maxSize;
    }

    private File file(String url) {
        return new File(directory, Integer.toHexString(url.hashCode()) + "-" + url.length());
    }

    /** The cached body, or null when absent or stale. */
    public synchronized byte[] get(String url) {
        File f = file(url);
        File meta = new File(f.getPath() + ".maxage");
        if (!f.exists() || !meta.exists())
            return null;
        try {
            long maxAgeSeconds = Long.parseLong(new String(read(meta), "UTF-8").trim());
            if (System.currentTimeMillis() - f.lastModified() > maxAgeSeconds * 1000L)
                return null;
            return read(f);
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores a body that may be kept for maxAgeSeconds; 0 stores nothing. */
    public synchronized void put(String url, byte[] body, long maxAgeSeconds) {
        if (maxAgeSeconds <= 0 || body == null || body.length > maxSize)
            return;
        directory.mkdirs();
        try {
            write(file(url), body);
            write(new File(file(url).getPath() + ".maxage"), String.valueOf(maxAgeSeconds).getBytes("UTF-8"));
        } catch (IOException e) {
            return;
        }
        trim();
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null)
            return;
        long total = 0;
        for (File f : files)
            total += f.length();
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : files) {
            if (total <= maxSize)
                break;
            total -= f.length();
            f.delete();
        }
    }

    private static byte[] read(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        try {
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0)
                    break;
                off += n;
            }
            return data;
        } finally {
            in.close();
        }
    }

    private static void write(File f, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}

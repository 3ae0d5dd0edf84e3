// Stand-in for an image loader's network downloader (invented package "media.network.downloader"): fetches image bytes through the httpclient stand-in.
package media.network.downloader;

import httpclient.HttpClient;

import java.io.IOException;

public class NetworkDownloader {
    private final HttpClient client;

    public NetworkDownloader(HttpClient client) {
        this.client = client;
    }

    public byte[] load(String url) throws IOException {
        return client.get(url);
    }
}

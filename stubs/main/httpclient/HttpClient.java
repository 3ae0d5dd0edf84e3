// Stand-in for an OkHttp-like HTTP client (invented package "httpclient"): GET over HttpURLConnection, with the app's HttpStack interceptors and an HttpCache.
package httpclient;

import com.melvovio.app.utils.HttpStack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClient {
    private final List<HttpStack.Interceptor> interceptors;
    private final HttpCache cache;
    private final int timeoutMillis;

    HttpClient(Builder builder) {
        this.interceptors = new ArrayList<HttpStack.Interceptor>(builder.interceptors);
        this.cache = builder.cache;
        this.timeoutMillis = builder.timeoutMillis;
    }

    /** The body of a successful GET, from the cache while fresh. */
    public byte[] get(String url) throws IOException {
        if (cache != null) {
            byte[] cached = cache.get(url);
            if (cached != null)
                return cached;
        }
        HttpStack.Response response = HttpStack.execute(new HttpStack.Request(url), interceptors, timeoutMillis);
        if (!response.isSuccessful())
            throw new IOException("HTTP " + response.code() + " for " + url);
        if (cache != null)
            cache.put(url, response.body(), maxAge(response.header("Cache-Control")));
        return response.body();
    }

    private static long maxAge(String cacheControl) {
        if (cacheControl == null)
            return 0;
        Matcher m = Pattern.compile("max-age=(\\d+)").matcher(cacheControl);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    public static class Builder {
        private final List<HttpStack.Interceptor> interceptors = new ArrayList<HttpStack.Interceptor>();
        private HttpCache cache;
        private int timeoutMillis = 15000;

        public Builder addInterceptor(HttpStack.Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder cache(HttpCache cache) {
            this.cache = cache;
            return this;
        }

        /** HTTPS connections use this socket factory (the trust manager is the platform's). */
        public Builder sslSocketFactory(SSLSocketFactory factory, X509TrustManager trustManager) {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}

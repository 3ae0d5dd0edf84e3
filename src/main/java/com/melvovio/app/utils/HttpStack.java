package com.melvovio.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's small HTTP layer for GET downloads (images): a request passes the interceptors in
 * order, the last step fetches it over HttpURLConnection. Interceptors may change the response,
 * e.g. its Cache-Control header (CacheControlInterceptor).
 */
public final class HttpStack {

    public interface Interceptor {
        Response intercept(Chain chain) throws IOException;

        interface Chain {
            Request request();

            Response proceed(Request request) throws IOException;
        }
    }

    public static final class Request {
        private final String url;

        public Request(String url) {
            this.url = url;
        }

        public String url() {
            return url;
        }
    }

    public static final class Response {
        private final int code;
        private final Map<String, String> headers;
        private final byte[] body;

        Response(int code, Map<String, String> headers, byte[] body) {
            this.code = code;
            this.headers = headers;
            this.body = body;
        }

        public int code() {
            return code;
        }

        public boolean isSuccessful() {
            return code >= 200 && code < 300;
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name))
                    return e.getValue();
            return null;
        }

        public byte[] body() {
            return body;
        }

        public Builder newBuilder() {
            return new Builder(this);
        }

        public static final class Builder {
            private final int code;
            private final Map<String, String> headers;
            private final byte[] body;

            Builder(Response response) {
                this.code = response.code;
                this.headers = new LinkedHashMap<String, String>(response.headers);
                this.body = response.body;
            }

            /** Sets the header, replacing a value of the same name. */
            public Builder header(String name, String value) {
                for (String key : new ArrayList<String>(headers.keySet()))
                    if (key.equalsIgnoreCase(name))
                        headers.remove(key);
                headers.put(name, value);
                return this;
            }

            public Response build() {
                return new Response(code, headers, body);
            }
        }
    }

    /** Runs the request through the interceptors and the network. */
    public static Response execute(Request request, List<Interceptor> interceptors, int timeoutMillis) throws IOException {
        return new RealChain(interceptors, 0, request, timeoutMillis).proceed(request);
    }

    private static final class RealChain implements Interceptor.Chain {
        private final List<Interceptor> interceptors;
        private final int index;
        private final Request request;
        private final int timeout;

        RealChain(List<Interceptor> interceptors, int index, Request request, int timeout) {
            this.interceptors = interceptors;
            this.index = index;
            this.request = request;
            this.timeout = timeout;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(Request request) throws IOException {
            if (index < interceptors.size())
                return interceptors.get(index).intercept(new RealChain(interceptors, index + 1, request, timeout));
            return fetch(request, timeout);
        }
    }

    private static Response fetch(Request request, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet())
                if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty())
                    headers.put(e.getKey(), e.getValue().get(0));
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = new byte[0];
            if (in != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1)
                        out.write(buffer, 0, n);
                    body = out.toByteArray();
                } finally {
                    in.close();
                }
            }
            return new Response(code, headers, body);
        } finally {
            connection.disconnect();
        }
    }
}

package com.melvovio.app.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Forces every response to be cacheable for 86400 seconds, whatever the server sent.
 */
final class CacheControlInterceptor implements Interceptor {
	@Override
	public Response intercept(final Chain chain) throws IOException {
		final Response originalResponse = chain.proceed(chain.request());

		final Response.Builder rb = originalResponse.newBuilder();
		rb.header("Cache-Control", "max-age=86400"); // if you hold it longer than 1 day it becomes stale.
		return rb.build();
	}
}

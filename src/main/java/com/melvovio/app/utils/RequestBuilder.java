package com.melvovio.app.utils;

/**
 * The request builder is SyncTaskBase; callers build requests under this name.
 */
public class RequestBuilder extends SyncTaskBase {

	public RequestBuilder(android.content.Context context, String url) {
		super(context, url);
	}

	public RequestBuilder(android.content.Context context, String url, RequestMethod method) {
		super(context, url, method);
	}
}

/*
 * Starts a background registrant search for the event held by EventSession, sending the query to
 * the check-in search path with an empty parameter list, and passes the task's start, finish and
 * failure on to the ProgressCallback.
 */
package com.melvovio.app.utils.search;

import android.app.Activity;

import com.melvovio.app.callback.ProgressCallback;
import com.melvovio.app.tasks.ITaskListener;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.api.RegistrantSearchTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Registrant search of the check-in list: runs the check-in search of the current event, which
 * fills tmp_registrant, and tells the progress callback.
 */
public class SearchTask {

	private final ProgressCallback callback;
	private final Activity activity;

	public SearchTask( ProgressCallback callback, Activity activity ) {
		this.callback = callback;
		this.activity = activity;
	}

	public void execute( String query ) {
		// The event id is read once per call, so a search already started keeps the event it began
		// with.
		String eventId = EventSession.getInstance().getEventId();
		new RegistrantSearchTask( new ITaskListener() {
			@Override
			public void onTaskStarted() {
				callback.onStart();
			}

			@Override
			public void onTaskFinished() {
				// The finish is dropped when the activity is null or finishing, so the callback
				// does not touch a screen that is going away; start and failure are always passed
				// on.
				if( activity != null && !activity.isFinishing() ) {
					callback.onFinish();
				}
			}

			@Override
			public void onTaskFailed( String errorMessageKey ) {
				// The failure arrives as a key and is turned into display text before the callback
				// sees it.
				callback.onError( Localization.ThemeColors.getString( errorMessageKey ) );
			}
		}, eventId, "registrant/checkinsearch", new ArrayList<BasicNameValuePair>() ).execute( query );
	}
}

package com.melvovio.app.utils.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.melvovio.app.TCApplication;
import com.melvovio.app.tasks.ITaskListener;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.SyncParser;
import com.melvovio.app.utils.SyncTaskBase;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Searches the event's registrants on the server with the given API method and stores the hits in
 * tmp_registrant (and registrant), replacing the hits of the previous search. The listener is told
 * on the main thread; a failure carries the label key of its message.
 */
public class RegistrantSearchTask extends AsyncTask<String, Void, String> {

	private final ITaskListener listener;
	private final String eventId;
	private final String method;
	private final List<BasicNameValuePair> params;

	public RegistrantSearchTask( ITaskListener listener, String eventId, String method, List<BasicNameValuePair> params ) {
		this.listener = listener;
		this.eventId = eventId;
		this.method = method;
		this.params = params;
	}

	@Override
	protected void onPreExecute() {
		if( listener != null ) {
			listener.onTaskStarted();
		}
	}

	/**
	 * @return null on success, else the label key of the error
	 */
	@Override
	protected String doInBackground( String... query ) {
		Context context = TCApplication.getAppContext();
		DatabaseHelper.clearTable( "tmp_registrant" );

		final String[] errorKey = new String[1];
		SyncTaskBase request = new SyncTaskBase( context, method );
		request.addParam( "eventid", eventId );
		request.addParam( "search", query.length > 0 ? query[0] : "" );
		request.addParam( "lang", DeviceIds.getLanguage( context, eventId ) );
		if( params != null ) {
			request.addParams( params );
		}
		request.enableJsonParsing();
		request.enableTmpTables();
		request.addTableAlias( "eseating", "registranteseatingdata" );
		request.addContentValue( "registrant", "eventid", eventId );
		request.addContentValue( "tmp_registrant", "eventid", eventId );
		request.hideErrorDialog();
		request.setCallback( new SyncTaskBase.RequestCallback() {
			/**
			 * A plain list of hits is not stored by the request itself.
			 */
			@Override
			protected void onJsonArray( JSONArray array ) {
				HashMap<String, ContentValues> values = new HashMap<String, ContentValues>();
				ContentValues cv = new ContentValues();
				cv.put( "eventid", eventId );
				values.put( "tmp_registrant", cv );
				SyncParser.saveObjectArrayWithValues( "tmp_registrant", array, values );
			}

			@Override
			protected boolean onInternetUnavailable( String errorMsg ) {
				errorKey[0] = "general_alert_message_please_check_your_connection";
				return false;
			}

			@Override
			public void onError( String errorMessage ) {
				if( errorKey[0] == null ) {
					errorKey[0] = "general_alert_message_something_wrong";
				}
			}
		} );
		request.executeAndDeliver();
		return errorKey[0];
	}

	@Override
	protected void onPostExecute( String errorKey ) {
		if( listener == null ) {
			return;
		}
		if( errorKey == null ) {
			listener.onTaskFinished();
		} else {
			listener.onTaskFailed( errorKey );
		}
	}
}

package com.melvovio.app.utils.network;

import android.content.Context;

import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.LoginSyncParser;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.SyncTaskBase;

/**
 * Callbacks for the app-level requests (getApp).
 */
public class AppRequests {

	/**
	 * Told about one app's data download: the request stores the response through the
	 * LoginSyncParser first, then checkResponse judges the login verdict, and on success onString
	 * gets the id of the loaded app.
	 */
	public static abstract class AppGetRequestCallback extends SyncTaskBase.RequestCallback {

		protected Context context;
		protected String appId;
		private LoginSyncParser.Action action = LoginSyncParser.Action.Continue;

		public AppGetRequestCallback( Context context, String appId ) {
			this.context = context;
			this.appId = appId;
		}

		/**
		 * Called by the request on the main thread with the stored response and the parser's verdict.
		 */
		public void onAppData( String response, LoginSyncParser.Action action ) {
			this.action = action;
			if( checkResponse( response ) ) {
				onString( appId );
			}
		}

		/**
		 * Returns true when the app data may be used; a login verdict calls onLoginRequired, a
		 * suspended or refused account calls onError, and both return false.
		 */
		protected boolean checkResponse( String response ) {
			if( StringUtils.isBlank( response ) ) {
				onError( Localization.ThemeColors.getString( "general_alert_message_please_check_your_connection" ) );
				return false;
			}
			if( action == LoginSyncParser.Action.LoginText || action == LoginSyncParser.Action.LoginPincode ) {
				onLoginRequired();
				return false;
			}
			if( action == LoginSyncParser.Action.Suspended || action == LoginSyncParser.Action.NoAccess ) {
				onError( LoginSyncParser.getErrorMessage( action ) );
				return false;
			}
			return true;
		}

		public abstract void onLoginRequired();
	}
}

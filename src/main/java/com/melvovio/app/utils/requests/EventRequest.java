package com.melvovio.app.utils.requests;

import android.content.Context;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.LoginSyncParser;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.SyncTaskBase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Downloads one event's data (getEvent) and stores it through the LoginSyncParser, as the update
 * service does; the callback is then told whether the event is ready or needs a login or an
 * account activation.
 */
public class EventRequest extends SyncTaskBase {

	private final String eventId;
	private LoginSyncParser.Action action = LoginSyncParser.Action.Continue;

	public EventRequest( Context context, String eventId ) {
		super( context, "getEvent" );
		this.eventId = eventId;
		addParam( "appid", AppConfig.appId );
		addParam( "eventid", eventId );
		addParam( "os", "Android" );
		addParam( "devicetype", "android__" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "__" + android.os.Build.VERSION.RELEASE );
		addParam( "deviceid", DeviceIds.getDeviceId( context ) );
		addParam( "lang", DeviceIds.getCurrentLanguage( context, eventId ) );
		task = new EventTask();
	}

	private class EventTask extends RequestAsyncTask {

		/**
		 * The response is stored in the background and the labels of the event reloaded; the
		 * verdict is kept for handleResult.
		 */
		@Override
		protected String performRequest() {
			String response = super.performRequest();
			if( !StringUtils.isBlank( response ) && !"RESPONSE_INTERNET_NOT_AVAILABLE".equals( response ) ) {
				action = new LoginSyncParser( context ).parseEventData( new ByteArrayInputStream( response.getBytes( StandardCharsets.UTF_8 ) ), eventId );
				Localization.ThemeColors.refreshEventData( AppConfig.appId, eventId );
			}
			return response;
		}

		/**
		 * The getEvent response has no status field, so only blank and offline answers go the
		 * common way. Login and password recovery ask for a login, activations for the account
		 * activation, suspended or refused accounts give the error, anything else the event.
		 */
		@Override
		protected void handleResult( String s ) {
			if( StringUtils.isBlank( s ) || "RESPONSE_INTERNET_NOT_AVAILABLE".equals( s ) || !( callback instanceof GetEventRequestCallback ) ) {
				super.handleResult( s );
				return;
			}
			GetEventRequestCallback eventCallback = ( GetEventRequestCallback ) callback;
			if( action == null || action == LoginSyncParser.Action.LoginText || action == LoginSyncParser.Action.LoginPincode ) {
				eventCallback.onLoginRequired( false );
			} else if( action == LoginSyncParser.Action.PASSWORD_RECOVERY ) {
				eventCallback.onLoginRequired( true );
			} else if( action == LoginSyncParser.Action.ACTIVATION ) {
				eventCallback.onActivateAccount( true );
			} else if( action == LoginSyncParser.Action.ACTIVATION_WITH_PASSWORD_RECOVERY ) {
				eventCallback.onActivateAccount( false );
			} else if( action == LoginSyncParser.Action.Suspended || action == LoginSyncParser.Action.NoAccess ) {
				showError( LoginSyncParser.getErrorMessage( action ) );
			} else {
				eventCallback.onEventReady();
			}
			callback.onEnd();
		}
	}

	/**
	 * Told the outcome of the event download.
	 */
	public static abstract class GetEventRequestCallback extends SyncTaskBase.RequestCallback {

		/**
		 * @param simpleActivation true when the account only needs activating, false when a new
		 *                         password must be set as well
		 */
		public abstract void onActivateAccount( boolean simpleActivation );

		public abstract void onLoginRequired( boolean isRecoveryRequest );

		public abstract void onEventReady();
	}
}

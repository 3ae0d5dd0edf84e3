package com.melvovio.app.utils.requests;

import android.content.Context;

import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.LoginSyncParser;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.SyncTaskBase;
import com.melvovio.app.utils.network.AppRequests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Downloads one app's data (getApp) and stores it through the LoginSyncParser, as the update
 * service does; the callback then gets the login verdict.
 */
public class AppDataRequest extends SyncTaskBase {

	private LoginSyncParser.Action action = LoginSyncParser.Action.Continue;

	public AppDataRequest( Context context, String appId ) {
		super( context, "getApp" );
		addParam( "appid", appId );
		addParam( "devicetype", "android__" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "__" + android.os.Build.VERSION.RELEASE );
		addParam( "deviceid", DeviceIds.getDeviceId( context ) );
		addParam( "lang", DeviceIds.getCurrentLanguage( context, null ) );
		String pkg = context.getPackageName();
		if( pkg != null && pkg.contains( ".demoapp" ) ) {
			addParam( "status", "pre-event" );
		}
		task = new AppDataTask();
	}

	private class AppDataTask extends RequestAsyncTask {

		/**
		 * The response is stored in the background and the labels reloaded; its login verdict is
		 * kept for handleResult.
		 */
		@Override
		protected String performRequest() {
			String response = super.performRequest();
			if( !StringUtils.isBlank( response ) && !"RESPONSE_INTERNET_NOT_AVAILABLE".equals( response ) ) {
				action = new LoginSyncParser( context ).parseLogin( new ByteArrayInputStream( response.getBytes( StandardCharsets.UTF_8 ) ) );
				Localization.ThemeColors.init();
			}
			return response;
		}

		/**
		 * The getApp response has no status field, so only blank and offline answers go the common
		 * way; any other answer goes to the app callback.
		 */
		@Override
		protected void handleResult( String s ) {
			if( StringUtils.isBlank( s ) || "RESPONSE_INTERNET_NOT_AVAILABLE".equals( s ) || !( callback instanceof AppRequests.AppGetRequestCallback ) ) {
				super.handleResult( s );
				return;
			}
			( ( AppRequests.AppGetRequestCallback ) callback ).onAppData( s, action );
			callback.onEnd();
		}
	}
}

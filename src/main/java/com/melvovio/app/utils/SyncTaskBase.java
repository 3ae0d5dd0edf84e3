/*
 * Builder for one API call. It collects parameters and options, runs a POST with login and
 * optional cache or a plain GET through WebApi, and can store the JSON arrays inside the
 * response's data object into SQLite tables listed in SyncTableMap. The parsed result then goes to
 * a RequestCallback. The chaining setters must run before execute or executeAndDeliver, because
 * RequestAsyncTask reads the outer fields while it runs. execute does the request on a background
 * thread and handleResult on the UI thread; executeAndDeliver does both on the calling thread.
 * Errors pass through showError, which shows a dialog unless hidden and then reports to the
 * callback.
 */
package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.database.SyncTableMap;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvovio.app.views.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTaskBase {

	protected Context context;
	protected HashMap<String, String> params;
	/**
	 * Table name to number of array elements saved in the last parse, including tmp_ tables.
	 */
	protected HashMap<String, Integer> counts;
	/**
	 * API key to SQLite table name, applied before the exact and singularized table lookups.
	 */
	protected HashMap<String, String> tableAliases;
	/**
	 * Extra column values per table; the whole map is handed to SyncParser on every save.
	 */
	protected HashMap<String, ContentValues> contentValues;
	/**
	 * When a table has an entry, its rows are saved by saveObjectsByKeysWithValues with this where
	 * clause instead of saveObjectArrayWithValues.
	 */
	protected HashMap<String, UpdateClause> updateClauses;
	protected boolean parseJson = false;
	protected String url;
	protected boolean storeTmpTables = false;
	private ProgressDialog progressDialog;
	protected RequestAsyncTask task;
	protected RequestCallback callback;
	protected boolean showErrorDialog = true;
	/**
	 * Set to true by performRequest when the response string is blank.
	 */
	public boolean responseEmpty;
	/**
	 * Only the POST path passes this to WebApi.
	 */
	protected boolean useCache = true;
	protected RequestMethod method = RequestMethod.POST;

	public SyncTaskBase( Context context, String url ) {
		this( context, url, RequestMethod.POST );
	}
	
	public SyncTaskBase( Context context, String url, RequestMethod method ) {
		this.context = context;
		this.url = url;
		this.method = method;
		params = new HashMap<String, String>();
		counts = new HashMap<String, Integer>();
		tableAliases = new HashMap<String, String>();
		contentValues = new HashMap<String, ContentValues>();
		updateClauses = new HashMap<String, UpdateClause>();
		// Created once per builder and capturing the url given here; an AsyncTask can be executed
		// only once, so each instance supports one execute call.
		task = new RequestAsyncTask();
	}

	public SyncTaskBase setCallback( RequestCallback callback ) {
		this.callback = callback;
		if( callback != null ) {
			// Gives the callback a back-reference to this builder.
			callback.setBuilder( this );
		}

		return this;
	}

	public SyncTaskBase hideErrorDialog() {
		this.showErrorDialog = false;
		return this;
	}

	public SyncTaskBase addParam( String key, String value ) {
		params.put( key, value );
		return this;
	}

	public SyncTaskBase addParams( List<BasicNameValuePair> list ) {
		// Later pairs with the same name overwrite earlier ones, as do later addParam calls.
		for( BasicNameValuePair pair : list ) {
			params.put( pair.getName(), pair.getValue() );
		}
		return this;
	}

	/**
	 * By default caching is enabled.
	 * With this method you can disable the usage of the responese cache.
	 *
	 */
	public SyncTaskBase disableCache() {
		this.useCache = false;
		return this;
	}

	public SyncTaskBase setUpdateClause( String tablename, String whereClause, String[] whereArgs ) {
		updateClauses.put( tablename, new UpdateClause( whereClause, whereArgs ) );
		return this;
	}

	/**
	 * Execute one of these method !!!
	 */
	public void execute() {

		task.execute();
	}

	/**
	 * Runs the network request on the caller's thread, so it must not be the main thread.
	 * onPreExecute is skipped, so no progress dialog is shown and onStart is not called, but
	 * handleResult still dismisses the dialog and calls onEnd.
	 */
	public void executeAndDeliver() {
		String result = task.performRequest();
		task.handleResult( result );
	}

	public static enum RequestMethod {
		POST, GET;
	}

	/**
	 * HashMap order is unspecified, so pair order varies; entries with a null key or value are
	 * dropped.
	 */
	public List<NameValuePair> getParams(){

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		for( Map.Entry<String, String> set : params.entrySet() ) {
			if( set == null ) continue;

			Object objectKey = set.getKey();
			Object objectValue = set.getValue();

			if( objectKey == null || objectValue == null ) continue;

			String key = objectKey.toString();
			String value = objectValue.toString();

			nameValuePairs.add( new BasicNameValuePair( key, value ) );
		}

		return nameValuePairs;
	}

	public Map<String, Integer> getCounts() {
		return counts;
	}

	/**
	 * The API use sometimes different table names in the API result as the real sqlite tablename.
	 * With this method you can map between both
	 *
	 * @param apiTablename The table name as it is in the API response
	 * @param tablename    The real tablename in the SQLite database
	 */
	public SyncTaskBase addTableAlias( String apiTablename, String tablename ) {
		tableAliases.put( apiTablename, tablename );
		return this;
	}

	public SyncTaskBase enableJsonParsing() {
		parseJson = true;
		return this;
	}

	public SyncTaskBase enableTmpTables() {
		storeTmpTables = true;
		return this;
	}

	public SyncTaskBase addContentValue( String tablename, String column, String value ) {
		ContentValues cv = null;
		// Merges into the table's existing ContentValues, so a repeated column keeps only its last
		// value.
		if( contentValues.containsKey( tablename ) ) {
			cv = contentValues.get( tablename );
			if( cv == null ) {
				cv = new ContentValues();
			}
		} else {
			cv = new ContentValues();
		}

		cv.put( column, value );
		contentValues.put( tablename, cv );
		return this;
	}

	public class RequestAsyncTask extends AsyncTask<Void, String, String> {

		protected String url;


		public RequestAsyncTask() {
			this( SyncTaskBase.this.url );
		}

		public RequestAsyncTask( String url ) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the optional dialog only if it is not already showing; a failure to show is
			// logged, not thrown.
			if( progressDialog != null && !progressDialog.isShowing() ) {
				try {
					progressDialog.show();
				} catch( Exception e ) {
					AppConfig.Dev.logTagged( "RequestBuilder", "Error while performing show on progress dialog : " + e.getLocalizedMessage() );
				}
			}

			if( callback != null ) {
				callback.onStart();
			}
		}

		@Override
		protected void onPostExecute( String s ) {
			super.onPostExecute( s );
			handleResult( s );

		}

		/**
		 * You can call this method multiple times and use this method over and over again
		 * BUT HANDLE IT IN A BACKGROUND THREAD !!!!!
		 *
		 * @return the result
		 */
		protected String performRequest() {

			// Sentinel string that handleResult recognizes as no connection.
			if( !NetworkUtils.isInternetAvailable() ) {
				return "RESPONSE_INTERNET_NOT_AVAILABLE";
			}

			String responseString = null;
			if( method == RequestMethod.POST ) {
				responseString = WebApi.getStringWithLogin( url, getParams(), context, useCache );
			} else {
				responseString = WebApi.getString( url, getParams(), context );
			}

			if( StringUtils.isBlank( responseString ) ) {
				responseEmpty = true;
			}

			// Call the sync parser in order to persist the data into SQLite
			if( parseJson ) {
				try {
					JSONObject responseJson = null;
					// A blank or non-JSON response throws here and is caught at the end, so
					// nothing is stored and the raw string is still returned.
					responseJson = new JSONObject( responseString );
					if( isSuccess( responseJson ) ) {

						Object data = null;
						// A top-level data field wins; otherwise results.data is read, and it must
						// be an array, or getJSONArray throws and parsing stops.
						if( responseJson.has( "data" ) ) {
							data = responseJson.get( "data" );
						} else if( responseJson.has( "results" ) ) {
							JSONObject results = responseJson.getJSONObject( "results" );
							if( results.has( "data" ) ) {
								data = results.getJSONArray( "data" );
							}
						}

						if( data instanceof JSONObject ) {
							JSONObject root = ( JSONObject ) data;
							Iterator<String> it = root.keys();
							while( it.hasNext() ) {
								String key = it.next();
								Log.v( "FRD_PARSE", "Parsing " + key );
								try {
									Object child = root.get( key );
									if( child instanceof JSONArray ) {

										// Table resolution order: alias, then the exact name in
										// SyncTableMap.tables, then StringUtils.singularize of
										// that name.
										if( tableAliases.containsKey( key ) ) {
											key = tableAliases.get( key );
										}

										boolean storeInDB = SyncTableMap.tables.containsKey( key );
										if( !storeInDB ) {
											key = StringUtils.singularize( key );
											storeInDB = SyncTableMap.tables.containsKey( key );
										}

										if( storeInDB ) {
											// Each table gets its own transaction; endTransaction
											// in finally commits only if markTransactionSuccessful
											// was reached, so a failed save rolls back that table
											// alone.
											DatabaseHelper.beginTransaction();
											try {
												JSONArray jsonArray = ( JSONArray ) child;
												if( jsonArray != null ) {
													if( updateClauses.get( key ) == null ) {
														SyncParser.saveObjectArrayWithValues( key, jsonArray, contentValues );
													} else {
														SyncParser.saveObjectsByKeysWithValues( key, jsonArray, contentValues, updateClauses.get( key ).getWhereClause(), updateClauses.get( key ).getWhereArgs() );
													}
													counts.put( key, jsonArray.length() );

													// A tmp_ copy is written only when enableTmpTables
													// was called and the key is in tablesWithTmp, using
													// the same update clause as the main table.
													if( storeTmpTables ) {
														// still store table tmp_$key
														String tmpKey = "tmp_" + key;
														if( Arrays.asList( SyncTableMap.tablesWithTmp ).contains( key ) ) {
															if( updateClauses.get( key ) == null ) {
																SyncParser.saveObjectArrayWithValues( tmpKey, jsonArray, contentValues );
															} else {
																SyncParser.saveObjectsByKeysWithValues( tmpKey, jsonArray, contentValues, updateClauses.get( key ).getWhereClause(), updateClauses.get( key ).getWhereArgs() );
															}
															counts.put( tmpKey, jsonArray.length() );
														}
													}

												}
												DatabaseHelper.markTransactionSuccessful();
												AppConfig.Dev.logTagged( "FRD_PARSE", "Automatically stored " + jsonArray.length() + " items in the '" + key + "' table" );
											} finally {
												DatabaseHelper.endTransaction();
											}
										} else {
											AppConfig.Dev.logTagged( "FRD_PARSE", "Unable to parse " + key );
										}
									}
								} catch( Exception e ) {
									e.printStackTrace();
								}

							}
						} else if( data instanceof JSONArray ) {
							// arrays are not stored automatically
						}
					}
				} catch( Exception e ) {
					e.printStackTrace();
				}

			}

			return responseString;
		}


		/**
		 * Success means status "200", or httpstatus "200" or "304", or, with neither field
		 * present, a results field. Only the first matching field is checked, so
		 * {"status":"404","results":{}} is false.
		 */
		protected boolean isSuccess( JSONObject json ) {
			if( json == null ) {
				return false;
			}

			boolean success = false;

			try {
				if( json.has( "status" ) ) {
					success = json.getString( "status" ).equals( "200" );
				} else if( json.has( "httpstatus" ) ) {
					success = json.getString( "httpstatus" ).equals( "200" ) || json.getString( "httpstatus" ).equals( "304" );
				} else if( json.has( "results" ) ) {
					success = true;
				}

			} catch( Exception e ) {
				e.printStackTrace();
			}
			return success;
		}


		/**
		 * Dismisses the dialog, then takes one branch: blank response, no-internet sentinel, or
		 * JSON. Errors are shown only when a callback is set, and onEnd is always called last when
		 * there is one.
		 */
		protected void handleResult( String s ) {
			if( progressDialog != null && progressDialog.isShowing() ) {
				try {
					progressDialog.dismiss();
				} catch( Exception e ) {
					AppConfig.Dev.logTagged( "RequestBuilder", "Error while performing dismiss on progress dialog : " + e.getLocalizedMessage() );
				}
			}

			// Response is empty
			if( StringUtils.isBlank( s ) ) {
				if( callback != null ) {
					showError( Localization.ThemeColors.getString( "general_alert_message_please_check_your_connection" ) );
				}
			} else {
				// Check if not internet situation
				if( "RESPONSE_INTERNET_NOT_AVAILABLE".equals( s ) ) {
					if( callback != null ) {
						String errorMsg = Localization.ThemeColors.getString( "general_alert_message_please_check_your_connection" );
						// The callback's return value decides whether the default error dialog
						// appears as well.
						boolean showDefaultErrorDialog = callback.onInternetUnavailable( errorMsg );
						if( showDefaultErrorDialog ) {
							showError( errorMsg );
						}
					} else {
						AppConfig.Dev.logTagged( "RequestBuilder", "Internet not available" );
					}
				} else {

					try {
						JSONObject json = new JSONObject( s );

						boolean success = false;
						boolean noContentChange = false;

						if( json.has( "status" ) ) {
							success = json.getString( "status" ).equals( "200" );
						} else if( json.has( "httpstatus" ) ) {
							success = json.getString( "httpstatus" ).equals( "200" ) || json.getString( "httpstatus" ).equals( "304" );
							// Same rules as isSuccess, but 304 is also flagged so the callback
							// hears of it as no change.
							noContentChange = json.getString( "httpstatus" ).equals( "304" );
						} else if( json.has( "results" ) ) {
							success = true;
						}

						if( success ) {

							Object data = null;
							if( json.has( "data" ) ) {
								data = json.get( "data" );
							} else if( json.has( "results" ) ) {
								JSONObject results = json.getJSONObject( "results" );
								if( results.has( "data" ) ) {
									data = results.getJSONArray( "data" );
								}
							}

							// A 304 calls only onNoContentChange, even when data is present.
							if( noContentChange ) {
								if( callback != null ) {
									callback.onNoContentChange();
								}
							} else {
								if( data instanceof JSONObject ) {
									if( callback != null ) {
										callback.onJsonObject( ( JSONObject ) data );
									}
								} else if( data instanceof JSONArray ) {
									if( callback != null ) {
										callback.onJsonArray( ( JSONArray ) data );
									}
								} else {
									if( callback != null ) {
										callback.onString( data.toString() );
									}
								}
							}
						} else {
							// On failure, login settings found under data.checklogin.settings are
							// still saved to usermodulesettings before the error is reported.
							if( json.has( "data" ) ) {
								Object obj = json.get( "data" );
								if( obj instanceof JSONObject ) {
									JSONObject data = ( JSONObject ) obj;
									if( data.has( "checklogin" ) ) {
										JSONObject loginData = data.getJSONObject( "checklogin" );
										if( loginData.has( "settings" ) ) {
											AppConfig.Dev.logTagged( "FRD_USERMODULE", "Saved settings after incorrect login" );
											SyncParser.saveObject( "usermodulesettings", loginData.getJSONObject( "settings" ) );
										}
									}
								}
							}

							if( callback != null ) {
								// If the response has no error field, getString throws and the
								// generic message from the catch is shown instead.
								showError( json.getString( "error" ) );
							}
						}
					} catch( Exception e ) {
						e.printStackTrace();
						if( callback != null ) {
							showError( Localization.ThemeColors.getString( "general_alert_message_something_wrong" ) );
						}
					}

				}
			}

			if( callback != null ) {
				callback.onEnd();
			}
		}

		@Override
		protected String doInBackground( Void... voids ) {
			return performRequest();
		}

	}

	protected void showError( String msg ) {
		// The dialog depends on showErrorDialog, but onError is called whenever a callback is set.
		if( showErrorDialog ) {
			try {
				DialogUtils.showOkDialogWithTitle( context, false, "", msg );
			} catch( Exception e ) {
				AppConfig.Dev.logTagged( "RequestBuilder", "Error while showing the error dialog : " + e.getLocalizedMessage() );
			}
		}

		if( callback != null ) {
			callback.onError( msg );
		}
	}

	public SyncTaskBase setProgressDialog( ProgressDialog progressDialog ) {
		this.progressDialog = progressDialog;
		return this;
	}

	/**
	 * Receives the outcome of a SyncTaskBase request. Every default here only logs, except
	 * onInternetUnavailable, which also returns true so the default error dialog is shown.
	 */
	public static abstract class RequestCallback {

		private SyncTaskBase builder;

		/**
		 * Called if the API call is successful and there was JSONArray in the data field
		 */
		protected void onJsonArray( JSONArray array ) {
			AppConfig.Dev.logTagged( "FRD_RequestCallback", "RequestCallback.receivedJsonArray() : " + this.getClass().getCanonicalName() );
		}

		/**
		 * Called if the API call is successful and there was JSONObject in the data field
		 */
		protected void onJsonObject( JSONObject obj ) throws JSONException {
			AppConfig.Dev.logTagged( "FRD_RequestCallback", "RequestCallback.receivedJsonObject() : " + this.getClass().getCanonicalName() );
		}

		/**
		 * Called if the API call is successful and there was simple String / value in the data field
		 *
		 * @param data the value as string
		 */
		protected void onString( String data ) {
			AppConfig.Dev.logTagged( "FRD_RequestCallback", "RequestCallback.receivedString() : " + this.getClass().getCanonicalName() );
		}

		public void onError( String errorMessage ) {
			AppConfig.Dev.logTagged( "FRD_RequestCallback", "RequestCallback.error() : " + this.getClass().getCanonicalName() + " : " + errorMessage );
		}


		/**
		 * Called if the internetstatus returned is 304 (means no changes on the server since the last call
		 */
		protected void onNoContentChange() {
			AppConfig.Dev.logTagged( "FRD_RequestCallback", "RequestCallback.noContentChange() : " + this.getClass().getCanonicalName() );
		}

		/**
		 * Calle at the beginning of the API call
		 */
		public void onStart() {
			AppConfig.Dev.logTagged( "FRD_RequestCallback", "RequestCallback.start() : " + this.getClass().getCanonicalName() );
		}

		public void onEnd() {
			AppConfig.Dev.logTagged( "FRD_RequestCallback", "RequestCallback.end() : " + this.getClass().getCanonicalName() );
		}

		/**
		 * Called if the Internet status is not available
		 *
		 * @return TRUE if you want to display the default error dialog, otherwise FALSE to disable it
		 */
		protected boolean onInternetUnavailable( String errorMsg ) {
			AppConfig.Dev.logTagged( "FRD_RequestCallback", "RequestCallback.onInternetNotAvailable() : " + this.getClass().getCanonicalName() );
			return true;
		}

		public void setBuilder( SyncTaskBase builder ) {
			this.builder = builder;
		}

	}

	/**
	 * Where clause and arguments for one table, stored as given and read back by the parse step in
	 * performRequest.
	 */
	public static final class UpdateClause {
		private String whereClause;
		private String[] whereArgs;

		public UpdateClause( String whereClause, String[] whereArgs ) {
			this.whereClause = whereClause;
			this.whereArgs = whereArgs;
		}

		public String getWhereClause() {
			return whereClause;
		}

		public String[] getWhereArgs() {
			return whereArgs;
		}

	}


}

/*
 * Builds service URLs for the app's deployment environment. The environment name comes from a
 * string resource, or in test builds from stored event, app and app-container records through
 * resolveEnvironment. Each base-URL getter switches on that name to pick a resource string. The
 * joinWith helpers append an endpoint to a base unless the endpoint is already absolute. The class
 * also reads JSON from streams and composes per-environment strings and keys from parts supplied
 * by other classes.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.melvovio.app.NavbarTitleImageActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.common.TextFormatter;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.views.ColouredToolbar;
import com.melvovio.deutschepostag36783.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtil {

    /**
     * Passes the resolved environment to composeEnvironmentString, so the result is "" whenever
     * that name is empty or unknown.
     */
    public static String getEnvironmentPrefix(Context context) {
        return UrlUtil.composeEnvironmentString(context, UrlUtil.getEnvironment(context));
    }

    /**
     * Only aws-us, aws-eu and aws-syd fall out of the switch to the live analytics URL; every
     * other name, including "", returns the dev URL.
     */
    public static String getAnalyticsUrl() {
        Context context = TCApplication.getInstance().getApplicationContext();
        String environment = getEnvironment(context);

        switch (environment) {
            case "aws-us":
            case "aws-eu":
            case "aws-syd":
                break;
            default:
                return context.getString(R.string.analytics_url_dev);

        }
        return context.getString(R.string.analytics_url_live);
    }

    // Test builds resolve the environment from stored data, others use the configured resource.
    private static String getEnvironment(Context context) {
        // A null context yields "", which each switch on the result sends to its default branch.
        if (context == null) {
            return "";
        }
        String versus = "";
        if (BroadcastHelper.isTestBuild()) {
            versus = resolveEnvironment();
        } else {
            versus = context.getString(R.string.environment);
        }
        return versus;
    }

    /**
     * An absolute endpoint bypasses the global service base entirely; see joinUrl.
     */
    public static String resolveGlobalServiceUrl(String endpoint) {
        return joinUrl(getGlobalServiceUrl(), endpoint);
    }

    /**
     * Unlike the other getters, this one reads the environment resource directly, so test builds
     * ignore any stored environment here. uat and qa share the QA service and stage has its own.
     * perf, the three live regions and any unknown name all get prod.
     */
    public static String getGlobalServiceUrl() {
        Context context = TCApplication.getInstance().getApplicationContext();

        String environment = context.getString(R.string.environment);

        switch (environment) {
            case "aws-uat":
            case "aws-qa":
                return context.getString(R.string.loopd_global_service_qa);
            case "aws-stage":
                return context.getString(R.string.loopd_global_service_stage);
            case "aws-perf":
            case "aws-us":
            case "aws-eu":
            case "aws-syd":
                return context.getString(R.string.loopd_global_service_prod);
            default:
                return context.getString(R.string.loopd_global_service_prod);
        }
    }

    /**
     * Each of the seven known names maps to its own stream URL resource; any other name, including
     * "", uses the unsuffixed base_stream_url.
     */
    public static String getStreamBaseUrl() {
        Context context = TCApplication.getInstance().getApplicationContext();
        String environment = getEnvironment(context);

        switch (environment) {
            case "aws-uat":
                return context.getString(R.string.base_stream_url_uat);
            case "aws-qa":
                return context.getString(R.string.base_stream_url_qa);
            case "aws-stage":
                return context.getString(R.string.base_stream_url_stage);
            case "aws-perf":
                return context.getString(R.string.base_stream_url_perf);
            case "aws-us":
                return context.getString(R.string.base_stream_url_us);
            case "aws-eu":
                return context.getString(R.string.base_stream_url_eu);
            case "aws-syd":
                return context.getString(R.string.base_stream_url_syd);
            default:
                return context.getString(R.string.base_stream_url);
        }
    }

    /**
     * Follows the same seven-name mapping as the stream getter, falling back to base_upload_url.
     */
    public static String getUploadBaseUrl() {
        Context context = TCApplication.getInstance().getApplicationContext();
        String environment = getEnvironment(context);

        switch (environment) {
            case "aws-uat":
                return context.getString(R.string.base_upload_url_uat);
            case "aws-qa":
                return context.getString(R.string.base_upload_url_qa);
            case "aws-stage":
                return context.getString(R.string.base_upload_url_stage);
            case "aws-perf":
                return context.getString(R.string.base_upload_url_perf);
            case "aws-us":
                return context.getString(R.string.base_upload_url_us);
            case "aws-eu":
                return context.getString(R.string.base_upload_url_eu);
            case "aws-syd":
                return context.getString(R.string.base_upload_url_syd);
            default:
                return context.getString(R.string.base_upload_url);
        }
    }

    // Looks the environment up on the current event, its app or the app container; defaults to aws-eu.
    private static String resolveEnvironment() {
        String eventId = EventSession.getInstance().getEventId();

        ContentRecord appConfig = null;
        String environment;

        // With no current event, the appcontainer row supplies the environment, defaulting to
        // aws-eu when it holds none.
        if (eventId == null) {
            appConfig = DatabaseHelper.queryOne("appcontainer");
            environment = appConfig.getTextOrDefault("environment", "aws-eu");
        } else {
            ContentRecord event = DatabaseHelper.queryFirstWhere("events", "id", eventId);
            environment = "";
            // Precedence runs from the event's own environment, to its app's environment, to the
            // app container matched by event id, and finally to the app container matched by app
            // id.
            if (event.hasValue("environment")) {
                environment = event.getText("environment");
            } else {
                ContentRecord app = new ContentRecord();

                // An event without an appid falls back to the app configured in AppConfig.
                if (event.hasValue("appid")) {
                    app = DatabaseHelper.queryFirstWhere("app", "id", event.getText("appid"));
                } else {
                    app = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
                }
                if (app.hasValue("environment")) {
                    environment = app.getText("environment");
                }
                if (StringUtils.isBlank(environment)) {
                    ContentRecord cr = DatabaseHelper.queryFirstWhere("appcontainer", "tceventid", eventId);
                    environment = cr.getText("environment");
                    // The second container lookup needs the app record's id, so an app row without
                    // one skips it.
                    if (StringUtils.isBlank(environment) && app.hasValue("id")) {
                        cr = DatabaseHelper.queryFirstWhere("appcontainer", "tcappid", app.getText("id"));
                        environment = cr.getText("environment");
                    }
                }
            }
        }
        // This catches a blank result from any branch, e.g. when no record on the chain held a
        // value, so callers never get an empty name from here.
        if (StringUtils.isBlank(environment)) {
            environment = "aws-eu";
        }
        return environment;
    }

    /**
     * Reads the whole stream as UTF-8 and parses it as one JSON object. It returns null instead of
     * throwing on any read or parse error, and leaves closing the stream to the caller.
     */
    public static JSONObject readJsonObject(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            StringBuilder responseBody = new StringBuilder();
            String inputLine;

            // readLine drops line terminators, so lines are joined directly; this only removes
            // whitespace between JSON tokens.
            while ((inputLine = reader.readLine()) != null) {
                responseBody.append(inputLine);
            }

            JSONObject jsonObject = new JSONObject(responseBody.toString());
            AppConfig.Dev.logTagged("UrlUtil", "Json after parsing the response : " + jsonObject.toString());
            return jsonObject;

        } catch (IOException | JSONException e) {
            AppConfig.Dev.log(e.getMessage());
            return null;
        }
    }

    public static String joinWithAppBaseUrl(Context context, String endpoint) {
        return joinUrl(getCookieBaseUrl(context), endpoint);
    }

    /**
     * Returns "" for a null context or environment and for any name outside the seven known ones.
     * Each known name concatenates three parts in order. The first is a PersonalProgram key at a
     * fixed index, the second is that environment's region key, and the third is an
     * environment-specific tail. The aws-us, aws-eu and aws-syd tails come from string resources
     * passed through other classes' helpers.
     */
    public static String composeEnvironmentString(Context context, String environment) {
        String versatile = "";
        if (context == null || environment == null) {
            return versatile;
        }
        switch (environment) {
            case "aws-uat":
                versatile =
                        PersonalProgram.getKey(6)
                                + NavbarTitleImageActivity.getRegionKey(environment)
                                + "/*zv++";

                break;
            case "aws-qa":
                versatile =
                        PersonalProgram.getKey(2)
                                + NavbarTitleImageActivity.getRegionKey(environment)
                                + "Qnbcy:";

                break;
            case "aws-stage":
                versatile =
                        PersonalProgram.getKey(51)
                                + NavbarTitleImageActivity.getRegionKey(environment)
                                + "nfD*;Ti'";

                break;
            case "aws-perf":
                versatile =
                        PersonalProgram.getKey(4)
                                + NavbarTitleImageActivity.getRegionKey(environment)
                                + "gfgnHHDMb2";

                break;
            case "aws-us":
                versatile =
                        PersonalProgram.getKey(12)
                                + NavbarTitleImageActivity.getRegionKey(environment)
                                + ColouredToolbar.getToolbaaaaar()
                                + context.getString(R.string.qreczvrqerq)
                                + "2";

                break;
            case "aws-eu":
                versatile =
                        PersonalProgram.getKey(13)
                                + NavbarTitleImageActivity.getRegionKey(environment)
                                + TextFormatter.format(
                                context.getString(R.string.avcvadfaaf)
                        );

                break;
            case "aws-syd":
                versatile =
                        PersonalProgram.getKey(83)
                                + NavbarTitleImageActivity.getRegionKey(environment)
                                + AsyncInputOperations.appendSuffix(
                                context.getString(R.string.azcmioqerlcaerq)
                        );

                break;
            default:
                break;
        }
        return versatile;
    }

    /**
     * The API base follows the same seven-name mapping, falling back to base_api_url;
     * joinWithApiBaseUrl and joinWithGatewayRoot build on it.
     */
    public static String getApiBaseUrl() {
        Context context = TCApplication.getInstance().getApplicationContext();
        String environment = getEnvironment(context);

        switch (environment) {
            case "aws-uat":
                return context.getString(R.string.base_api_url_uat);
            case "aws-qa":
                return context.getString(R.string.base_api_url_qa);
            case "aws-stage":
                return context.getString(R.string.base_api_url_stage);
            case "aws-perf":
                return context.getString(R.string.base_api_url_perf);
            case "aws-us":
                return context.getString(R.string.base_api_url_us);
            case "aws-eu":
                return context.getString(R.string.base_api_url_eu);
            case "aws-syd":
                return context.getString(R.string.base_api_url_syd);
            default:
                return context.getString(R.string.base_api_url);
        }
    }

    public static String joinWithApiBaseUrl(String endpoint) {
        return joinUrl(getApiBaseUrl(), endpoint);
    }

    public static String getPrimaryKey() {
        return PushUtil.getAppKey() + "4cFU";
    }

    public static String getSecondaryKey() {
        return PushUtil.getSenderId() + "+";
    }

    public static String getCookieBaseUrl(Context context) {
        return context == null ? ""
                : "https://"
                        + DatabaseHelper.queryFirstWhere(
                        "app",
                        "id",
                        AppConfig.appId
                ).getTextOrDefault("cookiedomain", "")
                        + "/";
    }

    public static String joinWithStreamBaseUrl(String endpoint) {
        return joinUrl(getStreamBaseUrl(), endpoint);
    }

    /**
     * TextUtils.isEmpty rejects null and "" before matching. Otherwise the whole string must match
     * Android's WEB_URL pattern.
     */
    public static boolean isValidWebUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return Patterns.WEB_URL.matcher(url).matches();
    }

    public static String joinWithGatewayRoot(String endpoint) {
        return joinUrl(getApiBaseUrl().replace("gateway/call/1.5/", ""), endpoint);
    }

    private static String joinUrl(String baseUrl, String endpoint) {
        return (endpoint.startsWith("http://") || endpoint.startsWith("https://"))
                ? endpoint
                : baseUrl + endpoint;
    }
}

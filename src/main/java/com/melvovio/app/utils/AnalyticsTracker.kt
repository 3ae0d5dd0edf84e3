package com.melvovio.app.utils

import android.content.Context
import com.melvovio.app.utils.database.DatabaseHelper
import ly.count.android.sdk.Countly
import java.util.Locale

object AnalyticsTracker {
    /**
     * Application context for the AnalyticsTracker.
     */
    private var appContext: Context? = null

    /**
     * The event id of the last event for which analytics was initialized.
     */
    private var lastEventId = 0

    /**
     * Initializes the AnalyticsTracker with the given context.
     * Checks if countlyenabled in analyticssettings is set to 1
     * and if countlyappkey has a value.
     * If true, initializes Countly with the app key and device id and passes the event id.
     *
     * @param context the context whose application context is used for analytics.
     */
    fun init(context: Context) {
        appContext = context.applicationContext

        val eventId = EventSession.getInstance().eventId
        // Skips re-initialising when the same event was already set up; eventId is a string here
        // and converted for the comparison, so a non-numeric id would throw.
        if (eventId != null && lastEventId != eventId.toInt()) {
            val eventResult = DatabaseHelper.queryFirstWhere("analyticssettings", "eventid", eventId)
            if (eventResult.getTextOrDefault("countlyenabled", "0") == "1" && eventResult.hasValue("countlyappkey")) {
                // Set up Countly for this event
                val deviceMetrics = HashMap<String, String>()
                deviceMetrics.put("eventid", eventId)
                // Uses the application context stored above, so Countly never holds on to an
                // Activity.
                Countly.sharedInstance().init(appContext, UrlUtil.getAnalyticsUrl(), eventResult.getText("countlyappkey"), DeviceIds.getDeviceId(appContext))
                Countly.sharedInstance().enableCrashReporting()
                Countly.sharedInstance().setCustomCrashSegments(deviceMetrics)
                Countly.sharedInstance().setViewTracking(true)
                Countly.sharedInstance().setAutoTrackingUseShortName(true)

                // Recorded only after a successful setup, so a disabled or keyless event is
                // re-checked on every init call.
                lastEventId = eventId.toInt()
            }
        }
    }

    /**
     * Tracks a page view event
     *
     * @param pageEntity The entity being viewed
     * @param entityId The ID of the entity being viewed
     * @param params Key-value pairs to send with the event
     */
    fun trackPageView(pageEntity: String, entityId: String?, vararg params: Pair<String, Any>) {
        val kvMap = mutableMapOf<String, Any>()
        kvMap.putAll(params)

        // Entity keys are added after params, so a caller-supplied "entity" or "entityid" pair is
        // overwritten.
        kvMap.putAll(if (entityId != null) {
            mapOf("entity" to pageEntity, "entityid" to entityId)
        } else {
            mapOf("entity" to pageEntity)
        })

        sendEvent("pageview", kvMap)
    }

    /**
     * Function to track a page view with an extra parameter.
     * The extra parameter is used to send additional information
     * to Countly.
     *
     * @param pageEntity The entity of the page being viewed.
     * @param entityId The ID of the entity being viewed, or null or empty if not applicable.
     * @param extra Additional information to send to Countly.
     * @param params Optional key-value pairs to send to Countly.
     */
    fun trackPageViewWithExtra(pageEntity: String, entityId: String?, extra: String, vararg params: Pair<String, Any>) {
        val kvMap = mutableMapOf<String, Any>()
        kvMap.putAll(params)
        // Added after params, so "entity", "entityid" and "extra" from the method arguments win
        // over caller pairs with the same keys.
        kvMap.putAll(
            if (entityId.isNullOrEmpty()) {
                mapOf("entity" to pageEntity, "extra" to extra)
            } else {
                mapOf("entity" to pageEntity, "entityid" to entityId, "extra" to extra)
            }
        )

        sendEvent("pageview", kvMap)
    }

    /**
     * Track an action in Countly.
     *
     * @param actionName Name of the action.
     * @param pageEntity Entity of the page where the action was performed.
     * @param entityId Id of the entity of the page where the action was performed.
     * @param params Key-value pairs to send with the action.
     */
    fun trackAction(actionName: String, pageEntity: String, entityId: String?, vararg params: Pair<String, Any>) {
        val kvMap = mutableMapOf<String, Any>()
        kvMap.putAll(params)

        kvMap.putAll(if (entityId != null) {
            mapOf("entity" to pageEntity, "entityid" to entityId)
        } else {
            mapOf("entity" to pageEntity)
        })

        sendEvent(actionName, kvMap)
    }

    /** Form of [trackActionWithExtra] called with the extra as fourth argument. */
    fun trackAction(actionName: String, pageEntity: String, entityId: String?, extra: String) = trackActionWithExtra(actionName, pageEntity, entityId, extra)

    /**
     * Function to track an action with extra information.
     *
     * @param actionName the name of the action to be tracked
     * @param pageEntity the entity of the page where the action was triggered
     * @param entityId the id of the entity on the page where the action was triggered, or null or empty if not applicable
     * @param extra extra information to be sent with the event
     * @param params variable number of key-value pairs that will be sent with the event
     */
    fun trackActionWithExtra(actionName: String, pageEntity: String, entityId: String?, extra: String, vararg params: Pair<String, Any>) {
        val kvMap = mutableMapOf<String, Any>()
        kvMap.putAll(params)
        kvMap.putAll(
            if (entityId.isNullOrEmpty()) {
                mapOf("entity" to pageEntity, "extra" to extra)
            } else {
                mapOf("entity" to pageEntity, "entityid" to entityId, "extra" to extra)
            }
        )

        sendEvent(actionName, kvMap)
    }

    private fun sendEvent(actionName: String, kvMap: Map<String, Any>) {
        // Nothing is recorded unless this check passes, so events before a successful init are
        // dropped, not queued.
        if (Countly.sharedInstance().isInitialized()) {
            var pageEntity: String? = null
            val segmentMap = mutableMapOf<String, String>()
            for ((key, value) in kvMap) {
                // The entity becomes part of the event key rather than a segment; if absent the
                // key ends in "_null".
                if (key == "entity") {
                    pageEntity = value.toString()
                } else {
                    // Every non-entity value must already be a String, or this cast throws
                    // ClassCastException.
                    segmentMap[key] = value as String
                }
            }
            val eventId = EventSession.getInstance().eventId
            if (eventId != null) {
                // Added after the caller's pairs, so these fixed segments replace any caller
                // values with the same key.
                segmentMap["eventid"] = eventId
            }
            val language = DeviceIds.getLanguage(appContext, eventId)
            if (language != null) {
                segmentMap["language"] = language
            }
            val deviceId = DeviceIds.getDeviceId(appContext)
            segmentMap["deviceid"] = deviceId
            try {
                val currentLanguage = Locale.getDefault().language
                segmentMap["devicelanguage"] = currentLanguage
            } catch (e: Exception) {
                e.printStackTrace()
            }
            segmentMap["appversionnumber"] = "1.4"
            // For example, actionName "pageview" with entity "session" gives the key
            // "pageview_session".
            val eventKey = "${actionName}_$pageEntity"
            // Each call counts as a single occurrence of the event.
            Countly.sharedInstance().recordEvent(eventKey, segmentMap, 1)
        }
    }
}

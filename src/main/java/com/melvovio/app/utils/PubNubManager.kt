/*
 * Holds one PubNub client, built on first access to the object, whose listener feeds incoming
 * messages, presence and status events into three shared subjects. Callers observe those subjects
 * and turn push notifications on or off for a networking channel derived from a numeric ID, with
 * the given device ID as the push device. Push requests run asynchronously and their results are
 * only logged.
 */
package com.melvovio.app.utils

import com.melvovio.app.TCApplication
import com.melvovio.deutschepostag36783.R
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNPushType
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import io.reactivex.subjects.PublishSubject

object PubNubManager {

    /**
     * PublishSubjects replay nothing, so observers see only events emitted after they subscribe.
     */
    val messageSubject = PublishSubject.create<InstantMessage>()!!
    val presenceSubject = PublishSubject.create<PNPresenceEventResult>()!!
    val statusSubject = PublishSubject.create<PNStatus>()!!

    private var pubnub: PubNub
    private val listener: SubscribeCallback = PubNubSubscribeListener()

    init {
        pubnub = PNConfiguration().apply {
            publishKey = TCApplication.getAppContext()?.getString(R.string.pubnub_publish_key) ?: ""
            subscribeKey = TCApplication.getAppContext()?.getString(R.string.pubnub_subscribe_key) ?: ""
        }
        .let { PubNub(it) }
        .apply {
            addListener(listener)
        }
    }

    fun removePushNotifications(redId: String?, id: Long?) {
        if (redId == null || id == null) return
        // An ID of 42 gives the channel networking_42; a null device ID or ID makes both methods
        // return without a request.
        val channel = "networking_" + id
        disablePushOnChannel(redId, channel)
    }

    fun addPushNotifications(redId: String?, id: Long?) {
        if (redId == null || id == null) return
        val channel = "networking_" + id
        enablePushOnChannel(redId, channel)
    }


    private fun enablePushOnChannel(redId: String, channel: String) {
        pubnub.addPushNotificationsOnChannels()
                .channels(listOf(channel))
                .deviceId(redId)
                .pushType(PNPushType.GCM)
                .async(EnablePushCallback(redId, channel))
    }

    private fun disablePushOnChannel(redId: String, channel: String) {
        pubnub.removePushNotificationsFromChannels()
                .channels(listOf(channel))
                .deviceId(redId)
                .pushType(PNPushType.GCM)
                .async(DisablePushCallback(redId, channel))
    }

}

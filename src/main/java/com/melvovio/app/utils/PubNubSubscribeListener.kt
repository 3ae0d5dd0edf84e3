/*
 * Receives PubNub subscribe events and republishes them on PubNubManager's subjects: messages are
 * first converted to InstantMessage, while presence and status events pass through unchanged.
 */
package com.melvovio.app.utils

import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult

class PubNubSubscribeListener : SubscribeCallback() {

    override fun message(pubnub: PubNub, message: PNMessageResult) {
        AppConfig.Dev.log("pubnub channel: "+ message.channel+", message: "+ message.message)
        // The message payload is parsed by Gson into InstantMessage, so only its message field
        // survives.
        PubNubManager.messageSubject.onNext(InstantMessage.fromJson2(message.message))
    }

    override fun presence(pubnub: PubNub, presence: PNPresenceEventResult) {
        PubNubManager.presenceSubject.onNext(presence)
    }

    override fun status(pubnub: PubNub, status: PNStatus) {
        PubNubManager.statusSubject.onNext(status)
    }
}

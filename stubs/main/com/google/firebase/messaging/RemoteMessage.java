// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging; not runnable here).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One FCM message; its data payload is the set of string entries of the bundle it was built from.
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) data.put(key, (String) value);
        }
        return data;
    }

    /** Builds a message as the sending side does: the recipient, then the data entries. */
    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public RemoteMessage build() {
            Bundle data = new Bundle(bundle);
            data.remove("google.to");
            return new RemoteMessage(data);
        }
    }
}

// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid; needs Play services and the Firebase cloud, not runnable here).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service told when the instance token changes; the library calls onTokenRefresh.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid; the token comes from the Firebase cloud, which is not reachable here).
package com.google.firebase.iid;

/**
 * Gives the app's FCM registration token. Without the Firebase cloud no token is ever issued, so
 * getToken returns null.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}

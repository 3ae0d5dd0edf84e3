// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid; the token comes from the Firebase cloud, which is not reachable here).
package com.google.firebase.iid;

/**
 * Gives the app's FCM registration token. The Firebase cloud is not reachable, so the token is
 * generated here once per process, in the form the cloud issues (instance id, colon, token).
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    private String token;

    public synchronized String getToken() {
        if (token == null) {
            String id = java.util.UUID.randomUUID().toString().replace("-", "");
            token = id.substring(0, 11) + ":APA91b" + java.util.UUID.randomUUID().toString().replace("-", "")
                    + id.substring(11);
        }
        return token;
    }
}

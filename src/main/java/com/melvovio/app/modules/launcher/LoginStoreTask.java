/*
 * Runnable that links the device's push registration id to the logged-in profile through
 * PubNubManager. It does nothing when the stored profile id is 0 or no registration id is
 * available.
 */
package com.melvovio.app.modules.launcher;

import com.melvovio.app.utils.PubNubManager;
import com.melvovio.app.utils.PushUtil;
import com.melvovio.app.utils.ModuleFlags.UserSession;

class LoginStoreTask implements Runnable {
    final Login login;
    
    LoginStoreTask(final Login loginArg) {
        super();
        this.login = loginArg;
    }
    
    @Override
    public void run() {
        long profileid = UserSession.getProfileId(login.getApplicationContext());
        // A profile id of 0 is treated as no logged-in profile.
        if (profileid != 0) {
            String registrationId = PushUtil.getRegId(login.getApplicationContext());
            if (registrationId != null) {
                PubNubManager.INSTANCE.addPushNotifications(registrationId, profileid);
            }
        }
    }
}

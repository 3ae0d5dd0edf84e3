/*
 * Turns on fingerprint login when its button is clicked. It stores the owner's login and password
 * hash for the current app and session event, then finishes the owner with the fingerprint result
 * code and its original intent.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.StringUtils;

class FingerprintEnableClickListener implements View.OnClickListener {
    final FingerprintActivity owner;

    FingerprintEnableClickListener(FingerprintActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        PrefsUtils.Fingerprint.setEnabled(owner, true);
        // When either credential is blank, only the enabled flag is saved and no login is stored.
        if (!StringUtils.isBlank(owner.login) && !StringUtils.isBlank(owner.passHash) ) {
            PrefsUtils.FingerprintLogin.saveLogin(owner, AppConfig.appId, EventSession.getInstance().getEventId(), owner.login, owner.passHash);
        }
        owner.setResult(LoopdLoginActivity.RESULT_FINGERPRINT, owner.getIntent());
        owner.finish();
    }
}

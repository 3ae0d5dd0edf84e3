/*
 * Image-load callback for the event cover. Only a successful load continues, by calling
 * openEventSplash with the access code captured at construction; onFailure does nothing.
 */
package com.melvovio.app.loopdcontainer;

import com.melvovio.app.utils.ImageUtil;

class AccessCodeCoverImageCallback implements ImageUtil.ImageCallBack {

    final LoopdAccessCodeActivity activity;
    final String accessCode;

    AccessCodeCoverImageCallback(LoopdAccessCodeActivity activity, String accessCode) {
        this.activity = activity;
        this.accessCode = accessCode;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess() {
        activity.openEventSplash(accessCode);
    }
}

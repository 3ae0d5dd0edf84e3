/*
 * Image-load callback for the access code screen's background. Whether the load succeeds or fails,
 * it calls showNavbarImage with the stored app and event ids, so the next image step runs either
 * way.
 */
package com.melvovio.app.loopdcontainer;

import com.melvovio.app.utils.ImageUtil;

class AccessCodeBackgroundImageCallback implements ImageUtil.ImageCallBack {

    final LoopdAccessCodeActivity activity;
    final String appId;
    final String eventId;

    AccessCodeBackgroundImageCallback(LoopdAccessCodeActivity activity, String appId, String eventId) {
        this.activity = activity;
        this.appId = appId;
        this.eventId = eventId;
    }

    @Override
    public void onFailure() {
        activity.showNavbarImage(appId, eventId);
    }

    @Override
    public void onSuccess() {
        activity.showNavbarImage(appId, eventId);
    }
}

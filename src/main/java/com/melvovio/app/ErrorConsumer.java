/*
 * RxJava consumer for error events: when errors are enabled and an application context exists, it
 * shows the message on the current activity through TCApplication.showError, or, with no current
 * activity, as a short Toast plus a 200 ms vibration.
 */
package com.melvovio.app;

import android.widget.Toast;

import com.melvovio.app.utils.ErrorEvent;
import com.melvovio.app.utils.DeviceUtils;

final class ErrorConsumer implements io.reactivex.functions.Consumer<ErrorEvent> {
    @Override
    public void accept(ErrorEvent errorevent) throws Exception {
        if (TCApplication.errorsEnabled && TCApplication.appContext != null) {
            androidx.fragment.app.FragmentActivity cact = TCApplication.getCurrentActivity();
            if (cact != null) {
                TCApplication.showError(cact, errorevent.getMessage());
            } else {
                Toast.makeText(TCApplication.appContext, errorevent.getMessage(), 0).show();
                DeviceUtils.INSTANCE.vibrate2(TCApplication.appContext, 200L);
            }
        }

    }
}

/*
 * QR scanner fragment that ends its host activity with a scanned access code as the result. A
 * decoded zxing Result (handleResult, via QrCodeEncoder.extractResult) and a plain code string
 * (returnScanResult) both go through finishWithAccessCode. That method puts the code into an
 * Intent under accessCodeExtra and finishes the activity with resultCode. The scan layout's
 * manual-input view is hidden as soon as the view is created.
 */
package com.melvovio.app.loopdcontainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.utils.QrCodeEncoder;
import com.melvovio.app.utils.QrScanFragment;
import com.melvovio.deutschepostag36783.R;

public class AccessCodeFragment extends QrScanFragment {

    public static int requestCode = 451;
    public static int resultCode = 752;
    public static String accessCodeExtra = "accesscode";
    private ViewGroup container;

    /**
     * Without an attached activity nothing happens, and the scanned code is dropped.
     */
    private void finishWithAccessCode(String extractCode) {
        Intent result = new Intent();
        result.putExtra(accessCodeExtra, extractCode);
        Activity activity = getActivity();
        if(activity != null) {
            activity.setResult(resultCode, result);
            activity.finish();
        }
    }

    @Override
    public void handleResult(com.google.zxing.Result result) {
        finishWithAccessCode(QrCodeEncoder.extractResult(result));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.scan_manual_input).setVisibility(View.GONE);
    }

    @Override
    public void returnScanResult(String code) {
        finishWithAccessCode(code);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        container = getView().findViewById(R.id.container);
    }
}

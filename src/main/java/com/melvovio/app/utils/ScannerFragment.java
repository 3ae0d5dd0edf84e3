/*
 * Camera scanning screen that gets camera permission, starts a ZXingScannerView and returns the
 * first decoded text to its caller. onCreateView inflates or reuses the root view.
 * onActivityCreated either requests the permission or calls initScanner, and
 * onRequestPermissionsResult starts the scanner on grant or leaves the screen on denial. A scan is
 * delivered as the Intent extra SCAN_RESULT with result code -1 through forwardActivityResult, and
 * then the fragment pops itself.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.deutschepostag36783.R;

public class ScannerFragment extends BaseFragment implements ZXingScannerView.ResultHandler {
   /**
    * Request code matched only in onActivityResult; nothing in this class starts an activity with
    * it.
    */
   private final int scanRequestCode = 145;
   public ZXingScannerView scannerView;
   private final int permissionRequestCode2 = 185;

   public ScannerFragment() {
   }

   /**
    * Needs getView() to be non-null, so it may run only after onCreateView; the result handler is
    * attached once the camera has started.
    */
   private void initScanner() {
      this.scannerView = (ZXingScannerView)this.getView().findViewById(R.id.scanner);
      if (this.scannerView != null) {
         this.scannerView.setupLayout();
         this.scannerView.invalidate();
         this.scannerView.setAutoFocus(true);
         this.scannerView.startCamera();
         this.scannerView.setResultHandler(this);
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      // scannerView stays null until initScanner runs, so pause and resume do nothing before
      // permission is granted.
      if (this.scannerView != null) {
         this.scannerView.stopCamera();
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.scannerView != null) {
         this.scannerView.startCamera();
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if (NetworkUtils.isNull(this.rootView)) {
         this.rootView = inflater.inflate(R.layout.fragment_scan, container, false);
      } else {
         // A kept rootView is detached from its old parent so the container can add it again;
         // Android rejects adding a view that still has a parent.
         this.viewReused = true;
         if (this.rootView.getParent() != null) {
            ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
         }
      }

      return this.rootView;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == this.permissionRequestCode2) {
         // 0 is PackageManager.PERMISSION_GRANTED.
         if (ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.CAMERA") == 0) {
            if (this.getActivity() != null) {
               this.initScanner();
            }
         } else {
            Navigator.popOrFinish(this);
         }
      }

   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      if (ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.CAMERA") != 0) {
         ActivityCompat.requestPermissions(this.getActivity(), new String[]{"android.permission.CAMERA"}, this.permissionRequestCode2);
      } else {
         this.initScanner();
      }

   }

   @Override
   public void handleResult(Result rawResult) {
      // -1 is Activity.RESULT_OK; a null Result or null text becomes an empty SCAN_RESULT.
      String res = QrCodeEncoder.extractResult(rawResult);
      Intent intent = new Intent();
      intent.putExtra("SCAN_RESULT", res);
      this.forwardActivityResult(-1, intent);
      Navigator.popOrFinish(this);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == -1 && requestCode == this.scanRequestCode) {
         String res = data.getStringExtra("SCAN_RESULT");
         Intent intent = new Intent();
         intent.putExtra("SCAN_RESULT", res);
         this.forwardActivityResult(-1, intent);
         this.getActivity().onBackPressed();
      }

   }
}

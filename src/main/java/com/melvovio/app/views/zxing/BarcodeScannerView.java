package com.melvovio.app.views.zxing;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Camera preview for barcode scanning: opens a camera, shows its preview and hands single preview
 * frames to onPreviewFrame, one at a time, while scanning runs. Flash, auto focus and the choice
 * between the device's cameras are handled here; decoding is the subclass's part.
 */
public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private static final String TAG = "BarcodeScannerView";
	private static final long AUTO_FOCUS_INTERVAL_MS = 1000;

	protected Camera camera;
	private int cameraId = -1;
	private SurfaceView surfaceView;
	private boolean surfaceReady;
	private boolean previewing;
	private boolean autoFocus = true;
	private boolean flashOn;
	private final Handler autoFocusHandler = new Handler(Looper.getMainLooper());

	public BarcodeScannerView(Context context) {
		super(context);
	}

	public BarcodeScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Puts a fresh preview surface into the view.
	 */
	public void setupLayout() {
		removeAllViews();
		surfaceReady = false;
		surfaceView = new SurfaceView(getContext());
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Opens the chosen camera (the first back-facing one unless switchCamera chose another) and
	 * starts the preview once the surface is there. Does nothing when the camera is already open.
	 */
	public void startCamera() {
		if (camera != null) {
			return;
		}
		if (surfaceView == null) {
			setupLayout();
		}
		if (cameraId < 0) {
			cameraId = defaultCameraId();
		}
		try {
			camera = cameraId >= 0 ? Camera.open(cameraId) : null;
		} catch (RuntimeException e) {
			Log.e(TAG, "camera could not be opened", e);
			camera = null;
		}
		if (camera == null) {
			return;
		}
		applyFlash();
		if (surfaceReady) {
			startPreview();
		}
	}

	public void stopCamera() {
		if (camera == null) {
			return;
		}
		stopCameraPreview();
		camera.release();
		camera = null;
	}

	/**
	 * Shows the preview and asks for the next frame to scan.
	 */
	public void startPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.setDisplayOrientation(isPortrait() ? 90 : 0);
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
			previewing = true;
			if (autoFocus) {
				scheduleAutoFocus(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "camera preview could not start", e);
		}
	}

	public void stopCameraPreview() {
		autoFocusHandler.removeCallbacksAndMessages(null);
		if (camera != null && previewing) {
			try {
				camera.setOneShotPreviewCallback(null);
				camera.cancelAutoFocus();
				camera.stopPreview();
			} catch (RuntimeException e) {
				Log.e(TAG, "camera preview could not stop", e);
			}
		}
		previewing = false;
	}

	/**
	 * Asks for another frame after one was handled, keeping the preview running.
	 */
	protected void requestNextFrame() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Moves to the device's next camera (for example from the back to the front camera) and starts
	 * it when a camera was running.
	 */
	public void switchCamera() {
		int count = Camera.getNumberOfCameras();
		if (count < 2) {
			return;
		}
		boolean wasOpen = camera != null;
		stopCamera();
		cameraId = (cameraId + 1) % count;
		if (wasOpen) {
			startCamera();
		}
	}

	public void setAutoFocus(boolean autoFocus) {
		this.autoFocus = autoFocus;
		if (!autoFocus) {
			autoFocusHandler.removeCallbacksAndMessages(null);
		} else if (previewing) {
			scheduleAutoFocus(0);
		}
	}

	private void scheduleAutoFocus(long delay) {
		autoFocusHandler.removeCallbacksAndMessages(null);
		autoFocusHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (camera == null || !previewing || !autoFocus) {
					return;
				}
				try {
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera c) {
							scheduleAutoFocus(AUTO_FOCUS_INTERVAL_MS);
						}
					});
				} catch (RuntimeException e) {
					// The camera has no focus to move; try again later.
					scheduleAutoFocus(AUTO_FOCUS_INTERVAL_MS);
				}
			}
		}, delay);
	}

	/**
	 * True when the open camera has a torch mode.
	 */
	public boolean isFlashSupported() {
		if (camera == null) {
			return false;
		}
		try {
			List<String> modes = camera.getParameters().getSupportedFlashModes();
			return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
		} catch (RuntimeException e) {
			return false;
		}
	}

	public boolean getFlash() {
		return flashOn;
	}

	public void setFlash(boolean flag) {
		flashOn = flag;
		applyFlash();
	}

	private void applyFlash() {
		if (!isFlashSupported()) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}

	protected boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private static int defaultCameraId() {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return count > 0 ? 0 : -1;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null && holder.getSurface() != null) {
			stopCameraPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		stopCameraPreview();
	}
}

/*
 * Decodes camera preview frames with ZXing's MultiFormatReader, limited to the thirteen listed
 * formats. The base view hands over one frame at a time. A frame without a code asks for the next
 * one. A frame with a code stops the preview and posts the result to the handler on the main
 * thread. Frames arrive again only once startPreview runs.
 */
package com.melvovio.app.views.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Barcode scanner decoding the camera frames with ZXing. The first code found goes to the result
 * handler and scanning pauses; initScanner and startPreview start it again.
 */
public class ZXingScannerView extends BarcodeScannerView {

	/**
	 * Called on the main looper after the preview has already been stopped, so no further frames
	 * arrive while the result is handled.
	 */
	public interface ResultHandler {
		void handleResult(Result rawResult);
	}

	/**
	 * Passed to the reader as the POSSIBLE_FORMATS hint, so the reader tries only these thirteen
	 * formats.
	 */
	private static final List<BarcodeFormat> FORMATS = new ArrayList<>();

	static {
		FORMATS.add(BarcodeFormat.QR_CODE);
		FORMATS.add(BarcodeFormat.DATA_MATRIX);
		FORMATS.add(BarcodeFormat.AZTEC);
		FORMATS.add(BarcodeFormat.PDF_417);
		FORMATS.add(BarcodeFormat.CODE_128);
		FORMATS.add(BarcodeFormat.CODE_39);
		FORMATS.add(BarcodeFormat.CODE_93);
		FORMATS.add(BarcodeFormat.EAN_13);
		FORMATS.add(BarcodeFormat.EAN_8);
		FORMATS.add(BarcodeFormat.UPC_A);
		FORMATS.add(BarcodeFormat.UPC_E);
		FORMATS.add(BarcodeFormat.ITF);
		FORMATS.add(BarcodeFormat.CODABAR);
	}

	private MultiFormatReader reader;
	private ResultHandler resultHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ZXingScannerView(Context context) {
		super(context);
		initScanner();
	}

	public ZXingScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScanner();
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	/**
	 * Makes a new decoder for all supported formats.
	 */
	public void initScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, FORMATS);
		reader = new MultiFormatReader();
		reader.setHints(hints);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A dropped frame requests no next one, so scanning goes quiet until startPreview asks for
		// a frame again.
		if (resultHandler == null || data == null || camera == null) {
			return;
		}
		Result result = null;
		try {
			Camera.Size size = camera.getParameters().getPreviewSize();
			int width = size.width;
			int height = size.height;
			// In portrait the preview is shown turned by 90 degrees, so the frame is turned to
			// match and its sides swap: a 640x480 frame becomes 480 wide and 640 high.
			if (isPortrait()) {
				data = rotateClockwise(data, width, height);
				int tmp = width;
				width = height;
				height = tmp;
			}
			// The crop covers the whole frame. Only the first width*height luminance bytes are
			// read, which is exactly what rotateClockwise returns.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException | RuntimeException e) {
			// No code in this frame.
		} finally {
			// Reset runs on success, on failure and on exception alike, so each frame starts from
			// a cleared reader.
			reader.reset();
		}

		if (result == null) {
			requestNextFrame();
			return;
		}
		// Stopping before the post keeps the camera from delivering more frames and from producing
		// a second result for the same code.
		stopCameraPreview();
		final Result finalResult = result;
		// Copied into a final local so the posted runnable can use it, and so it stays the handler
		// that was set when this frame was decoded.
		final ResultHandler handler = resultHandler;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handler.handleResult(finalResult);
			}
		});
	}

	/**
	 * Turns the luminance plane a quarter turn clockwise, as the camera delivers landscape frames.
	 */
	private static byte[] rotateClockwise(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Source pixel (x, y) goes to row x, column height - 1 - y of the output, which is
				// height pixels wide. In a 4x2 frame, (0,0) lands at index 0*2 + 2 - 0 - 1 = 1 and
				// (3,1) lands at index 3*2 + 2 - 1 - 1 = 6.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		return rotated;
	}
}

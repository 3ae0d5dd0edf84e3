package com.melvovio.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view drawn as a circle: the inner color fills the circle behind the image, the image is
 * clipped to it and a ring of the border width is drawn around it in the border color.
 */
public class RoundedImageView extends AppCompatImageView {

	private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private int borderWidth = 0;

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setColor(Color.TRANSPARENT);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	/**
	 * Width of the ring around the image in pixels; 0 draws no ring.
	 */
	public void setBorderWidth(int width) {
		borderWidth = Math.max(0, width);
		borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	/**
	 * Color of the ring around the image.
	 */
	public void setColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	/**
	 * Color filling the circle behind the image, seen where the image is transparent.
	 */
	public void setInnerColor(int color) {
		innerPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		if (radius <= 0) {
			super.onDraw(canvas);
			return;
		}
		canvas.drawCircle(cx, cy, radius, innerPaint);

		int save = canvas.save();
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);

		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}

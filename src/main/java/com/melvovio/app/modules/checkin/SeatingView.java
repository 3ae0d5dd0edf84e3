package com.melvovio.app.modules.checkin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that also paints a table band along the top edge with semicircular seats hanging
 * below it, plus a row of seats rising from the bottom edge. All sizes are fixed pixel values, not
 * scaled by density.
 */
public class SeatingView extends LinearLayout {

    private Paint paint;

    public SeatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }

    public SeatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Both constructors must call this, because onDraw reads paint with no null check. The table
     * and the seats share this one colour. A layout without a background skips onDraw unless the
     * will-not-draw flag is cleared.
     */
    private void initPaint() {
        setWillNotDraw(false);
        paint = new Paint();
        paint.setColor(Color.parseColor("#f4f6f8"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Width of one seat
        int seatWidth = 70;

        // Margin between each seat
        int seatMargin = 35;
        
        // Draw table
        canvas.drawRect(0, 0, width, seatWidth, paint);

        RectF rec = null;

        // Draw top semicircle, fill toppart of width
        int xPos = seatMargin;
        // A do-while always draws at least one seat, even when the canvas is narrower than one
        // seat plus margin. For width 400, seats start at x 35, 140 and 245. The next start, 350,
        // stops the loop because 350 + 70 is not less than 400.
        do {
            rec = new RectF(xPos, 0, (xPos + seatWidth), seatWidth + seatMargin);
            // The oval is 105 pixels tall, starting at y 0. A 180 degree sweep from 0 runs
            // clockwise through the bottom, so the lower half of the oval hangs below the table
            // band.
            canvas.drawArc(rec, 0, 180, true, paint);

            xPos += seatMargin + seatWidth;
        } while (xPos + seatWidth < width);

        // Draw bottom semicircle, fill bottompart of width
        xPos = seatMargin;
        do {
            rec = new RectF(xPos, height - seatMargin, (xPos + seatWidth), height + seatWidth);
            // A negative sweep runs counter-clockwise, which draws the upper half. The oval's
            // centre sits 35 below the bottom edge, so only a rounded cap shows above it.
            canvas.drawArc(rec, 0, -180, true, paint);

            xPos += seatMargin + seatWidth;
        } while (xPos + seatWidth < width);
    }
}

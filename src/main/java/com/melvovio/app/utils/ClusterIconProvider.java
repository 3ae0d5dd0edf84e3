/*
 * Draws marker-count badges for map clusters. The cluster drawable, the pixel sizes and the white
 * bold text paint are set up once in the constructor, then reused by each getIconData call, which
 * stamps the count onto a fresh copy of the base bitmap.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvovio.deutschepostag36783.R;

public class ClusterIconProvider implements pl.mg6.android.maps.extensions.ClusteringSettings.IconDataProvider{
    Context context;
    int padding;
    Bitmap clusterBitmap;
    private  Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClusterIconProvider(Context context) {
        this.context = context;
        // The cluster resource must be a BitmapDrawable, or this cast throws when the provider is
        // built.
        clusterBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.cluster)).getBitmap();
        // Converts 18dp and 5dp to pixels for the current screen, e.g. at density 2.0 the font is
        // 36px and the padding 10px.
        int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        textPaint.setARGB(255, 255, 255, 255);
    }

    @Override
    public MarkerOptions getIconData(int markerCount) {
        // Draws on a mutable ARGB_8888 copy so the shared base bitmap stays blank and counts from
        // earlier calls never pile up on it.
        Bitmap copy = clusterBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copy);

        float xPos = (canvas.getWidth() / 2);
        // Ascent is negative and descent positive, so this moves the baseline to centre the glyphs
        // vertically, e.g. height 60, ascent -28, descent 8 gives 30 - (-20 / 2) = 40.
        float yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
        canvas.drawText(String.valueOf(markerCount), xPos, yPos, textPaint);

        // Anchor 0.5,0.5 places the bitmap's centre on the cluster position.
        MarkerOptions mo = new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(copy));
        return mo;
    }
}

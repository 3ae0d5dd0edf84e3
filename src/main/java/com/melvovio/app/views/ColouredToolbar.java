/*
 * A Toolbar that re-tints itself with the theme's navigationColor after every layout and can
 * report the total width of its action menu to a listener. tintToolbar walks the toolbar's
 * children through the recursive tintView, colouring drawables with a SRC_IN filter and text with
 * the same colour. onDraw calls updateMenuWidth once a listener has been registered through
 * setNavBarLogoResizeListener. The listener is told only when the summed width changes.
 */
package com.melvovio.app.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.Localization.ThemeColors;

public class ColouredToolbar extends Toolbar {

    public static String getToolbaaaaar() {
        return "Ry^7q";
    }

    private Context context;
    /**
     * Null until setNavBarLogoResizeListener is called; onDraw checks it before updateMenuWidth,
     * which calls it without a check.
     */
    private OnIndexChangedListener indexChangedListener;
    /**
     * Last width reported to the listener; 0 means nothing has been reported yet.
     */
    private int lastMenuWidth = 0;




    public ColouredToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public ColouredToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * The type checks are not exclusive and run in order, so one view can be handled several
     * times. An ImageButton also passes the ImageView check, and an AutoCompleteTextView passes
     * the TextView and EditText checks. An ActionMenuView is recursed as a ViewGroup before its
     * items' compound drawables are filtered.
     */
    public static void tintView(View v, ColorFilter filter, int color) {

        if(v instanceof ImageButton)
        {
            ImageButton imageButton = (ImageButton) v;
            // Alpha is reset to fully opaque before the filter, so a drawable faded earlier shows
            // the full colour.
            imageButton.getDrawable().setAlpha(255);
            imageButton.getDrawable().setColorFilter(filter);
        }

        if(v instanceof ImageView)
        {
            ImageView imageView = (ImageView) v;
            Drawable drawable = imageView.getDrawable();
            if(drawable != null){
                drawable.setAlpha(255);
                drawable.setColorFilter(filter);
            }
        }

        if(v instanceof AutoCompleteTextView)
        {
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) v;
            autoCompleteTextView.setTextColor(color);
        }

        if(v instanceof TextView)
        {
            TextView textView = (TextView) v;
            textView.setTextColor(color);
        }

        if(v instanceof EditText)
        {
            EditText editText = (EditText) v;
            editText.setTextColor(color);
        }

        if(v instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                tintView(((ViewGroup) v).getChildAt(i), filter, color);
            }
        }

        if(v instanceof ActionMenuView)
        {
            for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++)
            {
                final View innerView = ((ActionMenuView) v).getChildAt(j);

                if (innerView instanceof ActionMenuItemView)
                {
                    int drawablesCount = ((ActionMenuItemView) innerView).getCompoundDrawables().length;
                    for (int k = 0; k < drawablesCount; k++)
                        if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null)
                        {
                            ((ActionMenuItemView) innerView).getCompoundDrawables()[k].setColorFilter(filter);
                        }
                }
            }
        }
    }

    public static void tintToolbar(Toolbar toolbar, Activity activity) {

        // SRC_IN keeps each drawable's shape and alpha but replaces its colours with
        // navigationColor; the activity parameter is not used in the body.
        PorterDuffColorFilter transform = new PorterDuffColorFilter(ThemeColors.getColor("navigationColor"), PorterDuff.Mode.SRC_IN);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
                tintView(toolbar.getChildAt(i), transform, ThemeColors.getColor("navigationColor"));
        }

        toolbar.setTitleTextColor(ThemeColors.getColor("navigationColor"));
        toolbar.setSubtitleTextColor(ThemeColors.getColor("navigationColor"));
    }

    protected void updateMenuWidth() {
        int menuWidth = 0;
        int count = this.getChildCount();

        if (count > 0) {

            for (int i = 0; i < count; i++) {
                View view = this.getChildAt(i);
                if (view instanceof ActionMenuView) {
                    for (int j = 0; j < ((ActionMenuView) view).getChildCount(); j++){
                        menuWidth += ((ActionMenuView) view).getChildAt(j).getMeasuredWidth();
                    }
                }
            }

            AppConfig.Dev.logTagged("Toolbar : Menu Width : ", "" + menuWidth);
            // Example: two menu items 48 px wide give 96, so with lastMenuWidth 0 the listener
            // gets 96, and later draws at 96 are ignored until the width changes. A total of 0,
            // e.g. before measuring, is never reported.
            if (menuWidth > 0 && menuWidth != lastMenuWidth) {
                lastMenuWidth = menuWidth;
                indexChangedListener.onIndexChanged(menuWidth);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AppConfig.Dev.logTagged("Toolbar", "onDraw");
        if (indexChangedListener == null) return;
        updateMenuWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tinting after every layout pass also covers children the toolbar adds later, such as
        // menu items or the navigation button.
        tintToolbar(this, (Activity) context);
    }

    public void setNavBarLogoResizeListener(OnIndexChangedListener listener){
        indexChangedListener = listener;
    }


}

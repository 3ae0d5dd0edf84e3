/*
 * Applies an image, loaded asynchronously, to an action bar through setBackgroundDrawable. When loading
 * yields nothing, the theme's navbar color is applied instead.
 */
package com.melvovio.app.modules.launcher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;

import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization.ThemeColors;

class NavBarDrawableListener implements ImageUtil.DrawableListener {
    final Login login;
    final ActionBar actionBar;
    
    NavBarDrawableListener(final Login loginArg, final ActionBar actionBarArg) {
        super();
        this.login = loginArg;
        this.actionBar = actionBarArg;
    }
    
    @Override
    public void onDrawableLoaded(Drawable d) {
        
        // A null drawable means no image was loaded, so a plain ColorDrawable of navbarColor is
        // used.
        if (d == null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ThemeColors.getColor("navbarColor")));
        } else {
            // The cast expects every non-null result to be a BitmapDrawable. Its bitmap is wrapped
            // again with the Login's resources, which set the drawable's density to that
            // activity's display.
            BitmapDrawable dr = (BitmapDrawable) d;
            Bitmap b = dr.getBitmap();
            BitmapDrawable bd = new BitmapDrawable(login.getResources(),
                    b);
            actionBar.setBackgroundDrawable(bd);
        }
    }
}

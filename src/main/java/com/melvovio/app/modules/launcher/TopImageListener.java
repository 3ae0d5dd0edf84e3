/*
 * Shows the launcher drawer's header once an image load finishes. A loaded drawable goes into the
 * top image view, which is then made visible while the header text is hidden. A null result
 * instead shows the event's name as text, looked up in the events table by the drawer's typeId and
 * coloured with the theme's navigation colour.
 */
package com.melvovio.app.modules.launcher;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;

class TopImageListener implements ImageUtil.DrawableListener {
    TopImageListener(LauncherDrawer drawerx){
        drawer=drawerx;
    }

    final LauncherDrawer drawer;

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        if (drawable == null) {
            // No top image: show the event name as text instead
            ContentRecord result = DatabaseHelper.queryFirstWhere("events", "id", drawer.typeId);
            TextView top_text = drawer.findViewById(R.id.drawer_top_text);
            // A missing name column shows as an empty header, not the text "null".
            top_text.setText(result.getTextOrDefault("name", ""));
            top_text.setTextColor(ThemeColors.getColor("navigationColor"));
        } else {
            ImageView top_image = drawer.findViewById(R.id.drawer_top_image);
            top_image.setImageDrawable(drawable);
            // Only this branch changes visibility. The null branch leaves both views as the layout
            // declared them.
            drawer.findViewById(R.id.drawer_top_text).setVisibility(View.GONE);
            top_image.setVisibility(View.VISIBLE);
        }
    }
}

package com.melvovio.app.modules.launcher;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.melvovio.app.utils.ImageUtil;
import com.melvovio.deutschepostag36783.R;

class BackgroundBitmapListener2 implements ImageUtil.BitmapListener {
    final  LauncherPagerSetupTask launcherPagerSetupTask;

    BackgroundBitmapListener2(LauncherPagerSetupTask launcherPagerSetupTask) {this.launcherPagerSetupTask = launcherPagerSetupTask;}

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        LauncherFragment2 bl = launcherPagerSetupTask.launcher;
        View view = bl.getView();
        if(view != null) {
            ImageView img = (ImageView) view.findViewById(R.id.bg);
            if(img != null)
                img.setImageBitmap(bitmap);
        }
    }
}

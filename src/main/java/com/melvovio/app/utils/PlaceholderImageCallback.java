/*
 * Image-load callback that reacts only to failure. It shows the theme's "placeholder" image when
 * one is set; otherwise it shows the adapter's resource b when b is above 1, and otherwise hides
 * the view.
 */
package com.melvovio.app.utils;

import android.widget.ImageView;

class PlaceholderImageCallback implements ImageUtil.ImageCallBack {
    final ListItem.TCListObjectAdapter adapter;
    final ImageView imageView;

    PlaceholderImageCallback(ListItem.TCListObjectAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public void onFailure() {
        String placeholder = Localization.ThemeColors.get("placeholder");
        if (StringUtils.isBlank(placeholder)) {
            if(this.adapter.b > 1){
                this.imageView.setImageResource(this.adapter.b);
            }else{
                // 8 is View.GONE, so the image view also gives up its layout space.
                this.imageView.setVisibility(8);
            }
        }else{
            ImageUtil.showImage(this.imageView, placeholder);
        }
    }

    @Override
    public void onSuccess() {
    }

}

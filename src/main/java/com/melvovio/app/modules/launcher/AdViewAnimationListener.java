/*
 * Animation listener that calls hide on the given ad view when an animation ends. Start and repeat
 * events are ignored, so hiding happens only after the animation finishes.
 */
package com.melvovio.app.modules.launcher;

import android.view.animation.Animation;

class AdViewAnimationListener implements Animation.AnimationListener {
        final AdFragment.AdView adView;
        
        AdViewAnimationListener(final AdFragment.AdView adViewArg) {
            super();
            this.adView = adViewArg;
        }
        
        @Override
        public void onAnimationStart(Animation animation) { }
        @Override
        public void onAnimationRepeat(Animation animation) { }
        @Override
        public void onAnimationEnd(Animation animation) {
            adView.hide();
        }
    }

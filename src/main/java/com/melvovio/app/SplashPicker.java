/*
 * On every resume, starts Splash with a copy of its own launch extras and finishes itself, so it
 * never shows its own screen.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvovio.app.utils.AppConfig;

public class SplashPicker extends Activity {

    public static String FROM_RESTART_EXTRA = "from_restart";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppConfig.Dev.logTagged("Splash Picker", "onNewIntent()");

    }


    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.Dev.logTagged("Splash Picker", "onResume()");
        Intent newPath = new Intent(this, Splash.class);
        Intent parentIntent = getIntent();
        if(parentIntent != null){
            Bundle parentBundle = parentIntent.getExtras();
            if(parentBundle != null){
                // Extras are copied whole, so Splash sees any notification or deep-link keys.
                newPath.putExtras(parentBundle);
            }
        }
        startActivity(newPath);
        finish();
    }


}

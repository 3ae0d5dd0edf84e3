/*
 * A list screen that, once its view exists, starts a download of "navbarTitleImage" handled by
 * ActionBarLogoListener. It also holds a static lookup from region names to fixed strings.
 */
package com.melvovio.app;

import android.os.Bundle;
import android.view.View;

import com.melvovio.app.utils.ResourceDownloader;

public class NavbarTitleImageActivity extends AbstractListActivity {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super so the base class has already styled the search box.
        new ResourceDownloader().download("navbarTitleImage",
                new ActionBarLogoListener(this));
    }

    /**
     * Names outside the listed ones take the default; a null region throws NullPointerException in
     * the switch.
     */
    public static String getRegionKey(String region) {
        switch (region) {
            case "aws-us":
                return "T=DxId3h3g";
            case "aws-eu":
                return "XPrWRCOm.&EwZK";
            case "aws-syd":
                return "WO%&moEX6";
            case "aws-stage":
                return "(WwDkX`@";
            case "aws-qa":
                return "u<e!=6;DA!yyr";
            case "aws-perf":
                return ">p<&]";
            case "aws-uat":
                return "83V6in$+I\"!sS";
            default:
                return "";
        }
    }
}

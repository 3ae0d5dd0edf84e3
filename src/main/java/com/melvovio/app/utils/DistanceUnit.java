/*
 * Wraps a distance-unit code, either "imperial" or "metric", and turns it into localized labels.
 * fromLocale picks the code from a locale's ISO3 country, values lists both choices, and toString
 * gives back the raw code for storage or comparison.
 */
package com.melvovio.app.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

public class DistanceUnit {
    public static String imperialUnit = "imperial";
    public static String metricUnit = "metric";

    private String value;

    public DistanceUnit(String value) {
        this.value = value;
    }

    /**
     * A null locale or a null ISO3 country falls back to imperial; otherwise only USA, MMR and GBR
     * give imperial and every other country gives metric.
     */
    public static DistanceUnit fromLocale(Locale locale) {
        String code = imperialUnit;
        if (locale != null) {
            String region = locale.getISO3Country();
            if (region != null) {
                // ISO3 codes of the countries that use miles
                if (region.equalsIgnoreCase("usa") || region.equalsIgnoreCase("mmr") || region.equalsIgnoreCase("gbr")) {
                    code = imperialUnit;
                } else {
                    code = metricUnit;
                }
            }
        }

        return new DistanceUnit(code);
    }

    /**
     * The context is only checked for null; the text itself comes from Localization.ThemeColors.
     */
    public String getShortLabel(Context context) {
        if (context == null)
            return "";

        // Any code other than "imperial", including an unknown string, gets the kilometre label.
        if (value.equals(imperialUnit)) {
            return Localization.ThemeColors.getText("settings_metric_miles_short");
        } else {
            return Localization.ThemeColors.getText("settings_metric_kilometers_short");
        }
    }

    public String getLabel(Context context) {
        if (context == null)
            return "";

        if (value.equals(imperialUnit)) {
            return Localization.ThemeColors.getText("settings_metric_miles");
        } else {
            return Localization.ThemeColors.getText("settings_metric_kilometers");
        }
    }

    @Override
    public String toString() {
        // Returns the bare code, e.g. "metric", not a localized label.
        return value;
    }

    /**
     * Builds new instances on each call, always imperial first, then metric.
     */
    public static ArrayList<DistanceUnit> values() {
        ArrayList<DistanceUnit> values = new ArrayList<>();
        values.add(new DistanceUnit(imperialUnit));
        values.add(new DistanceUnit(metricUnit));
        return values;
    }
}

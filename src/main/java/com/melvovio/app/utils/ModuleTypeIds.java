/*
 * Default module type ids keyed by module name, read by LauncherUtil.getLauncherIdByKey.
 */
package com.melvovio.app.utils;

import java.util.HashMap;

/**
 * Map of default module IDs
 */
final class ModuleTypeIds extends HashMap<String, String> {

    ModuleTypeIds() {
        put("newsitem", "1");
        put("exhibitor", "2");
        put("session", "10");
        put("attendees", "14");
        put("catalog", "15");
        put("sponsor", "19");
        put("event", "21");
        put("speaker", "40");
        put("place", "54");
        // Replaces the earlier "session" entry, so the map ends with "session" mapped to "107".
        put("session", "107");
    }
}

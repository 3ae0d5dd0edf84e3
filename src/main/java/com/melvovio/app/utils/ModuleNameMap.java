package com.melvovio.app.utils;

import java.util.HashMap;

/**
 * Map of type ID per module name
 */
final class ModuleNameMap extends HashMap<String, String> {
    /**
     * Values are module type ids stored as strings. The sessions entry depends on whether module
     * 107 is enabled when this map is constructed.
     */
    ModuleNameMap() {
        // Link names to indices
        put(LauncherUtil.newsSection, "1");
        put(LauncherUtil.exhibitorsSection, "2");
        put(LauncherUtil.attendeesSection, "14");
        put(LauncherUtil.catalogSection, "15");
        put(LauncherUtil.sponsorsSection, "19");
        put(LauncherUtil.notesSection, "35");
        put(LauncherUtil.speakersSection, "40");
        put(LauncherUtil.placesSection, "54");
        put(LauncherUtil.favoritesSection, "42");
        put(LauncherUtil.favoritesV2Section, "74");
        put(LauncherUtil.myProfileSection, "90");
        put(LauncherUtil.checkinSection, "93");
        put(LauncherUtil.meetingRequestSection, "95");

        // Fall back to the old sessions module when the new one is disabled
        if (LauncherUtil.isModuleEnabled("107"))
            put(LauncherUtil.sessionsSection, "107");
        else
            put(LauncherUtil.sessionsSection, "10");
    }
}

/*
 * The factory that AgendaSettings.getForEvent passes to EventSingleton; each call builds a new
 * AgendaSettings.
 */
package com.melvovio.app.modules.agenda;

import com.melvovio.app.core.EventSingleton;

final class AgendaSettingsFactory implements EventSingleton.EventSingletonInit {
    @Override
    public AgendaSettings newInstance() {
        return new AgendaSettings();
    }
}

/*
 * Callback contract through which agenda code reports refresh, dismissal, added, selected and
 * acted-on items, passing items untyped as Object.
 */
package com.melvovio.app.modules.agenda;

public interface AgendaActionCallback {
    void onRefresh();
    void onDismissed();
    void onItemAdded(Object o);
    void onItemAddedOnDevice(Object o);
    void onItemSelected(Object item, Object selection);
    void onItemAction(Object item, Object action);
}

/*
 * Callbacks an agenda screen reports through: visibility, filter display and toggling, clearing,
 * session title changes and refresh.
 */
package com.melvovio.app.modules.agenda;

public interface AgendaCallbacks {
    void onVisibilityChanged(boolean visible);
    void onShowFilter();
    void onFilterToggled(boolean checked);
    void onFilterClicked();
    void onClear();
    void onSessionChanged(String title, String subTitle);

    void onRefresh();
}

/*
 * Receives a loaded list of CountSource entries plus an append flag.
 */
package com.melvovio.app.modules.agenda;

import java.util.List;

public interface ItemsLoadedCallback {
    void onItemsLoaded(List<CountSource> countSources, boolean append);
}

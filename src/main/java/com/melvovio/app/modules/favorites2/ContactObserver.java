package com.melvovio.app.modules.favorites2;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ContentRecord;

/**
 * A favorite of another event shown on a host screen; its negative button (EventOpenListener)
 * opens that event.
 */
class ContactObserver {
    /** Title given to the opened event page; empty so the page shows its own. */
    static String navigationTag = "";

    final BaseFragment host;
    final ContentRecord item;

    ContactObserver(BaseFragment host, ContentRecord item) {
        this.host = host;
        this.item = item;
    }
}

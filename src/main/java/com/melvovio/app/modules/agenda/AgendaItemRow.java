/*
 * Row wrapper holding one agenda record; it reports a count of one for that single record.
 */
package com.melvovio.app.modules.agenda;

import com.melvovio.app.utils.ContentRecord;

public class AgendaItemRow extends CountSource {

    public ContentRecord getItem() {
        return item;
    }

    public void setItem(ContentRecord item) {
        this.item = item;
    }

    private ContentRecord item;

    @Override
    public int getCount() {
        return 1;
    }
}

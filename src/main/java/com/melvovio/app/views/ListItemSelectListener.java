/*
 * Dialog click handler that dismisses the dialog, then looks up the ListItem2 at the clicked index
 * and reports its id and value.
 */
package com.melvovio.app.views;

import android.content.DialogInterface;

import com.melvovio.app.utils.ListItem2;

import java.util.List;

final class ListItemSelectListener implements DialogInterface.OnClickListener {
	final List items;
	final DialogUtils.ListItemClickListener listener;

	ListItemSelectListener(List items, DialogUtils.ListItemClickListener listener) {
		this.items = items;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// which indexes the string list DialogUtils builds in the same order as items, so this
		// index and cast match the tapped row.
		ListItem2 item = (ListItem2) items.get(which);
		listener.onItemClick(item.getId(), item.getValue());
	}
}

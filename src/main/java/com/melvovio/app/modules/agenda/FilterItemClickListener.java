/*
 * Closes the fragment's filter list when an entry is picked, then selects the filter at that
 * position.
 */
package com.melvovio.app.modules.agenda;

import com.melvovio.app.views.DialogUtils;

class FilterItemClickListener implements DialogUtils.ListItemClickListener
{

	@Override
	public void onItemClick(int position, String title)
	{
		feed.hideFilterList();
        feed.selectFilterByIndex(position);
	}
	final AgendaFragment2 feed;

	FilterItemClickListener(AgendaFragment2 fragment)
	{
		feed = fragment;
	}

}

package com.melvovio.app.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows header views above its items, each header across the grid's full width.
 * The adapter positions count one full row per header, so getItemAtPosition gives the adapter's
 * items at their grid positions and null on a header row.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final List<View> headerViews = new ArrayList<>();
	private ListAdapter originalAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Adds a header above the items. Headers added after setAdapter show from the next setAdapter.
	 */
	public void addHeaderView(View v) {
		headerViews.add(v);
	}

	public int getHeaderViewCount() {
		return headerViews.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		ListAdapter old = getAdapter();
		if (old instanceof HeaderViewGridAdapter) {
			HeaderViewGridAdapter wrapper = (HeaderViewGridAdapter) old;
			wrapper.adapter.unregisterDataSetObserver(wrapper.observer);
		}
		originalAdapter = adapter;
		if (adapter != null && !headerViews.isEmpty()) {
			super.setAdapter(new HeaderViewGridAdapter(adapter));
		} else {
			super.setAdapter(adapter);
		}
	}

	/**
	 * The adapter given to setAdapter, without the header rows.
	 */
	public ListAdapter getOriginalAdapter() {
		return originalAdapter;
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	/**
	 * Lays a header out across the whole grid width instead of one column.
	 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// The header starts at the grid's left edge, not at its column's edge.
			int shift = GridViewWithHeaderAndFooter.this.getPaddingLeft() - getLeft();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.layout(shift, 0, shift + child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	private class HeaderViewGridAdapter extends BaseAdapter {
		private final ListAdapter adapter;
		private final List<FrameLayout> headerContainers = new ArrayList<>();
		private DataSetObserver observer;

		HeaderViewGridAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			for (View header : headerViews) {
				if (header.getParent() instanceof ViewGroup) {
					((ViewGroup) header.getParent()).removeView(header);
				}
				FrameLayout container = new FullWidthLayout(getContext());
				container.addView(header);
				headerContainers.add(container);
			}
			adapter.registerDataSetObserver(observer = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int headerCells() {
			return headerContainers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int adjusted = position - headerCells();
			return adjusted >= 0 && adjusted < adapter.getCount() ? adapter.getItem(adjusted) : null;
		}

		@Override
		public long getItemId(int position) {
			int adjusted = position - headerCells();
			return adjusted >= 0 && adjusted < adapter.getCount() ? adapter.getItemId(adjusted) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int adjusted = position - headerCells();
			return adjusted >= 0 && adjusted < adapter.getCount() && adapter.isEnabled(adjusted);
		}

		@Override
		public int getViewTypeCount() {
			// Two more types: the header row's first cell and its empty filler cells.
			return adapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int cells = headerCells();
			if (position < cells) {
				return position % columns() == 0 ? adapter.getViewTypeCount() : adapter.getViewTypeCount() + 1;
			}
			return adapter.getItemViewType(position - cells);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cells = headerCells();
			if (position < cells) {
				FrameLayout header = headerContainers.get(position / columns());
				if (position % columns() == 0) {
					return header;
				}
				// The other cells of a header row keep the row as tall as the header.
				View filler = convertView != null ? convertView : new View(parent.getContext());
				filler.setVisibility(View.INVISIBLE);
				filler.setMinimumHeight(header.getHeight());
				return filler;
			}
			return adapter.getView(position - cells, convertView, parent);
		}
	}
}

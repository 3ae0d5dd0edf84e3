/*
 * Spreads gutters evenly across a grid. The column is the adapter position modulo spanCount, and
 * the left and right insets are split so that neighbouring items add up to one full spacing.
 */
package com.melvovio.app.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spanCount;
	private int spacing;

	public GridSpacingItemDecoration(int spanCount, int spacing) {
		this.spanCount = spanCount;
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		int column = position % spanCount;

		// With spanCount 3 and spacing 30, columns 0, 1 and 2 get left insets 30, 20, 10 and right
		// insets 10, 20, 30, so each inner gap is 30.
		outRect.left = spacing - column * spacing / spanCount;
		outRect.right = (column + 1) * spacing / spanCount;

		// Only the first row gets a top inset, while every item gets a bottom one, so rows are
		// separated by one spacing.
		if (position < spanCount) {
			outRect.top = spacing;
		}
		outRect.bottom = spacing;
	}
}

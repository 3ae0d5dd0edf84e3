/*
 * Builds one TextView tab per page of the ViewPager given to setViewPager and holds them in a
 * horizontal LinearLayout inside this scroll view. The private PageListener, registered on that
 * pager, records the current page and the fraction scrolled towards the next one, scrolls the row
 * to keep that tab in view and asks for a redraw. onDraw paints the indicator from those two
 * values. setViewPager has to come first, because notifyDataSetChanged reads the pager and its
 * adapter.
 */
package com.melvovio.app.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ViewStyler;

/**
 * A row of tabs, one per page of a ViewPager with the adapter's page titles, and an indicator line
 * under the current tab that follows the pager as it scrolls. Tapping a tab opens its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A single instance, so setViewPager can remove it from the previous pager before adding it to
	 * the next one.
	 */
	private final PageListener pageListener = new PageListener();

	ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;

	/**
	 * The adapter count from the last rebuild, which matches the number of child tabs; drawing and
	 * scrolling check against it.
	 */
	private int tabCount;
	/**
	 * The page at the left of the pager's scroll; currentPositionOffset is the fraction from 0 to
	 * 1 of the way to the next page.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	/**
	 * The last target passed to scrollTo, so a repeated target does not scroll again.
	 */
	private int lastScrollX = 0;

	private boolean shouldExpand = false;
	private int indicatorColor = 0xFF666666;
	private int textColor = 0xFF666666;
	private final int indicatorHeight;
	private final int tabPadding;
	/**
	 * The margin left before the target tab when scrolling, so the tab stands that far in from the
	 * left edge instead of flush against it.
	 */
	private final int scrollOffset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport stretches the container to the strip's width, which the equal weighted
		// tabs of shouldExpand need.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the indicator would not be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Values are converted from dp to pixels for this display; at density 2, for example, 3dp
		// becomes 6px.
		indicatorHeight = dp(3);
		tabPadding = dp(24);
		scrollOffset = dp(52);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		// Fails early, since notifyDataSetChanged reads the adapter's count and titles.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/**
	 * Receives the pager's page events after the strip has followed them.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * Rebuilds the tabs from the pager adapter's pages.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null title gives an empty tab instead of an error.
			addTab(i, title == null ? "" : title.toString());
		}
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
		// The scroll is posted to run later on the UI thread, after the new tabs have had a chance
		// to be laid out, because getLeft of an unlaid tab is 0.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToTab(currentPosition, 0);
			}
		});
	}

	private void addTab(int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setContentDescription(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new PageClickListener(this, position));
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// Zero width with weight 1 splits the row evenly; otherwise each tab is as wide as its
		// text plus padding.
		LinearLayout.LayoutParams params = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, params);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextColor(textColor);
				tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				ViewStyler.applyTextFont(tab);
				tab.setSelected(i == currentPosition);
			}
		}
	}

	/**
	 * Scrolls the row so the tab at position, moved on by offset pixels, stands near the left edge.
	 */
	public void scrollToTab(int position, int offset) {
		if (tabCount == 0 || position < 0 || position >= tabCount) {
			return;
		}
		// Example: a tab whose left is 300px, with offset 40 and a 52px margin, scrolls to 288;
		// the first tab with no offset skips the margin and rests at its own left edge.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	/**
	 * Makes every tab take an equal share of the strip's width instead of its own text width.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		if (pager != null && pager.getAdapter() != null) {
			notifyDataSetChanged();
		}
	}

	public void setIndicatorColor(int color) {
		this.indicatorColor = color;
		invalidate();
	}

	public void setTextColor(int color) {
		this.textColor = color;
		updateTabStyles();
	}

	/**
	 * Colors the strip and the container holding it from the theme: tab bar background, indicator
	 * and tab text.
	 */
	public void bindContainer(Activity activity, View container) {
		if (container != null) {
			container.setBackgroundColor(ThemeColors.getColor("topTabBackgroundcolor"));
		}
		setIndicatorColor(ThemeColors.getColor("topTabBackgroundcolorHigh"));
		setTextColor(ThemeColors.getColor("topTabTextColor"));
	}

	public void styleTab(FragmentActivity activity, View container) {
		bindContainer(activity, container);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Edit mode, the layout preview, and an empty strip draw nothing beyond the base view.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null) {
			return;
		}
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Between two pages the line slides from the current tab towards the next one.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Example: at offset 0.25, with the current tab spanning 0 to 200 and the next 200 to
			// 350, left is 0.25*200 + 0.75*0 = 50 and right is 0.25*350 + 0.75*200 = 237.5.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		indicatorPaint.setColor(indicatorColor == 0 ? Color.TRANSPARENT : indicatorColor);
		// The line fills the bottom indicatorHeight pixels of the strip.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// Skips the scroll for a page index beyond the tabs built at the last rebuild.
			if (position < tabCount) {
				// The fraction is scaled by the current tab's width; 0.5 of a 200px tab scrolls
				// the row 100px further.
				scrollToTab(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once the pager settles, the row lines up on the final page with no leftover
				// offset.
				scrollToTab(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			// With the offset at zero, the indicator sits fully under the selected tab.
			currentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}

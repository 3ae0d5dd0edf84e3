package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The session date pager: a ViewPager whose pages are changed by swiping or by its arrow buttons.
 */
public class SwipeEnablerViewpager extends ViewPager {

	public SwipeEnablerViewpager(Context context) {
		super(context);
	}

	public SwipeEnablerViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.linkedin.android.spyglass.ui.MentionsEditText;

/**
 * The post and comment input: an edit text that turns @-queries into mention spans.
 */
public class MelvovioEditText extends MentionsEditText {

	public MelvovioEditText(Context context) {
		super(context);
	}

	public MelvovioEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MelvovioEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

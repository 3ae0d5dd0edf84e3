package com.melvovio.app.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Patterns;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text view that turns the parts of its text matching the enabled modes into clickable spans and
 * reports a tap on one to its ModeClickListener. Modes: 0 hashtag, 1 mention, 2 URL, 3 phone,
 * 4 email, 5 the custom pattern (a list of exact words, for example mention handles).
 */
public class MelvovioTextView extends AppCompatTextView {

	private static final Pattern HASHTAG = Pattern.compile("(?<![\\p{L}0-9_])#[\\p{L}0-9_]+");
	private static final Pattern MENTION = Pattern.compile("(?<![\\p{L}0-9_])@[\\p{L}0-9_.]+");

	private final Set<Integer> modes = new LinkedHashSet<>();
	private Pattern customPattern;

	ModeClickListener modeTextListener;
	/**
	 * Set by a span click, so the click on the view that follows the same touch is not passed on.
	 */
	boolean spanClicked;

	public MelvovioTextView(Context context) {
		super(context);
	}

	public MelvovioTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MelvovioTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Adds a mode; modes stay enabled until the view is gone. Takes effect with the next setText.
	 */
	public void setModeType(int mode) {
		modes.add(mode);
	}

	/**
	 * The words found by mode 5; each is matched as it is written.
	 */
	public void setCustomPattern(List<String> words) {
		if (words == null || words.isEmpty()) {
			customPattern = null;
			return;
		}
		List<String> quoted = new ArrayList<>(words.size());
		for (String word : words) {
			if (!TextUtils.isEmpty(word)) {
				quoted.add(Pattern.quote(word));
			}
		}
		customPattern = quoted.isEmpty() ? null : Pattern.compile(TextUtils.join("|", quoted));
	}

	public void setClickListener(ModeClickListener listener) {
		this.modeTextListener = listener;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (TextUtils.isEmpty(text) || modes == null || modes.isEmpty()) {
			if (modes != null && !modes.isEmpty() && getMovementMethod() instanceof LinkMovementMethod) {
				setMovementMethod(null);
			}
			super.setText(text, type);
			return;
		}
		SpannableString linked = new SpannableString(text);
		int color = getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : getCurrentTextColor();
		boolean linkedAny = false;
		for (int mode : modes) {
			Pattern pattern = patternFor(mode);
			if (pattern == null) continue;
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				// A part already linked by an earlier mode keeps that link.
				if (linked.getSpans(start, end, ModeTextClickableSpan.class).length > 0) continue;
				ModeTextItem item = new ModeTextItem(mode, matcher.group(), start, end);
				linked.setSpan(new ModeTextClickableSpan(this, item, color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				linkedAny = true;
			}
		}
		// Only text with links takes taps itself; other text leaves them to the views around it.
		if (linkedAny && !(getMovementMethod() instanceof LinkMovementMethod)) {
			setMovementMethod(LinkMovementMethod.getInstance());
		} else if (!linkedAny && getMovementMethod() instanceof LinkMovementMethod) {
			setMovementMethod(null);
		}
		super.setText(linked, BufferType.SPANNABLE);
	}

	private Pattern patternFor(int mode) {
		switch (mode) {
			case 0:
				return HASHTAG;
			case 1:
				return MENTION;
			case 2:
				return Patterns.WEB_URL;
			case 3:
				return Patterns.PHONE;
			case 4:
				return Patterns.EMAIL_ADDRESS;
			case 5:
				return customPattern;
			default:
				return null;
		}
	}

	@Override
	public boolean performClick() {
		if (spanClicked) {
			spanClicked = false;
			return true;
		}
		return super.performClick();
	}

	/**
	 * One linked part of the text: its mode, the matched text and where it stands in the text.
	 */
	static class ModeTextItem {
		final int mode;
		final String text;
		final int start;
		final int end;

		ModeTextItem(int mode, String text, int start, int end) {
			this.mode = mode;
			this.text = text;
			this.start = start;
			this.end = end;
		}
	}

	public interface ModeClickListener {
		void onModeClick(Context context, int mode, String text, int start, int end);
	}
}

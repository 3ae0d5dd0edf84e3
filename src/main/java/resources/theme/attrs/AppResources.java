package resources.theme.attrs;

import com.melvovio.deutschepostag36783.R;

/**
 * Attribute sets read by the app's themed views (LoopdTextView, LoopdLinearLayout, LoopdSeparator,
 * NoContentView). The views read values by index, so each array keeps the order of its
 * declare-styleable in res/values/views.xml.
 */
public final class AppResources {

	public static final int[] UI = R.styleable.UI;

	public static final int[] NoContentView = R.styleable.NoContentView;

	private AppResources() {
	}
}

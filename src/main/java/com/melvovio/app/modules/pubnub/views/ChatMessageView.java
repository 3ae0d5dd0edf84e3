/*
 * Fills a chat message row whose child views come from an inflated layout: image, sender, text,
 * timestamp, bold title, initial and icons. Callers fill the row through the setters, and each
 * setter looks up its child by id. Several setters do nothing when their child view is missing.
 * setTime reads the text view's visibility and content, so the combined accessibility description
 * depends on setText having run first. setLinkedMessage turns the row into a link card from an
 * InboxHelper.LinkedMessageObject and installs a LinkedMessageClickListener for the stripped path.
 */
package com.melvovio.app.modules.pubnub.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.deutschepostag36783.R;
import com.melvovio.app.modules.inbox.InboxHelper;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.HtmlLinkifier;

import java.util.HashMap;

public class ChatMessageView extends RelativeLayout {

	public ChatMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadImage(String url, boolean mirrorSender) {
		final ImageView imageView = (ImageView) findViewById(R.id.image);
		if (imageView != null) {

			if (url == null || url.equals("")) {
				imageView.setVisibility(View.GONE);
			} else {

				// The width cap is 600 px, or the full screen width in pixels when mirrorSender is
				// true; the other numbers are passed to ImageUtil unchanged.
				int maxWidth = 600;
				if (mirrorSender) {
					Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					DisplayMetrics outMetrics = new DisplayMetrics();
					display.getMetrics(outMetrics);
					maxWidth = (int) (outMetrics.widthPixels);
				}

				ImageUtil.showRoundedImage(imageView, url, maxWidth, 600, 8, 0);
				imageView.setContentDescription(Localization.ThemeColors.getLabel("general_label_image"));

			}
		}
	}

	public void setSender(String sender) {


		// A null or empty sender leaves the sender view unchanged, so it keeps whatever text and
		// colour it already had.
		if (sender != null && !sender.equals("")) {

			TextView senderTV = (TextView) findViewById(com.melvovio.deutschepostag36783.R.id.sender);
			if (senderTV != null) {

				senderTV.setText(sender);
				senderTV.setTextColor(Localization.ThemeColors.getColor("navbarColor"));

			}
		}
	}

	public void setText(String text) {
		if (text != null && !text.equals("")) {

			findViewById(R.id.text).setVisibility(View.VISIBLE);
			TextView main = (TextView) findViewById(R.id.text);

			main.setText(text);
			main.setTypeface(Typeface.DEFAULT);

			// Linkify web urls and email addresses.
			main.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

			// Highlight links in blue.
			main.setLinkTextColor(Color.BLUE);

			// HtmlLinkifier runs after the auto-link mask has been set, and the blue link colour
			// is applied again after it returns.
			HtmlLinkifier.linkifyView(main, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			main.setLinkTextColor(Color.BLUE);

		} else {
			// Hiding the text here also makes setTime skip the combined accessibility description.
			findViewById(R.id.text).setVisibility(View.GONE);
		}
	}

	public void setTime(String time) {
		String dateString = time != null ? time : "";
		// The time is read as seconds, possibly fractional, e.g. "1700.5" becomes 1700500 ms
		// before formatting. A null, empty or non-numeric value throws inside the try, so the raw
		// string is shown instead, or an empty string when the time is null.
		try {
			long timeMil = (long) (Double.valueOf(dateString) * 1000);
			dateString = DateFormatter.formatElapsedShort(new Double((double) timeMil).longValue());
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView timestamp = (TextView) findViewById(com.melvovio.deutschepostag36783.R.id.timestamp);
		if (timestamp != null) {
			timestamp.setText(dateString);
		}

		// accessibility: description + timestamp
		TextView text = (TextView) findViewById(R.id.text);
		// When the text is visible, the text and timestamp are spoken as one description, and the
		// timestamp view is excluded from accessibility so it is not read twice.
		if (text.getVisibility() == View.VISIBLE) {
			StringBuilder strBuf = new StringBuilder();
			strBuf.append(text.getText().toString().trim());
			strBuf.append(" ");
			strBuf.append(dateString);
			text.setContentDescription(strBuf.toString());
			if (timestamp != null)
				timestamp.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	public void setLinkedMessage(final FragmentActivity activity, String title, final String linkToModule, boolean changeColor) {
		if (linkToModule == null) {
			return;
		}
		// The "path:" prefix is removed only for the click target; LinkedMessageObject receives
		// the full link.
		final String strippedPath = linkToModule.replace("path:", "");

		// Without an activity, no view is changed and no click listener is set.
		if (activity != null) {
			InboxHelper.LinkedMessageObject linkedMessage = new InboxHelper.LinkedMessageObject(activity, title, linkToModule);

			final boolean unathorizedAccess = linkedMessage.unauthorized;

			TextView titleTV = (TextView) findViewById(com.melvovio.deutschepostag36783.R.id.text_bold);
			// A null module type shows the no-permission label and returns before any other view
			// or the click listener is set up.
			if(linkedMessage.moduleType ==null){
				if (titleTV != null)
					titleTV.setText(Localization.ThemeColors.getLabel("inbox_error_no_permission"));
				return;
			}


			if (titleTV != null) {
				// A blank title shows the no-permission label when access is unauthorized, and
				// otherwise hides the title view.
				if (StringUtils.isBlank(linkedMessage.title)) {
					if (unathorizedAccess) {
						titleTV.setText(Localization.ThemeColors.getLabel("inbox_error_no_permission"));
						titleTV.setVisibility(View.VISIBLE);
					} else {
						titleTV.setVisibility(View.GONE);
					}
				} else {
					titleTV.setText(linkedMessage.title);
					if (changeColor) {
						titleTV.setTextColor(Localization.ThemeColors.getColor("navigationColor"));
					}
					titleTV.setVisibility(View.VISIBLE);
				}
			}

			TextView subtitleTV = (TextView) findViewById(R.id.text);
			if (subtitleTV != null) {
				// The subtitle is shown only for authorized access, dimmed to alpha 180 of 255;
				// the hidden branch resets the alpha to 255.
				if (!StringUtils.isBlank(linkedMessage.subtitle) && !unathorizedAccess) {
					subtitleTV.setText(linkedMessage.subtitle);
					if (changeColor) {
						subtitleTV.setTextColor(Localization.ThemeColors.getColor("navigationColor"));
					}
					subtitleTV.setVisibility(View.VISIBLE);
					ColorStateList tempColors = subtitleTV.getTextColors();
					subtitleTV.setTextColor(tempColors.withAlpha(180));
				} else {
					subtitleTV.setVisibility(View.GONE);
					ColorStateList tempColors = subtitleTV.getTextColors();
					subtitleTV.setTextColor(tempColors.withAlpha(255));
				}
			}

			ImageView imageIV = (ImageView) findViewById(R.id.image);
			if (imageIV != null) {
				if (linkedMessage.imageUrl == null || linkedMessage.imageUrl.equals("")) {
					imageIV.setVisibility(View.GONE);

					if (linkedMessage.moduleType == null)
						return;
					// moduleTypes refers to the same shared map, so addSessionsId changes
					// LauncherUtil.moduleNameToId itself. The "sessions" id, "102" and "70" hide
					// the initial; other types show initials taken from the title.
					HashMap<String, String> moduleTypes = LauncherUtil.moduleNameToId;
					LauncherUtil.addSessionsId(moduleTypes);
					if (linkedMessage.moduleType.equals(moduleTypes.get("sessions")) || linkedMessage.moduleType.equals("102") || linkedMessage.moduleType.equals("70")) {
						findViewById(com.melvovio.deutschepostag36783.R.id.initial).setVisibility(View.GONE);
					} else {
						StringUtils.setInitialsText(this, com.melvovio.deutschepostag36783.R.id.initial, linkedMessage.title);
					}
				} else {
					// With an image URL, the image is requested at 100 by 100 and the initial is
					// hidden.
					ImageUtil.showImageResized(imageIV, linkedMessage.imageUrl, 100, 100);
					imageIV.setVisibility(View.VISIBLE);
					imageIV.setContentDescription(Localization.ThemeColors.getLabel("general_label_image"));
					findViewById(com.melvovio.deutschepostag36783.R.id.initial).setVisibility(View.GONE);
				}
			}

			ImageView iconIV = (ImageView) findViewById(R.id.icon);
			if (iconIV != null) {
				// changeColor picks the "navigationColor" tint for the icon instead of the default
				// "navbarColor".
				if (changeColor) {
					iconIV.setBackgroundDrawable(ViewHelper.tintDrawableMultiply(activity, linkedMessage.icon, Localization.ThemeColors.getColor("navigationColor")));
				} else {
					iconIV.setBackgroundDrawable(ViewHelper.tintDrawableMultiply(activity, linkedMessage.icon, Localization.ThemeColors.getColor("navbarColor")));
				}
			}

			// Module type "102" also shows a forward arrow tinted black.
			if (linkedMessage.moduleType.equals("102")) {
				ImageView accessIcon = (ImageView) findViewById(com.melvovio.deutschepostag36783.R.id.icon_forward);
				if (accessIcon != null) {
					accessIcon.setVisibility(View.VISIBLE);
					accessIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(activity, com.melvovio.deutschepostag36783.R.drawable.icon_menu_forward, Color.BLACK));
				}
			}

			// The listener receives the stripped path and the unauthorized flag, which it treats
			// as locked.
			setOnClickListener(new LinkedMessageClickListener(this, activity, unathorizedAccess, strippedPath));

		}
	}

}

/*
 * Static helpers for colours with an alpha value, GradientDrawable backgrounds and common dialogs.
 * The message helpers all funnel into showConfirmDialog or showCustomDialog, which configure a
 * MessageDialog and show it. A button is set up only when its text is not blank, so an empty
 * string drops that button together with its listener. List dialogs turn ListItem2 entries into a
 * list of strings in the same order, and pass the original items to ListItemSelectListener so a
 * clicked index maps back to its item. Time pickers read the 24-hour setting for the current event
 * session.
 */
package com.melvovio.app.views;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ArrayAdapter;

import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ListItem2;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DialogUtils {

	/**
	 * Keeps the low 24 RGB bits and prepends the alpha from alphaHex. Or-ing in 0x1000000 and then
	 * dropping the first character pads to six hex digits: blue 0x0000FF becomes "10000ff", then
	 * "0000ff", and with alpha 50 the parsed string is "#800000ff".
	 */
	public static int withAlpha(int color, int alpha) {
		return Color.parseColor("#" + alphaHex(alpha) + Integer.toHexString(0x1000000 | (color & 0xFFFFFF)).substring(1));
	}

	/**
	 * Builds a filled GradientDrawable. The size is applied only when both width and height are
	 * positive, and the corner radius and stroke only when they are positive, so zero or negative
	 * values leave the drawable's defaults.
	 */
	public static Drawable createShapeDrawable(int shape, int color, int cornerRadius, int strokeWidth, int strokeColor, int width, int height) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(shape);
		gd.setColor(color);
		if (width > 0 && height > 0) {
			gd.setSize(width, height);
		}
		if (cornerRadius > 0) {
			// Eight values give one x/y radius pair for each of the four corners, so every corner
			// gets the same radius.
			gd.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
		}
		if (strokeWidth > 0) {
			gd.setStroke(strokeWidth, strokeColor);
		}
		return gd;
	}

	/**
	 * Same as createShapeDrawable but never sets an intrinsic size.
	 */
	public static Drawable createDrawable(int shape, int color, int cornerRadius, int strokeWidth, int strokeColor) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(shape);
		gd.setColor(color);
		if (cornerRadius > 0) {
			gd.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
		}
		if (strokeWidth > 0) {
			gd.setStroke(strokeWidth, strokeColor);
		}
		return gd;
	}

	/**
	 * Builds a MessageDialog with false as its second argument, unlike showCustomDialog. The title
	 * and message are passed as given, and only the button checks below filter blank text.
	 */
	public static void showConfirmDialog(Context context, boolean cancelable, String title, String message,
										 String positiveButtonText, String negativeButtonText,
										 MessageDialog.IPositiveButtonClickListener positiveListener,
										 MessageDialog.INegativeButtonClickListener negativeListener) {
		MessageDialog dialog = new MessageDialog(context, false);
		dialog.setCancelable(cancelable);
		dialog.setTitleText(title);
		dialog.setMessage(message);
		if (!StringUtils.isBlank(positiveButtonText)) {
			dialog.setPositiveText(positiveButtonText);
			dialog.setPositiveListener(positiveListener);
		}
		if (!StringUtils.isBlank(negativeButtonText)) {
			dialog.setNegativeText(negativeButtonText);
			dialog.setNegativeListener(negativeListener);
		}
		dialog.show();
	}

	public static void showPositiveDialog(Context context, boolean cancelable, String title, String message,
										  String positiveButtonText,
										  MessageDialog.IPositiveButtonClickListener positiveListener) {
		// The empty negative text makes the blank check skip the negative button, so the null
		// listener is never set.
		showConfirmDialog(context, cancelable, title, message, positiveButtonText, "", positiveListener, null);
	}

	public static void showOkDialog(Context context, boolean cancelable, String message) {
		// Single OK button with localized text and an empty title; no listener is attached to it.
		showConfirmDialog(context, cancelable, "", message, Localization.ThemeColors.getString("general_alert_button_ok"), "", null, null);
	}

	public static void showOkDialogWithTitle(Context context, boolean cancelable, String title, String message) {
		showConfirmDialog(context, cancelable, title, message, Localization.ThemeColors.getString("general_alert_button_ok"), "", null, null);
	}

	public static void showCustomDialog(Context context, boolean cancelable, String title, String message, String text, int inputType, String hint,
										String positiveButtonText, String negativeButtonText,
										MessageDialog.IPositiveButtonClickListener positiveListener,
										MessageDialog.INegativeButtonClickListener negativeListener) {
		// Passes true and then sets the hint, the initial text and the input type, which the other
		// dialog helpers never do.
		MessageDialog dialog = new MessageDialog(context, true);
		dialog.setCancelable(cancelable);
		dialog.setTitleText(title);
		dialog.setMessage(message);
		dialog.setHint(hint);
		dialog.setInputText(text);
		dialog.setInputType(inputType);
		if (!StringUtils.isBlank(positiveButtonText)) {
			dialog.setPositiveText(positiveButtonText);
			dialog.setPositiveListener(positiveListener);
		}
		if (!StringUtils.isBlank(negativeButtonText)) {
			dialog.setNegativeText(negativeButtonText);
			dialog.setNegativeListener(negativeListener);
		}
		dialog.show();
	}

	public static void showListDialog(Context context, List<ListItem2> items, ListItemClickListener listener) {
		showTitledListDialog(context, "", items, listener);
	}

	public static void showTitledListDialog(Context context, String title, List<ListItem2> items, ListItemClickListener listener) {
		// values is built in the same order as items, so the index the adapter reports also
		// indexes items in ListItemSelectListener.
		List<String> values = new ArrayList<>(items.size());
		for (ListItem2 item : items) {
			values.add(item.getValue());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A blank title leaves the builder without one, which is how showListDialog shows an
		// untitled list.
		if (!StringUtils.isBlank(title)) {
			builder.setTitle(title);
		}
		builder.setAdapter(new ArrayAdapter<>(context,
				android.R.layout.simple_list_item_1, values),
				new ListItemSelectListener(items, listener));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void showTimePicker(Context context,
									  TimePickerDialog.OnTimeSetListener listener) {
		// Starts the picker at the current hour (0–23) and minute of the device's default time
		// zone.
		final Calendar now = Calendar.getInstance();
		showTimePickerAt(context, listener, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	public static void showTimePickerAt(Context context,
										TimePickerDialog.OnTimeSetListener listener,
										int hour, int minute) {
		// The result of usesTwentyFourHour is passed as TimePickerDialog's is24HourView argument.
		boolean ampm = DateFormatter.usesTwentyFourHour(EventSession.getInstance().getEventId());
		TimePickerDialog dialog = new TimePickerDialog(context, listener,
				hour, minute, ampm);
		dialog.show();
	}

	/**
	 * Maps the multiples of five from 5 to 100 to a two-digit hex alpha string, with 100 giving
	 * "FF". Any other value, such as 0 or 33, falls through to default and also returns "FF",
	 * which is fully opaque.
	 */
	public static String alphaHex(int alpha) {
		String alphaHex;
		switch (alpha) {
			case 5:
				alphaHex = "0D";
				break;
			case 10:
				alphaHex = "1A";
				break;
			case 15:
				alphaHex = "26";
				break;
			case 20:
				alphaHex = "33";
				break;
			case 25:
				alphaHex = "40";
				break;
			case 30:
				alphaHex = "4D";
				break;
			case 35:
				alphaHex = "59";
				break;
			case 40:
				alphaHex = "66";
				break;
			case 45:
				alphaHex = "73";
				break;
			case 50:
				alphaHex = "80";
				break;
			case 55:
				alphaHex = "8C";
				break;
			case 60:
				alphaHex = "99";
				break;
			case 65:
				alphaHex = "A6";
				break;
			case 70:
				alphaHex = "B3";
				break;
			case 75:
				alphaHex = "BF";
				break;
			case 80:
				alphaHex = "CC";
				break;
			case 85:
				alphaHex = "D9";
				break;
			case 90:
				alphaHex = "E6";
				break;
			case 95:
				alphaHex = "F2";
				break;
			case 100:
			default:
				alphaHex = "FF";

		}
		return alphaHex;
	}

	/**
	 * Receives the id and display value of the ListItem2 the user tapped.
	 */
	public interface ListItemClickListener {
		void onItemClick(int itemId, String value);
	}

}

/*
 * Static helpers that build and style Android views for content screens: they append Cell,
 * Separator and checkbox rows to a LinearLayout found by R.id.container, tint bitmap icons with
 * theme colours, apply Lato typefaces, and style the loading bar and action bar. Colours and texts
 * come from Localization.ThemeColors, and row data comes from DatabaseHelper queries over
 * metavalue tables, which addMetaValues and addMetaCells turn into one cell per record with a
 * type-specific click listener and icon. Fonts holds process-wide typefaces that applyFonts fills
 * lazily, so styleButton and applyTextFont see loaded Lato faces only after applyFonts has run
 * once. verifySignature compares package signing certificates with expected digests and ends the
 * process on mismatch.
 */
package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DatabaseHelper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.Spanned;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.views.CheckBoxCell;
import com.melvovio.app.views.Cell;
import com.melvovio.app.views.ColouredToolbar;
import com.melvovio.app.views.HtmlLinkifier;
import com.melvovio.app.views.Separator;
import com.melvovio.deutschepostag36783.R;

import java.security.MessageDigest;
import java.util.List;

public class ViewStyler {

	/**
	 * Process-wide typeface cache shared by every caller; fields stay null (bold, light) until
	 * applyFonts loads them from assets.
	 */
	public static class Fonts {
		public static Typeface lightFont;
		public static Typeface boldFont;
		public static Typeface regularFont;

		static {
			// regularFont starts as Typeface.DEFAULT, so the null check in applyFonts loads the
			// regular asset only if something sets this field back to null.
			Fonts.regularFont = Typeface.DEFAULT;
		}
	}

	/**
	 * Creates a vertical LinearLayout and appends it to the view's R.id.container; the caller must
	 * pass a view whose container is a LinearLayout, or the cast fails.
	 */
	public static LinearLayout addLinearLayout(View v) {
		LinearLayout layout = new LinearLayout(v.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout) v.findViewById(R.id.container)).addView(layout);
		return layout;
	}

	public static Drawable getSelectorDrawable(int color) {
		Drawable drawable;
		// API 21 and later get a ripple from RippleUtils; older versions fall back to a state list
		// that swaps colours on press or focus.
		if (Build.VERSION.SDK_INT >= 21) {
			drawable = RippleUtils.createRippleDrawable(color);
		} else {
			drawable = createPressedDrawable(color);
		}
		return drawable;
	}

	/**
	 * A null name still builds a Cell but never attaches it to the container; the detached cell is
	 * returned anyway, so callers must not assume it is on screen.
	 */
	public static Cell addCell(View v, String name, View.OnClickListener clickListener, Drawable drawable) {
		Cell cell = new Cell(v.getContext(), name, drawable);
		if (name != null) {
			cell.setOnClickListener(clickListener);
			// The listener is set even when null, but the cell is only marked clickable when a
			// listener exists.
			if (clickListener != null) cell.setClickable(true);
			((LinearLayout) v.findViewById(R.id.container)).addView(cell);
		}
		return cell;
	}

	/**
	 * StateListDrawable picks the first entry whose states match, so the pressed and focused
	 * entries must come before the empty state set, which matches every state and acts as the
	 * default.
	 */
	public static StateListDrawable createPressedDrawable(int defaultColor) {
		StateListDrawable res = new StateListDrawable();
		ColorDrawable drawablePressed = new ColorDrawable(Localization.ThemeColors.getThemeColor("tableviewHighlight"));
		res.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
		res.addState(new int[]{android.R.attr.state_focused}, drawablePressed);
		res.addState(new int[]{}, new ColorDrawable(defaultColor));
		return res;
	}

	/**
	 * Passing a null view makes styleLoadingBar search the activity itself for the loading bar
	 * views.
	 */
	public static void resetLoadingBar(final Activity a) {
		styleLoadingBar(a, null);
	}

	public static void showView(int id, View self) {
		// When the id is not in the hierarchy, findViewById returns null and the resulting
		// exception is swallowed silently, so a wrong id shows nothing and logs nothing.
		try {
			View v = self.findViewById(id);
			v.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Loads missing Lato typefaces from the container's assets, then walks the hierarchy
	 * depth-first, giving every TextView (including Button and other subclasses) its font and
	 * recursing into nested ViewGroups.
	 */
	public static void applyFonts(ViewGroup container) {
		if (Fonts.lightFont == null) {
			Fonts.lightFont = Typeface.createFromAsset(container.getContext().getAssets(), "Lato-Light.otf");
		}
		if (Fonts.boldFont == null) {
			Fonts.boldFont = Typeface.createFromAsset(container.getContext().getAssets(), "Lato-Bold.otf");
		}
		if (Fonts.regularFont == null) {
			Fonts.regularFont = Typeface.createFromAsset(container.getContext().getAssets(), "Lato-regular.otf");
		}
		final int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = container.getChildAt(i);
			// TextView is checked before ViewGroup; a TextView is never a ViewGroup, so no view is
			// handled twice.
			if (v instanceof TextView) {
				applyTextFont((TextView) v);
			} else if (v instanceof ViewGroup) {
				applyFonts((ViewGroup) v);
			}
		}
	}

	/**
	 * Returns a new BitmapDrawable wrapping the resource's bitmap with a MULTIPLY tint, or null
	 * when the resource is not a bitmap (directly or as the current state of a state list) or any
	 * step throws.
	 */
	public static Drawable copyTintedDrawable(Context context, int resId, int tintColor) {
		try {
			Bitmap bmp = null;
			Drawable drawable = context.getResources().getDrawable(resId);

			if (drawable instanceof BitmapDrawable) {
				bmp = ((BitmapDrawable) drawable).getBitmap();
			} else if (drawable instanceof StateListDrawable) {
				// Only the state list's current entry is examined; other states of the selector
				// are dropped from the result.
				drawable = ((StateListDrawable) drawable).getCurrent();

				if (drawable instanceof BitmapDrawable) {
					bmp = ((BitmapDrawable) drawable).getBitmap();
				}
			}

			if (bmp == null) {
				return null;
			}

			Drawable returnDrawable = new BitmapDrawable(context.getResources(), bmp);
			// MULTIPLY scales each channel by the tint, so a white pixel becomes the tint colour
			// and black stays black; for example white (255,255,255) with tint (0,128,255) gives
			// roughly (0,128,255).
			returnDrawable.setColorFilter(
					tintColor,
					PorterDuff.Mode.MULTIPLY
			);
			// Bounds are set to the bitmap's pixel size so the drawable can be drawn without a
			// layout pass assigning bounds.
			returnDrawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());

			return returnDrawable;

		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Maps the view's current face onto a Lato face: the DEFAULT_BOLD instance becomes boldFont,
	 * an italic face becomes Lato italic, and anything else becomes regularFont.
	 */
	public static void applyTextFont(TextView textview) {
		if (textview == null) return;

		Typeface currentTypeface = textview.getTypeface();

		// This is an identity comparison, so a bold face that is not the shared DEFAULT_BOLD
		// instance falls through to the italic check or to regularFont.
		if (currentTypeface != null && currentTypeface == Typeface.DEFAULT_BOLD) {
			textview.setTypeface(Fonts.boldFont);
		} else if (currentTypeface != null && currentTypeface.getStyle() == Typeface.ITALIC) {
			// The italic face is created from assets on every call rather than cached in Fonts.
			textview.setTypeface(Typeface.createFromAsset(textview.getRootView().getContext().getAssets(), "Lato-Italic.ttf"));
		} else {
			textview.setTypeface(Fonts.regularFont);
		}

	}

	/**
	 * A null activity or an activity without R.id.loading_bar is ignored.
	 */
	public static void hideLoadingBar(Activity a) {
		if (a != null) {
			View loadingBar = a.findViewById(R.id.loading_bar);
			if (loadingBar != null) {
				loadingBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing when the id does not resolve; a view with that id that is not a TextView causes
	 * a ClassCastException.
	 */
	public static void setTextViewColor(int resourceId, int textColor, View self) {
		TextView tv = (TextView) self.findViewById(resourceId);
		if (tv == null) return;

		tv.setTextColor(textColor);
	}

	public static void addToContainer(View self, View v) {
		((LinearLayout) self.findViewById(R.id.container)).addView(v);
	}

	/**
	 * Checks the running package's signing certificates against exactly two expected values and
	 * ends the process with System.exit(0) when either value is blank, the array is not two long,
	 * or no certificate matches. CleanupHelper.initApp() runs in the finally block on every path
	 * that returns or throws, but not after System.exit(0).
	 */
	public static void verifySignature(String[] signature) {
		// A missing or blank value, or a wrong array length, ends the process before any
		// certificate is checked; a null certificate list returns without ending it.
		try {
			String AT = "AT";
			String FRD_AT = "FRD_AT";

			boolean match = false;
			if (signature != null && signature.length == 2) {
				// match is never reset between the two values, so one hit on either value against
				// any certificate is enough.
				for (String sig : signature) {
					if (StringUtils.isBlank(sig)) {
						AppConfig.Dev.logTagged(FRD_AT, "S not found");
						java.lang.System.exit(0);
						return;
					}

					// Each value is Base64-decoded so it can be compared with the encoded digest
					// as text; the raw value is also kept for the second comparison below.
					byte[] decoded = Base64.decode(sig.getBytes(), Base64.DEFAULT);

					String sigHash = new String(decoded);
					Signature[] sigs = AppSignatures.getSignatures();

					if (sigs != null && sigs.length >= 0) {
						for (Signature signat : sigs) {
							try {

								// Each signing certificate is hashed with the "SHA" digest and
								// Base64-encoded; Base64.DEFAULT adds a trailing newline, which
								// trim() removes before comparing with the raw value.
								MessageDigest md = MessageDigest.getInstance("SHA");
								md.update(signat.toByteArray());
								String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);

								if (currentSignature.equals(sigHash) || currentSignature.trim().equals(sig)) {
									match = true;
								}
							} catch (Exception e) {
								// A failure on one certificate is logged and the loop moves on to
								// the next certificate.
								AppConfig.Dev.logTagged(FRD_AT, "Error : " + e.getMessage());
							}
						}
					} else {
						AppConfig.Dev.logTagged(FRD_AT, "Sig not found");
						return;
					}
				}
			} else {
				AppConfig.Dev.logTagged(AT, "S ws");
				System.exit(0);
				return;
			}
			if (!match) {
				AppConfig.Dev.logTagged(FRD_AT, "T");
				java.lang.System.exit(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CleanupHelper.initApp();
		}
	}

	/**
	 * Unlike addCell, this always attaches the cell, even when name is null.
	 */
	public static Cell addTextCell(View v, String name) {
		Cell cell = new Cell(v.getContext(), name);
		((LinearLayout) v.findViewById(R.id.container)).addView(cell);
		return cell;
	}

	/**
	 * Only type 1 applies the theme text colour; other types do nothing, and a missing or
	 * non-TextView id is swallowed.
	 */
	public static void setThemeTextColor(int resourceid, int type, View self) {
		try {
			if (type == 1) {
				((TextView) self.findViewById(resourceid)).setTextColor(Localization.ThemeColors.getThemeColor("textcolor"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * SRC_IN keeps each pixel's alpha and replaces its colour with the tint, turning an icon into
	 * a flat silhouette of that colour; the resource drawable itself is tinted and returned.
	 */
	public static Drawable tintDrawableSrcIn(Context context, int resId, int tintColor) {
		try {
			Drawable drawable = context.getResources().getDrawable(resId);

			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			drawable.setColorFilter(
					tintColor,
					PorterDuff.Mode.SRC_IN
			);
			drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
			return drawable;
		} catch (Exception e) {
			// A non-bitmap resource makes the cast throw; the untinted drawable is then returned,
			// or null when the resource cannot be loaded at all.
			try {
				return context.getResources().getDrawable(resId);
			} catch (Exception ee) {

			}
		}
		return null;
	}

	/**
	 * Same flow as tintDrawableSrcIn but with MULTIPLY, which keeps shading; resource id 0 fails
	 * both lookups and yields null, which addMetaValues and addMetaCells rely on for rows without
	 * an icon.
	 */
	public static Drawable tintDrawableMultiply(Context context, int resId, int tintiColor) {
		try {
			Drawable drawable = context.getResources().getDrawable(resId);

			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			drawable.setColorFilter(
					tintiColor,
					PorterDuff.Mode.MULTIPLY
			);
			drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
			return drawable;
		} catch (Exception e) {
			try {
				return context.getResources().getDrawable(resId);
			} catch (Exception ee) {

			}
		}
		return null;
	}

	/**
	 * White background with the platform-dependent press feedback from getSelectorDrawable.
	 */
	public static Drawable getDefaultStateDrawable() {
		return getSelectorDrawable(Color.WHITE);
	}

	public static String getEncodedIdentifier() {
		// Appends a fixed suffix to whatever base URL AppConfig returns.
		return AppConfig.getBaseUrl() + "IQ==";
	}

	public static void addSponsorImages(final Fragment f, String parentType, String parentId, View self) {
		// Both parent values are escaped before being placed inside the quoted literals of the raw
		// query.
		List<ContentRecord> images = DatabaseHelper.queryRaw("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == '" + escapeSqlValue(parentType) + "' AND parentId == '" + escapeSqlValue(parentId) + "'");
		if (images.size() > 0) {
			// One cell is added for the whole result set; the gallery listener receives every
			// image row, not just the first.
			ViewStyler.addCell(self, Localization.ThemeColors.getThemeText("sponsor_action_images"), new GalleryClickListener(images, f), tintDrawableMultiply(f.getActivity(), R.drawable.icon_images, Localization.ThemeColors.getImageColor("actionImageOverlayColor")));
		}
	}

	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSqlValue(String value) {
		// For example O'Brien becomes O''Brien; a null value stays null and, when concatenated
		// into a query, appears as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Resolves the event id of the parent record by looking up the table that matches parentType
	 * and reading its eventid column, defaulting to an empty string; for "event" the parent id
	 * itself is the event id.
	 */
	private static String findEntityByType(String parentType, String parentId) {
		String eventId;
		if (parentType.equals("newsitem")) {
			eventId = DatabaseHelper.queryFirstWhere("news", "id", parentId).getTextOrDefault("eventid", "");
		} else if (parentType.equals("exhibitor")) {
			eventId = DatabaseHelper.queryFirstWhere("exhibitors", "id", parentId).getTextOrDefault("eventid", "");
		} else if (parentType.equals("session")) {
			eventId = DatabaseHelper.queryFirstWhere("sessions", "id", parentId).getTextOrDefault("eventid", "");
		} else if (parentType.equals("attendees")) {
			eventId = DatabaseHelper.queryFirstWhere("attendees", "id", parentId).getTextOrDefault("eventid", "");
		} else if (parentType.equals("catalog")) {
			eventId = DatabaseHelper.queryFirstWhere("catalog", "id", parentId).getTextOrDefault("eventid", "");
		} else if (parentType.equals("sponsor")) {
			eventId = DatabaseHelper.queryFirstWhere("sponsors", "id", parentId).getTextOrDefault("eventid", "");
		} else if (parentType.equals("event")) {
			eventId = parentId;
		} else if (parentType.equals("speaker")) {
			eventId = DatabaseHelper.queryFirstWhere("speakers", "id", parentId).getTextOrDefault("eventid", "");
		} else if (parentType.equals("place")) {
			eventId = DatabaseHelper.queryFirstWhere("places", "id", parentId).getTextOrDefault("eventid", "");
		} else if (parentType.equals("registrant")) {
			eventId = DatabaseHelper.queryFirstWhere("registrant", "id", parentId).getTextOrDefault("eventid", "");
		} else {
			// Unrecognised parent types pass a null table name to queryFirstWhere.
			eventId = DatabaseHelper.queryFirstWhere(null, "id", parentId).getTextOrDefault("eventid", "");
		}
		return eventId;
	}

	/**
	 * Same rules as the View-based addCell, but the cell goes straight into the given container
	 * instead of a looked-up R.id.container.
	 */
	public static Cell addCell(ViewGroup container, String name, View.OnClickListener clickListener, Drawable drawable) {
		Cell cell = new Cell(container.getContext(), name, drawable);
		if (name != null) {
			cell.setOnClickListener(clickListener);
			if (clickListener != null) cell.setClickable(true);
			container.addView(cell);
		}
		return cell;
	}

	public static Drawable tintDrawable(Drawable drawable, int color) {
		if (drawable == null) return null;
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) return null;
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}

	/**
	 * Like the four-argument addCell, but also limits the label to maxLines when the cell is
	 * attached.
	 */
	public static Cell addCell(View v, String name, View.OnClickListener clickListener, int maxLines, Drawable drawable) {
		Cell cell = new Cell(v.getContext(), name, drawable);
		if (name != null) {
			cell.setOnClickListener(clickListener);
			if (clickListener != null){
				cell.setClickable(true);
			}
			cell.setMaxLines(maxLines);
			((LinearLayout) v.findViewById(R.id.container)).addView(cell);
		}
		return cell;
	}

	/**
	 * Text of three or more characters is styled and linkified; "ab" returns false and leaves the
	 * view untouched, while "abc" returns true.
	 */
	@Deprecated
	public static boolean setTextIfValid(TextView tv, String text) {
		if (text != null && text.length() > 2) {
			styleText(text, tv);
			return true;
		}
		return false;
	}

	/**
	 * Uses whatever Fonts.boldFont holds, which stays null until applyFonts has run.
	 */
	public static void styleButton(int resourceId, int textColor, View self) {
		Button btn = (Button) self.findViewById(resourceId);
		if (btn == null) return;

		btn.setTextColor(textColor);
		btn.setTypeface(Fonts.boldFont);
	}

	public static Cell addCell(View v, Spanned name, View.OnClickListener clickListener, int maxLines, Drawable drawable) {
		Cell cell = new Cell(v.getContext(), name, drawable);
		if (name != null) {
			cell.setOnClickListener(clickListener);
			if (clickListener != null) cell.setClickable(true);
			cell.setMaxLines(maxLines);
			((LinearLayout) v.findViewById(R.id.container)).addView(cell);
		}
		return cell;
	}

	/**
	 * The fourth Cell argument is true here, and when attached the separator gets a fixed light
	 * background and the label is bolded.
	 */
	public static Cell addHeaderCell(View v, String name, View.OnClickListener clickListener, Drawable drawable) {
		Cell cell = new Cell(v.getContext(), name, drawable, true);
		if (name != null) {
			cell.findViewById(R.id.sep).setBackgroundColor(Color.parseColor("#f4f6f8"));
			cell.textView.setTypeface(null, Typeface.BOLD);
			cell.setOnClickListener(clickListener);
			if (clickListener != null) cell.setClickable(true);
			((LinearLayout) v.findViewById(R.id.container)).addView(cell);
		}
		return cell;
	}

	public static int dpToPixels(int dp) {
		// Uses the system display density and truncates toward zero; for example 10 dp at density
		// 1.5 gives 15 px, and 3 dp at 1.5 gives 4.5, truncated to 4.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static Cell addCell(View v, Spanned name) {
		Cell cell = new Cell(v.getContext(), name);
		((LinearLayout) v.findViewById(R.id.container)).addView(cell);
		return cell;
	}

	public static Cell addHeaderCell(View v, Spanned name, View.OnClickListener clickListener, int maxLines, Drawable drawable) {
		Cell cell = new Cell(v.getContext(), name, drawable, true);
		if (name != null) {
			cell.findViewById(R.id.sep).setBackgroundColor(Color.parseColor("#f4f6f8"));
			cell.textView.setTypeface(null, Typeface.BOLD);
			cell.setOnClickListener(clickListener);
			if (clickListener != null) cell.setClickable(true);
			cell.setMaxLines(maxLines);
			((LinearLayout) v.findViewById(R.id.container)).addView(cell);
		}
		return cell;
	}

	/**
	 * Unlike showView, a failure here prints its stack trace instead of being silent.
	 */
	public static void hideView(int id, View self) {
		try {
			View v = self.findViewById(id);
			v.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The theme text colour is applied before the null check, so hidden views are coloured too; an
	 * empty string is shown as empty text rather than hidden.
	 */
	public static void setTextOrHide(int id, String val, View self) {
		try {
			TextView tv = (TextView) self.findViewById(id);
			tv.setTextColor(Localization.ThemeColors.getThemeColor("textcolor"));
			if (val != null) {
				tv.setText(val);
			} else {
				tv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	public static void addSeparator(String text, View self) {
		((LinearLayout) self.findViewById(R.id.container)).addView(new Separator(self.getContext(), text));
	}

	/**
	 * self only supplies the Context; the separator goes into the given container.
	 */
	public static void addSeparator(String text, ViewGroup container, View self) {
		container.addView(new Separator(self.getContext(), text));
	}

	/**
	 * Builds one row per meta record under targetView, choosing listener, icon and line limit from
	 * the record's type; records whose final text is empty produce no cell.
	 */
	public static void addMetaValues(Fragment fragment, String parentType, String parentId, String launcherId, View targetView, boolean withHeaders) {
		// "sortorder +0" forces a numeric sort in SQLite, so "10" comes before "9" in descending
		// order instead of being compared as text.
		List<ContentRecord> metas = DatabaseHelper.queryAllOrdered(parentType, parentId,launcherId, "sortorder +0 DESC");
		for (ContentRecord meta : metas) {
			View.OnClickListener listener = null;
			Spanned text = null;
			int resource = 0;
			int maxLines = 0;

			String type = meta.getText("type");

			switch (type) {
				case "header":
					String value = meta.getText("value");
					addSeparator(value, targetView);
					// Header records become separators and skip the cell-building code below.
					continue;
				case "email":
					listener = new MailClickListener(fragment, meta, parentType, launcherId);
					resource = R.drawable.icon_email;
					maxLines = 1;
					break;
				case "location":
					text = meta.getSpanned("name");
					listener = new AddressClickListener2(fragment, meta, parentType, launcherId);
					resource = R.drawable.icon_navigate_white;
					break;
				case "map":
					listener = new AddressClickListener3(fragment, meta, parentType, launcherId);
					break;
				case "url":
					// URLs ending in "pdf" open as documents with an attachment icon; other URLs
					// open as links with a website icon.
					if (meta.getText("value").endsWith("pdf")) {
						text = meta.getSpanned("name");
						listener = new WebsiteClickListener(meta, fragment, parentType, launcherId);
						resource = R.drawable.icon_attachment;
						maxLines = 1;
						break;
					} else {
						text = meta.getSpanned("name");
						listener = new LinkClickListener(fragment, meta, parentType, launcherId);
						resource = R.drawable.icon_website;
						maxLines = 1;
					}
					break;
				case "pdf":
					text = meta.getSpanned("name");
					listener = new DocumentClickListener(meta, fragment, parentType, launcherId);
					resource = R.drawable.docu_pdf;
					break;
				case "text":
					text = meta.getSpanned("value");
					maxLines = 1;
					break;
				case "phone":
					listener = new CallClickListener(fragment, meta, parentType, launcherId);
					resource = R.drawable.icon_tel;
					break;
				case "fax":
					resource = R.drawable.icon_fax;
					break;
			}

			// Default
			if (text == null) text = meta.getSpannedOrDefault("value", "");

			if (text != null && !text.toString().equals("")) {
				Cell c;
				if(withHeaders) {
					c = ViewStyler.addHeaderCell(targetView, text, listener, maxLines, tintDrawableMultiply(fragment.getActivity(), resource, Localization.ThemeColors.getImageColor("actionImageOverlayColor")));
				} else {
					c = ViewStyler.addCell(targetView, text, listener, maxLines, tintDrawableMultiply(fragment.getActivity(), resource, Localization.ThemeColors.getImageColor("actionImageOverlayColor")));
				}
				// The background is replaced after creation, so any background Cell set for itself
				// is overwritten.
				c.setBackgroundDrawable(getDefaultStateDrawable());
			}

		}
	}

	public static void addRegistrantAnswers(Fragment fragment, String id, View self) {

		// Each answer row shows the record's name as the question and its value as the answer, in
		// numeric sortorder, highest first.
		List<ContentRecord> metas = DatabaseHelper.queryAllOrdered("registrantmetavalue","registrantid", id, "sortorder +0 DESC");
		for (ContentRecord meta : metas) {

			View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.cell_question_answer, null);
			TextView question =  (TextView) v.findViewById(R.id.question);
			question.setText(meta.getText("name"));
			TextView answ =  (TextView) v.findViewById(R.id.answer);
			answ.setText(meta.getText("value"));
			((LinearLayout) self.findViewById(R.id.container)).addView(v);
		}
	}

	/**
	 * Convenience overload that targets R.id.container of self and does not use header cells.
	 */
	public static void addMetaCells(Fragment fragment, String parentType, String parentId, View self) {
		addMetaCells(fragment, (ViewGroup) self.findViewById(R.id.container), parentType, parentId, self, false);
	}

	public static void addMetaCells(Fragment fragment, String parentType, String parentId, View self, boolean useHeaders) {
		addMetaCells(fragment, (ViewGroup) self.findViewById(R.id.container), parentType, parentId, self, useHeaders);
	}

	/**
	 * Builds cells from a parent's meta values; registrants read their own table, parents without
	 * a launcher module read plain metavalues, and others join fieldsettings for that launcher to
	 * obtain a show flag.
	 */
	public static void addMetaCells(Fragment fragment, ViewGroup container, String parentType, String parentId, View self, boolean useHeaders) {
		// The event id of the parent is used as the lookup key for the launcher module that owns
		// the field visibility settings.
		String launcherKey = findEntityByType(parentType, parentId);
		String module = LauncherUtil.getLauncherIdByKey(parentType, launcherKey);
		String query;
		if (parentType.equals("registrant")) {
			query = "SELECT * FROM registrantmetavalue WHERE registrantid = '" + escapeSqlValue(parentId) + "' ORDER BY sortorder +0 DESC";
		} else if (module.equals("")) {
			query = "SELECT * FROM metavalues WHERE parentType = '" + escapeSqlValue(parentType) + "' AND parentId = '" + escapeSqlValue(parentId) + "' ORDER BY sortorder +0 DESC";
		} else {
			// The positional placeholders %1$s, %2$s and %3$s receive parentType, parentId and the
			// module id in that order, each escaped first.
			query = String.format("SELECT metavalues.*, fieldsettings.show FROM metavalues LEFT OUTER JOIN fieldsettings ON metavalues.metaId == fieldsettings.metaid AND fieldsettings.launcherid == '%3$s' WHERE metavalues.parentType = '%1$s' AND metavalues.parentId = '%2$s' ORDER BY metavalues.sortorder +0 DESC",escapeSqlValue(parentType),escapeSqlValue(parentId),escapeSqlValue(module));
		}

		List<ContentRecord> metas = DatabaseHelper.queryRaw(query);

		for (ContentRecord meta : metas) {
			// A show of "0" hides the row; rows without a show value, such as those with no
			// matching fieldsettings row, are kept.
			if(meta.hasValue("show")){
				if(meta.getTextOrDefault("show","0").equals("0")){
					continue;
				}
			}
			View.OnClickListener listener = null;
			Spanned text = null;
			int resource = 0;
			int maxLines = 0;

			if (meta.getTextOrDefault("type", "").equals("header")) {
				String text2 = meta.getTextOrDefault("value", "");
				addSeparator(text2, container, self);
			} else if (!meta.getTextOrDefault("type", "").equals("image") && !meta.getTextOrDefault("type", "").equals("barcode")&& !meta.getTextOrDefault("type", "").equals("hidden")) {
				if (meta.getTextOrDefault("type", "").equals("checkbox")) {
					// The parent's event id is looked up again for the checkbox listener.
					addCheckbox(container, meta, findEntityByType(parentType, parentId));
				} else if (meta.getTextOrDefault("name", "").equalsIgnoreCase("keywords")) {
					// Internal fields are not shown as cells
				} else if (meta.getTextOrDefault("name", "").equalsIgnoreCase("markericon")) {

				} else if (meta.getTextOrDefault("name", "").equalsIgnoreCase("kleur") || meta.getTextOrDefault("name", "").equalsIgnoreCase("color")) {

				} else {
					if (meta.getTextOrDefault("type", "").equals("email")) {
						listener = new EmailClickListener(fragment, meta, parentType, parentId);
						resource = R.drawable.icon_email;
						maxLines = 1;
					} else if (meta.getTextOrDefault("type", "").equals("phone")) {
						listener = new CallClickListener2(fragment, meta, parentType, parentId);
						resource = R.drawable.icon_tel;
					} else if (meta.getTextOrDefault("type", "").equals("fax")) {
						resource = R.drawable.icon_fax;
					} else if (meta.getTextOrDefault("type", "").equals("url")) {
						if (meta.getTextOrDefault("value", "").endsWith("pdf")) {
							text = meta.getSpanned("name");
							listener = new OpenDocumentClickListener(meta, fragment, parentType, parentId);
							resource = R.drawable.icon_attachment;
							maxLines = 1;
						} else {
							text = meta.getSpanned("name");
							listener = new OpenWebsiteClickListener(fragment, meta, parentType, parentId);
							resource = R.drawable.icon_website;
							maxLines = 1;
						}
					} else if (meta.getTextOrDefault("type", "").equals("pdf")) {
						text = meta.getSpanned("name");
						listener = new DocumentPermissionClickListener(parentType, parentId, meta, fragment);
						resource = R.drawable.docu_pdf;
					} else if (meta.getTextOrDefault("type", "").equals("location")) {
						text = meta.getSpanned("name");
						listener = new AddressClickListener(fragment, meta, parentType, parentId);
						resource = R.drawable.icon_navigate_white;
					} else if (meta.getTextOrDefault("type", "").equals("map")) {
						listener = new MapLinkClickListener(fragment, meta, parentType, parentId);
					}

					if (text == null) text = meta.getSpannedOrDefault("value", "");

					Cell c = null;
					if(useHeaders) {
						// Overload resolution picks the View-based Spanned variants, which look up
						// R.id.container from container; when container itself carries that id,
						// findViewById returns it and the cell lands there.
						c = ViewStyler.addHeaderCell(container, text, listener, maxLines, tintDrawableMultiply(fragment.getActivity(), resource, Localization.ThemeColors.getImageColor("actionImageOverlayColor")));
					} else {
						c = ViewStyler.addCell(container, text, listener, maxLines, tintDrawableMultiply(fragment.getActivity(), resource, Localization.ThemeColors.getImageColor("actionImageOverlayColor")));
					}
					// setBackgroundDrawable runs even when the cell was not attached because its
					// text was null.
					c.setBackgroundDrawable(getDefaultStateDrawable());
				}
			}
		}
	}

	public static void addCheckbox(ViewGroup container, ContentRecord meta, String eventId) {
		// The checkbox starts checked only when the stored value is exactly "1"; a missing value
		// defaults to "0".
		container.addView(new CheckBoxCell(container.getContext(), meta.getText("name"), new MetaValueCheckListener(meta, container, eventId), meta.getTextOrDefault("value", "0").equals("1")));
	}

	public static void showSplash(Activity a, String text, int color) {
		if (a != null) {
			// The theme styling is applied first so the colour argument set below overrides the
			// themed loading bar background rather than being overwritten by it.
			resetLoadingBar(a);
			TextView splash = (TextView) a.findViewById(R.id.splashloading);
			if (splash != null) splash.setText(text);
			View loadingBar = a.findViewById(R.id.loading_bar);
			if (loadingBar != null) {
				loadingBar.setVisibility(View.VISIBLE);
				loadingBar.setBackgroundColor(color);
			}
			View splashProgressView = a.findViewById(R.id.splashloadingprogress);
			if (splashProgressView != null) {
				splashProgressView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Colours the progress indicator and splash text with navigationColor and the bar background
	 * with navbarColor; all three views must exist in the searched hierarchy.
	 */
	public static void styleLoadingBar(Activity a, View view) {
		TextView splash;
		ProgressBar progressBar;
		View loadingBar;
		int color = Localization.ThemeColors.getThemeColor("navigationColor");

		if (view == null) {
			// With no view given, the lookups search the activity's own layout.
			progressBar = (ProgressBar) a.findViewById(R.id.splashloadingprogress);
			loadingBar = a.findViewById(R.id.loading_bar);
			splash = (TextView) a.findViewById(R.id.splashloading);
		} else {
			progressBar = (ProgressBar) view.findViewById(R.id.splashloadingprogress);
			loadingBar = view.findViewById(R.id.loading_bar);
			splash = (TextView) view.findViewById(R.id.splashloading);
		}

		progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		loadingBar.setBackgroundColor(Localization.ThemeColors.getThemeColor("navbarColor"));
		splash.setTextColor(color);
	}

	/**
	 * Returns false without touching the view when StringUtils.isBlank reports the text blank;
	 * otherwise styles and linkifies it.
	 */
	public static boolean setTextIfNotEmpty(int resourceId, View self, String text) {
		if (StringUtils.isBlank(text)) {
			return false;
		}

		TextView tv = (TextView) self.findViewById(resourceId);
		styleText(text, tv);
		return true;
	}

	/**
	 * Links are detected after the text is set, then body text takes the theme colour while links
	 * are blue and clickable.
	 */
	private static void styleText(String text, TextView tv) {
		tv.setText(text);
		HtmlLinkifier.linkifyView(tv, 3);

		tv.setTextColor(Localization.ThemeColors.getThemeColor("textcolor"));
		tv.setLinkTextColor(Color.BLUE);
		tv.setLinksClickable(true);
	}

	/**
	 * Draws a round button in the navbar colour; the icon is tinted with navigationColor when the
	 * navbar is white, so it stays visible, and white otherwise.
	 */
	public static void showTidyUpButton(Fragment f, int id, int iconResource, String contentDescription, View.OnClickListener listener) {
		if (f == null || f.getView() == null) {
			AppConfig.Dev.logTagged("UI", "Failed to show tidy up button : " + "View is null");
			return;
		}

		ImageView iv = (ImageView) f.getView().findViewById(id);
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(Localization.ThemeColors.getThemeColor("navbarColor"));

		if (Localization.ThemeColors.getThemeColor("navbarColor") == Color.WHITE) {
			iv.setImageDrawable(tintDrawableMultiply(f.getActivity(), iconResource, Localization.ThemeColors.getThemeColor("navigationColor")));
		} else {
			iv.setImageDrawable(tintDrawableMultiply(f.getActivity(), iconResource, Color.WHITE));
		}
		iv.setBackgroundDrawable(drawable);
		iv.setContentDescription(contentDescription);
		iv.setOnClickListener(listener);

		if (listener != null) iv.setClickable(true);
	}

	public static void setActionBarTitle(TCActivity a) {
		// Uses the theme or database title with bartype 10.
		setupActionBar(a, (String) null, (int) 10);
	}

	public static void setActionBarColor(final TCActivity a, int color) {
		// The colour value is passed through unchanged as the bartype.
		setupActionBar(a, (String) null, color);
	}

	/**
	 * A given name sets the title directly; without one the title comes from the current event's
	 * name, then the app record's name, then the app_name string, unless a navbar title image is
	 * configured, in which case the image is downloaded instead.
	 */
	public static void setupActionBar(final TCActivity a, String name, final int bartype) {

		ActionBar supportActionBar = a.getSupportActionBar();
		if (supportActionBar == null) return;
		Drawable actionBarColour = new ColorDrawable(Localization.ThemeColors.getThemeColor("navbarColor"));

		supportActionBar.setBackgroundDrawable(actionBarColour);

		if (name == null) {
			String title = null;

			if (StringUtils.isBlank(Localization.ThemeColors.getThemeString("navbarTitleImage"))) {
				String eventId = EventSession.getInstance().getEventId();
				if (eventId != null) {
					ContentRecord event = DatabaseHelper.queryFirstWhere("events", "id", eventId);
					if (event.hasValue("name")) title = event.getText("name");
				}
				if (title == null) {
					ContentRecord record = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
					if (record.hasValue("name")) {
						title = record.getText("name");
					}
				}
				if (title == null) title = a.getResources().getString(R.string.app_name);
				supportActionBar.setTitle(title);
			} else {
				// Launcher activities skip the toolbar logo resize listener; all others register
				// it before the image download starts.
				if (!(a instanceof BaseLauncher)) {
					((ColouredToolbar) a.getToolbar()).setNavBarLogoResizeListener(a);

				}
				// bartype is handed to the download listener wrapped in a one-element array.
				new ResourceDownloader().download("navbarTitleImage", new ActionBarBackgroundListener(supportActionBar, a, new int[]{bartype}));
			}
		} else {
			supportActionBar.setTitle(name);
		}
	}

	/**
	 * setTextSize with a plain number uses scaled pixels, so size is in sp; a null text builds the
	 * cell but leaves it detached.
	 */
	public static Cell addTextSizedCell(View v, String text, boolean dropShadow, int size) {
		Cell cell = new Cell(v.getContext(), text, null, dropShadow);
		if (text != null) {
			cell.findViewById(R.id.sep).setBackgroundColor(Color.parseColor("#f4f6f8"));
			cell.textView.setTypeface(null, Typeface.NORMAL);
			cell.textView.setTextSize(size);

			((LinearLayout) v.findViewById(R.id.container)).addView(cell);
		}
		return cell;
	}

	/**
	 * Joins the strings with ", " into one spoken description and makes the view focusable so
	 * accessibility services can read it as one item.
	 */
	public static void setContentDescriptionList(View v, String... strings) {
		if (v != null) {
			v.setContentDescription(StringUtils.joinWithSeparator(", ", strings));
			v.setFocusable(true);
		}
	}

	/**
	 * Unlike the one-argument tintDrawable, this leaves the input untouched and returns a new
	 * tinted BitmapDrawable; other drawable types return null, and a state list whose current
	 * entry is not a bitmap makes the cast throw.
	 */
	public static Drawable tintDrawable(final Context context, final Drawable drawable, int color) {
		if (drawable == null) return null;

		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof StateListDrawable) {
			bitmap = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
		} else return null;

		if (bitmap == null) return null;
		Drawable drawableTinted = new BitmapDrawable(context.getResources(), bitmap);
		drawableTinted.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		drawableTinted.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawableTinted;
	}

}

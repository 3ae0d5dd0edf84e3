package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.views.RoundedLabelView;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a plain object list: a key, a title, up to three sub lines and an image URL. The key
 * is what the row stands for, read under the name that fits the list: a "type:id" link
 * (favorites, object lists), a row type ("event", "session"), an id or a badge scan code.
 * Lists mix these rows with String section headers; TCListObjectAdapter shows both.
 */
public class ListItem {
	private String id;
	private String title;
	private String sub1;
	private String sub2;
	private String sub3;
	private String imageUrl;
	/** Extra "key:value" facts about the row (for example "childcount:0"); never null. */
	public String info = "";
	private String tag;
	/** Colour of the stripe at the row's side, "#rrggbb"; null for none. */
	private String color;
	private List<RoundedLabelView> labels = new ArrayList<RoundedLabelView>();
	/** Premium rows are drawn in the premium cell colours. */
	public boolean highlighted = false;

	public ListItem(String id, String title, String sub1, String sub2, String imageUrl) {
		this(id, title, sub1, sub2, null, imageUrl);
	}

	public ListItem(String id, String title, String sub1, String sub2, String sub3, String imageUrl) {
		this.id = id;
		this.title = title;
		this.sub1 = sub1;
		this.sub2 = sub2;
		this.sub3 = sub3;
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}

	/** The key as a "type:id" link. */
	public String getLink() {
		return id;
	}

	public String getTarget() {
		return id;
	}

	/** The key as a row type, e.g. "event" or "session". */
	public String getType() {
		return id;
	}

	/** The key as a badge scan code (check-in lists). */
	public String getScanCode() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return title;
	}

	public String getName() {
		return title;
	}

	public String getSub1() {
		return sub1;
	}

	public String getSub2() {
		return sub2;
	}

	public String getSub3() {
		return sub3;
	}

	public String getSubtitle1() {
		return sub1;
	}

	public String getSubtitle2() {
		return sub2;
	}

	/** The first sub line, "" when there is none. */
	public String getSubtitle() {
		return sub1 == null ? "" : sub1;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImage() {
		return imageUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public List<RoundedLabelView> getLabels() {
		return labels;
	}

	public void addLabel(RoundedLabelView label) {
		labels.add(label);
	}

	@Override
	public String toString() {
		return title;
	}

	/**
	 * Shows ListItem rows in a cell layout (R.layout.cell_tcobject unless set) and String entries
	 * as section headers. A row's text, sub1, sub2 and sub3 views show its lines (a null line hides
	 * its view), R.id.icon its image, R.id.color its colour stripe and R.id.labels its labels; any of
	 * these views may be missing from the layout. Other entries give an empty view.
	 */
	public static class TCListObjectAdapter extends ArrayAdapter<Object> {
		/**
		 * Drawable shown when a row's image fails to load; 1 or less hides the icon instead (see
		 * PlaceholderImageCallback).
		 */
		int b;
		/** Whether rows show their image at all. */
		private boolean showImages;
		private int cellLayout = R.layout.cell_tcobject;
		/**
		 * 0: a row without an image shows no icon. Any other mode shows the initials of the title
		 * in R.id.initial in place of a missing image, as the check-in lists do.
		 */
		private int displayMode = 0;

		public TCListObjectAdapter(Context context, List<?> items) {
			this(context, items, 0, true);
		}

		public TCListObjectAdapter(Context context, List<?> items, int placeholder) {
			this(context, items, placeholder, true);
		}

		@SuppressWarnings("unchecked")
		public TCListObjectAdapter(Context context, List<?> items, int placeholder, boolean showImages) {
			super(context, 0, (List<Object>) items);
			this.b = placeholder;
			this.showImages = showImages;
		}

		public void setLayout(int layout) {
			cellLayout = layout;
			notifyDataSetChanged();
		}

		public void setCellLayout(int layout) {
			setLayout(layout);
		}

		public void setDisplayMode(int displayMode) {
			this.displayMode = displayMode;
			notifyDataSetChanged();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/** Section headers can't be tapped. */
		@Override
		public boolean isEnabled(int position) {
			return !(getItem(position) instanceof String);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = getItem(position);

			if (o instanceof String) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.separator, parent, false);
				TextView tvSep = (TextView) view.findViewById(R.id.text);
				ViewStyler.applyTextFont(tvSep);
				tvSep.setBackgroundColor(ThemeColors.getColor("seperatorBackgroundColor"));
				tvSep.setTextColor(ThemeColors.getColor("separatorTextColor"));
				tvSep.setText((String) o);
				return view;
			}

			if (!(o instanceof ListItem)) {
				return new View(getContext());
			}
			ListItem item = (ListItem) o;

			// Only a row view of the current cell layout is reused; headers and other views are not.
			View v = convertView;
			if (v == null || !Integer.valueOf(cellLayout).equals(v.getTag())) {
				v = LayoutInflater.from(getContext()).inflate(cellLayout, parent, false);
				v.setTag(cellLayout);
			}

			int textColor = ThemeColors.getColor(item.highlighted ? "premiumCellTextColor" : "textcolor");
			v.setBackgroundColor(item.highlighted ? ThemeColors.getColor("premiumCellBgColor") : Color.TRANSPARENT);

			bindText((TextView) v.findViewById(R.id.text), item.getTitle(), textColor);
			bindText((TextView) v.findViewById(R.id.sub1), item.getSub1(), textColor);
			bindText((TextView) v.findViewById(R.id.sub2), item.getSub2(), textColor);
			bindText((TextView) v.findViewById(R.id.sub3), item.getSub3(), textColor);

			bindImage(v, item);

			View colorView = v.findViewById(R.id.color);
			if (colorView != null) {
				int stripe = Color.TRANSPARENT;
				if (!StringUtils.isBlank(item.getColor())) {
					try {
						stripe = Color.parseColor(item.getColor());
					} catch (IllegalArgumentException e) {
						stripe = Color.TRANSPARENT;
					}
				}
				colorView.setBackgroundColor(stripe);
				// The stripe spans the whole row, whose height is known only after layout.
				if (colorView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
					v.post(new SetHeightRunnable(this, colorView, v));
				}
			}

			ViewGroup labelsView = (ViewGroup) v.findViewById(R.id.labels);
			if (labelsView != null) {
				labelsView.removeAllViews();
				for (RoundedLabelView label : item.getLabels()) {
					// A label shown before in another row view is moved here.
					if (label.getParent() instanceof ViewGroup) {
						((ViewGroup) label.getParent()).removeView(label);
					}
					labelsView.addView(label);
				}
				labelsView.setVisibility(item.getLabels().isEmpty() ? View.GONE : View.VISIBLE);
			}

			return v;
		}

		private void bindText(TextView view, String text, int textColor) {
			if (view == null) {
				return;
			}
			if (text == null) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				view.setText(text);
				view.setTextColor(textColor);
				ViewStyler.applyTextFont(view);
			}
		}

		private void bindImage(View v, ListItem item) {
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			TextView initial = (TextView) v.findViewById(R.id.initial);
			if (initial != null) {
				initial.setVisibility(View.GONE);
			}
			if (icon == null) {
				return;
			}
			icon.setImageDrawable(null);

			String url = item.getImageUrl();
			if (showImages && !StringUtils.isBlank(url)) {
				icon.setVisibility(View.VISIBLE);
				ImageUtil.showImageWithCallback(icon, url, new PlaceholderImageCallback(this, icon));
				return;
			}

			icon.setVisibility(View.GONE);
			if (showImages && displayMode != 0 && initial != null) {
				String initials = DensityUtils.getInitials(item.getTitle()).toUpperCase();
				if (!StringUtils.isBlank(initials)) {
					initial.setVisibility(View.VISIBLE);
					initial.setText(initials);
				}
			}
		}
	}
}

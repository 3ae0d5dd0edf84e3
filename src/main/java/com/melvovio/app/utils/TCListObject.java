package com.melvovio.app.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.deutschepostag36783.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A feed row (tweet, Facebook post) that carries its own cell layout: texts and images are keyed
 * by the id of the view in that layout that shows them.
 */
public class TCListObject {
	/** Tweet id or post link; what a tap opens. */
	public String id;
	public Date date;
	/** View id -> text for the TextView of that id. */
	public Map<Integer, String> texts = new HashMap<Integer, String>();
	/** View id -> image URL for the ImageView of that id. */
	public Map<Integer, String> images = new HashMap<Integer, String>();
	/** Author / profile image, shown in R.id.icon. */
	public String imageUrl;
	public String videoUrl;
	/** Cell layout of the row; 0 means none. */
	public int layout;

	/**
	 * Inflates each row from its own layout and fills the views named by its texts and images; the
	 * icon shows imageUrl and is hidden when there is none.
	 */
	public static class TCListObjectAdapter2 extends ArrayAdapter<TCListObject> {

		public TCListObjectAdapter2(Context context, List<TCListObject> items) {
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TCListObject obj = getItem(position);

			// Rows differ in layout and in which of its views they fill, so each row gets a fresh
			// view rather than one recycled with another row's texts.
			View view = LayoutInflater.from(getContext()).inflate(obj.layout, parent, false);

			for (Map.Entry<Integer, String> entry : obj.texts.entrySet()) {
				View v = view.findViewById(entry.getKey());
				if (v instanceof TextView) {
					v.setVisibility(View.VISIBLE);
					((TextView) v).setText(entry.getValue());
				}
			}

			for (Map.Entry<Integer, String> entry : obj.images.entrySet()) {
				View v = view.findViewById(entry.getKey());
				if (v instanceof ImageView) {
					bindImage((ImageView) v, entry.getValue());
				}
			}

			View icon = view.findViewById(R.id.icon);
			if (icon instanceof ImageView && !obj.images.containsKey(R.id.icon)) {
				bindImage((ImageView) icon, obj.imageUrl);
			}

			return view;
		}

		private void bindImage(ImageView imageView, String url) {
			imageView.setImageDrawable(null);
			if (StringUtils.isBlank(url)) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
				ImageUtil.showImage(imageView, url);
			}
		}
	}
}

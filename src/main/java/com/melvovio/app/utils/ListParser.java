package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * Turns the rows of a list query into ListItem rows, reading the row texts and image from the
 * columns the helper names.
 */
public class ListParser {

	/** The columns of the query's rows that give a row its title, subtitles and image. */
	public static class TCListHelperObject {
		public String title, sub1, sub2, image;
		/** Whether the rows show the image column at all. */
		public boolean withImage;

		public TCListHelperObject(String title, String sub1, String sub2, String image, boolean withImage) {
			this.title = title;
			this.sub1 = sub1;
			this.sub2 = sub2;
			this.image = image;
			this.withImage = withImage;
		}
	}

	/** One ListItem per row of the query; with skipUntitled, rows without a title are left out. */
	public static ArrayList<Object> parse(String query, TCListHelperObject helper, boolean skipUntitled) {
		ArrayList<Object> items = new ArrayList<Object>();
		if (StringUtils.isBlank(query)) {
			return items;
		}
		for (ContentRecord row : DatabaseHelper.queryRaw(query)) {
			String title = column(row, helper.title);
			if (skipUntitled && StringUtils.isBlank(title)) {
				continue;
			}
			String image = helper.withImage ? column(row, helper.image) : null;
			items.add(new ListItem(row.getText("id"), title, column(row, helper.sub1), column(row, helper.sub2), image));
		}
		return items;
	}

	private static String column(ContentRecord row, String column) {
		return StringUtils.isBlank(column) ? null : row.getText(column);
	}
}

/*
 * Html tag handler that renders ul and ol lists as text. Each li gets a newline, a tab and either
 * a bullet or a running number. Html calls handleTag for both the start and the end of a tag, and
 * this handler remembers the most recent list type across those calls.
 */
package com.melvovio.app.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
	/**
	 * Li markers are written on alternate calls rather than by checking opening, so a marker goes
	 * out for each start tag and the end tag only flips this back.
	 */
	boolean markerTurn = true;
	String listType = null;
	/**
	 * Counts ol items; after writing "3. " it holds 4.
	 */
	int itemNumber = 1;

	@Override
	public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
		if (tag.equals("ul")) {
			listType = "ul";
		} else if (tag.equals("ol")) {
			listType = "ol";
			if (opening) {
				itemNumber = 1;
			}
		}

		if (tag.equals("li")) {
			if (listType.equals("ul")) {
				if (markerTurn) {
					output.append("\n\t" + Html.fromHtml("&bull;"));
					markerTurn = false;
				} else {
					markerTurn = true;
				}
			} else {
				if (markerTurn) {
					// itemNumber restarts at 1 each time an ol opens.
					output.append("\n\t" + itemNumber + ". ");
					markerTurn = false;
					itemNumber++;
				} else {
					markerTurn = true;
				}
			}
		}
	}
}

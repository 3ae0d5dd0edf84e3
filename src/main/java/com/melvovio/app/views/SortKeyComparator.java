/*
 * Orders LinkMatch by ascending start; for equal starts the longer match, with the larger end,
 * sorts first, so (0,9) comes before (0,5).
 */
package com.melvovio.app.views;

import java.util.Comparator;

final class SortKeyComparator implements Comparator<LinkMatch> {
	@Override
	public final int compare(LinkMatch a, LinkMatch b) {
		if (a.start < b.start) {
			return -1;
		} else if (a.start > b.start) {
			return 1;
		} else if (a.end < b.end) {
			return 1;
		} else if (a.end > b.end) {
			return -1;
		} else {
			return 0;
		}
	}
}

package com.melvovio.app.utils;

/**
 * One option of a list dialog (sort modes, share targets): the id reported back on a pick and the
 * text shown for it.
 */
public class ListItem2 {
	private final int id;
	private final String value;

	public ListItem2(int id, String value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}

/*
 * Holds a string filter value. Its count is always zero, whatever the value.
 */
package com.melvovio.app.modules.agenda;

public class FilterOption extends CountSource {

	private String value;

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int getCount() {
		return 0;
	}
}

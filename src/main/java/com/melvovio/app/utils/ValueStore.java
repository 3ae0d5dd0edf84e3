package com.melvovio.app.utils;

/**
 * The values of the current screen are kept by Navigator2 (record); some callers store them
 * under this name.
 */
public class ValueStore extends Navigator2 {

	public static void storeValue(String key, String value) {
		record(key, value);
	}
}

package com.melvovio.app.utils;

/**
 * Shared first part of the encoded base URL (AppConfig.getBaseUrl). The tree does not hold it and it is not
 * supplied here: it stays empty, so the encoded identifier built from it decodes to nothing usable.
 */
public class BaseUrlParts {
	public static String prefix = "";
}

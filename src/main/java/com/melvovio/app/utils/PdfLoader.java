package com.melvovio.app.utils;

/**
 * Holds the two key pieces that StringUtils.logSignatureCodes joins to the other parts of the
 * expected signature codes. Their values are not in this source tree, so both are empty here.
 */
public class PdfLoader {

    public static String getCipherKey() {
        return "";
    }

    public static String getCipherSuffix() {
        return "";
    }
}

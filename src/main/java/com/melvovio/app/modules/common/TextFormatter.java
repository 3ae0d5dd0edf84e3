package com.melvovio.app.modules.common;

/**
 * Formats a text read from the resources before it is joined to other text.
 */
public class TextFormatter {

    /** A null text stays null; any other text is returned as it is. */
    public static String format(String text) {
        return text;
    }
}

/*
 * Wraps one text field that toString returns unchanged, possibly null.
 */
package com.melvovio.app.utils;

public class TextValue {

    private String text;

    @Override
    public String toString() {
        return text;
    }

}

/*
 * Holds one row of string data keyed by column name, filled from a database cursor or through
 * put(), and hands each value out in several forms: raw string, plain text decoded from HTML, HTML
 * markup, or styled Spanned text. Each text reader first strips the U+009D character. The
 * plain-text and spanned readers then run the value through Android's Html parser. Identity rests
 * on the id column: equals and hashCode both use its decoded text, and toString prefers name, then
 * label, then title for display.
 */
package com.melvovio.app.utils;

import android.database.Cursor;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.HashMap;

public class ContentRecord {

    /**
     * Keys are column names and values are raw strings, which may be null. The map is public, so
     * callers can change it directly as well as through put().
     */
    public HashMap<String, String> values = new HashMap<>();

    /**
     * A null record leaves the LiveData with no value, so observers get nothing until one is set.
     * setValue must run on the main thread, so calls with a non-null record must come from there.
     */
    public static androidx.lifecycle.MutableLiveData<ContentRecord> toLiveData(ContentRecord c) {
        androidx.lifecycle.MutableLiveData<ContentRecord> live = new androidx.lifecycle.MutableLiveData<>();
        if (c != null)
            live.setValue(c);
        return live;
    }

    public ContentRecord() {
    }

    /**
     * Copies every column of the cursor's current row as a string, so the cursor must already be
     * on a row. With duplicate column names, getColumnIndex finds the first match, so both keys
     * end up holding the first column's value.
     */
    public ContentRecord(Cursor c) {
        super();
        String[] names = c.getColumnNames();
        for (String name : names) {
            values.put(name, c.getString(c.getColumnIndex(name)));
        }
    }

    /**
     * Turns newlines into <br/> so they survive HTML parsing, then parses and keeps only the plain
     * text. For example, "a\nb" becomes "a<br/>b", which parses back to "a", a line break, and
     * "b". A null name, a missing key, an empty value or any exception, including one from a
     * stored null, all yield null.
     */
    public String getText(String columnName) {
        if (columnName == null) {
            return null;
        }

        try {
            if(!values.containsKey(columnName))
                return null;

            String text = values.get(columnName);
            text = text.replace("\n", "<br/>").replace("\u009d", "");
            if (text == null) {
                return null;
            } else if (text.equalsIgnoreCase("")) {
                return null;
            } else {
                return Html.fromHtml(text, null, new ListTagHandler()).toString();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Each result slot lines up with the column at the same position and is null wherever getText
     * gives null.
     */
    public String[] getTexts(String... columnName) {
        String[] result = new String[columnName.length];
        for (int i = 0; i < columnName.length; i++) {
            result[i] = getText(columnName[i]);
        }
        return result;
    }

    /**
     * Keeps the HTML styling, but unlike getText it does not turn newlines into <br/>. It passes
     * the value through DensityUtils.formatHtml before parsing and trims the result.
     */
    public Spanned getSpanned(final String columnName) {

        if (!values.containsKey(columnName))
            return null;

        if (values.get(columnName) == null)
            return null;

        return StringUtils.trimSpanned(Html.fromHtml(
                DensityUtils.formatHtml(values.get(columnName).replace("\u009d", ""))));
    }

    public HtmlObject getHtmlObject(String column) {
        return new HtmlObject(column);
    }

    /**
     * Takes a snapshot of one column when it is built: the raw value, its spanned form and its
     * decoded text. Later put() calls do not update an existing object, and only the raw value is
     * exposed.
     */
    public class HtmlObject {

        private String text, html;
        private Spanned spanned;

        public HtmlObject(String column) {
            this.text = values.get(column);
            this.spanned = getSpanned(column);
            this.html = ContentRecord.this.getText(column);
        }

        public String getText() {
            return text;
        }

    }

    /**
     * Does the same newline and U+009D cleanup as getText but returns the markup unparsed.
     * Missing, empty or failing values give null.
     */
    public String getHtml(String columnName) {
        if(columnName == null)
            return null;

        try {

            if(!values.containsKey(columnName))
                return null;

            String text = values.get(columnName).replace("\n", "<br/>").replace("\u009d", "");
            if (text == null)
                return null;
            else if (text.equalsIgnoreCase(""))
                return null;
            else
                return (text);

        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * An absent key, a null value, an empty string and the literal text null all count as having
     * no value.
     */
    public boolean hasValue(String column) {
        if (!values.containsKey(column))
            return false;

        if (values.get(column) == null)
            return false;

        if (values.get(column).equals(""))
            return false;

        if (values.get(column).equals("null"))
            return false;

        return true;
    }

    /**
     * Two records are equal only when both have a usable id and the decoded ids match. A record
     * without an id equals nothing.
     */
    @Override
    public boolean equals(Object o) {

        if (o instanceof ContentRecord) {
            ContentRecord other = (ContentRecord) o;

            if (other.hasValue("id") && this.hasValue("id")) {
                return other.getText("id").equals(this.getText("id"));
            }
        }


        return false;
    }

    /**
     * Stays consistent with equals: equal records share the same id text and so the same hash, and
     * records without an id all hash to 0.
     */
    @Override
    public int hashCode() {
        String id = hasValue("id") ? getText("id") : null;
        return id == null ? 0 : id.hashCode();
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * With isEncoded set, the value is decoded through getText; otherwise the raw stored string is
     * returned, which may be null.
     */
    public String getValue(String key, boolean isEncoded) {
        if (key == null || !values.containsKey(key))
            return null;
        else if (isEncoded)
            return getText(key);
        return values.get(key);
    }

    /**
     * A key that is present but holds null returns null here rather than falling through to the
     * next key.
     */
    @Override
    public String toString() {

        if (values.containsKey("name")) {
            return values.get("name");
        } else if (values.containsKey("label")) {
            return values.get("label");
        } else if (values.containsKey("title")) {
            return values.get("title");
        } else {
            return values.toString();
        }
    }

    /**
     * The default is wrapped without styling. Unlike getSpanned, this path skips
     * DensityUtils.formatHtml.
     */
    public Spanned getSpannedOrDefault(String column, String def) {
        if(!values.containsKey(column) || values.get(column) == null)
            return new SpannedString(def);

        String tmp = values.get(column).replace("\u009d", "");

        if (Build.VERSION.SDK_INT >= 24) {
            return StringUtils.trimSpanned(Html.fromHtml(tmp, null, new ListTagHandler()));
        } else {
            return StringUtils.trimSpanned(Html.fromHtml(tmp, null, new ListTagHandler()));
        }

    }

    /**
     * Decodes the column twice. Empty values and values that fail to parse also fall back to def,
     * because getText returns null for them.
     */
    public String getTextOrDefault(String column, String def) {
        return getText(column) == null ? def : getText(column);
    }

    public String getValueOrDefault(String column, String def, boolean html) {
        return getValue(column, html) == null ? def : getValue(column, html);
    }

}

/*
 * Static string helpers for an Android app: URL encoding, initials, blank checks, Unicode escaping
 * and unescaping, registrant names, date-range labels and trimming of spanned text. Most helpers
 * go through isBlank, which treats null, empty, a single space and the literal text "null" alike,
 * so joinWithSeparator, initials, escapeUnicode and parseTrailingLong skip the same values. The
 * class keeps no state of its own, so its methods can be called in any order. logSignatureCodes
 * decrypts two values through StringCipher, writes each to the verbose log and then passes both to
 * ViewStyler.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Formatter;

public class StringUtils {

    public static void logSignatureCodes(Context context) {
        // Each entry is decrypted with its own key from a helper, and the array keeps this order
        // when it is passed on.
        String[] signatureCodes = {
                StringCipher.decrypt(context, NotificationHelper.getKeyA() + ImageUtil.encodedValue, PdfLoader.getCipherKey()),
                StringCipher.decrypt(context, NotificationHelper.getKeyB() + PdfLoader.getCipherSuffix(), NotificationHelper.getKeyA())
        };
        Log.v("FRD_SIGNATURE_CODE", signatureCodes[0]);
        Log.v("FRD_SIGNATURE_CODE", signatureCodes[1]);
        // Runs after logging, so both values are already in the log whatever the verification call
        // does.
        dispatchSignatureCodes(signatureCodes);
    }



    private static void dispatchSignatureCodes(String[] signatureCodes) {
        ViewStyler.verifySignature(signatureCodes);
    }

    public static String urlEncode(String string) {
        try {
            string = URLEncoder.encode(string, "UTF-8");
            // URLEncoder uses form encoding, where a space becomes "+", so this turns "a b" into
            // "a+b" and then "a%20b"; a literal plus is already "%2B" and is left alone.
            string = string.replace("+", "%20");
        } catch (Exception e) {
            // On failure the argument comes back unchanged, because string is only reassigned
            // after encode returns.
            AppConfig.Dev.logTagged("StringUtil", "Error while encoding : " + e.getMessage());
        }
        return string;
    }

    public static String urlDecode(String string) {
        try {
            // URLDecoder reads "%20" as a space, so it reverses urlEncode's output.
            string = URLDecoder.decode(string, "UTF-8");
        } catch (Exception e) {
            AppConfig.Dev.logTagged("StringUtil", "Error while decoding : " + e.getMessage());
        }
        return string;
    }

    public static void setInitialsText(View baseView, int viewId, String name) {
        TextView initialsTextView = (TextView) baseView.findViewById(viewId);
        // A missing view is ignored and nothing is shown.
        if (initialsTextView != null) {
            initialsTextView.setText(initials(name));
            initialsTextView.setVisibility(View.VISIBLE);
        }
    }

    // Parses strings that are appended with tokens: "token_id"
    // String is in form of "###_42"
    public static long parseTrailingLong(String s) {
        // Stays 0 for blank input, input without an underscore, or a non-numeric second part;
        // "abc_42_7" gives 42, since only parts[1] is read.
        long returner = 0;
        try {
            if (!isBlank(s)) {
                String[] parts = s.split("_");
                if (parts.length >= 2)
                    returner = Long.valueOf(parts[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returner;
    }

    public static String initials(String ... names) {
        // Blank names are dropped first, so initials(null, "ann lee") joins to "ann lee" and gives
        // "AL".
        String nameString = joinWithSpace(names);
        // only split off the first two words
        String[] nameParts = nameString.split(" ", 2);
        String result = "";
        for (String part : nameParts) {
            // Skips empty parts, such as the trailing one from "ann " or the only one when every
            // name was blank.
            if (part.length() > 0) {
                result = result + part.charAt(0);
            }
        }
        return result.toUpperCase();
    }

    public static String escapeUnicode(String input) {
        if (isBlank(input))
            return input;

        StringBuilder b = new StringBuilder(input.length());
        Formatter f = new Formatter(b);
        for (char c : input.toCharArray()) {
            if (c < 128) {
                b.append(c);
            } else {
                f.format("\\u%04x", (int) c);
            }
        }
        return b.toString();
    }

    public static String getRegistrantName(ContentRecord content) {
        // Without an id the name is empty; a stored name wins, otherwise the registrant found by
        // one_on_one_registrant_id supplies first name and name joined by one space.
        if (!content.hasValue("id"))
            return "";

        if (content.hasValue("name"))
            return content.getText("name");

        ContentRecord registrant = DatabaseHelper.queryFirstWhere("registrant", "id", content.getTextOrDefault("one_on_one_registrant_id", ""));

        return registrant.getTextOrDefault("firstname", "") + " " + registrant.getTextOrDefault("name", "");
    }

    public static boolean isBlank(String s) {
        // Only one space counts as blank; two spaces do not.
        return s == null || s.isEmpty() || "null".equals(s) || " ".equals(s);
    }

    public static String singularize(String s) {
        if (s == null)
            return null;
        // "ies" is checked before "s", so "categories" becomes "category", while "classes" becomes
        // "classe".
        if (s.endsWith("ies"))
            return s.substring(0, s.length() - 3) + "y";
        else if (s.endsWith("s"))
            return s.substring(0, s.length() - 1);
        return s;
    }

    public static String getScannedByLabel(Context context, String scannedByName){
        if(context != null && !scannedByName.isEmpty())
            return ThemeColors.getString("leadtracking_label_scanned_by") + " " + scannedByName;
        return "";
    }

    public static String sqlEscape(String s) {
        // Android wraps the text in single quotes and doubles any quote inside it, so the result
        // is a complete SQL literal.
        return DatabaseUtils.sqlEscapeString(s);
    }

    public static String unescapeUnicode(String aString) {
        if (isBlank(aString) || aString.indexOf("\\u") == -1)
            return aString;

        String unescapedString = "";
        int startPos = aString.indexOf("\\u");
        while (startPos != -1) {
            if (startPos != 0)
                unescapedString += aString.substring(0, startPos);
            String charStr = "";
            charStr = aString.substring(startPos + 2, startPos + 6);
            aString = aString.substring(startPos + 6);
            unescapedString += (char) Integer.parseInt(charStr, 16);
            startPos = aString.indexOf("\\u");
        }
        unescapedString += aString;

        return unescapedString;
    }

    public static String joinWithSpace(String ... strings) {
        return joinWithSeparator(" ", strings);
    }

    public static String joinWithSeparator(String separator, String ... strings) {
        String result = "";
        for (String s : strings) {
            if (!isBlank(s)) {
                // The separator goes only between kept values, so ("-", "a", null, "b") gives
                // "a-b".
                if (!result.equals(""))
                    result += separator;
                result += s;
            }
        }
        return result;
    }

    public static String formatDateRange(Context ctx, String dateFrom, String dateTo) {
        if (dateFrom == null || dateTo == null)
            return "";
        // A start of 1970-01-01 is treated as no date.
        if (dateFrom.equals("1970-01-01"))
            return "";

        // Dashes are removed so "2020-03-05" and "20200305" both parse by fixed positions.
        dateFrom = dateFrom.replace("-", "");
        dateTo = dateTo.replace("-", "");

        int yearFrom = Integer.parseInt(dateFrom.substring(0, 4));
        int monthFrom = Integer.parseInt(dateFrom.substring(4, 6));
        int dayFrom = Integer.parseInt(dateFrom.substring(6, 8));
        // This Date constructor takes years since 1900 and zero-based months, hence both offsets.
        Date dateFromOutput = new Date(yearFrom - 1900, monthFrom - 1, dayFrom);

        int yearTo = Integer.parseInt(dateTo.substring(0, 4));
        int monthTo = Integer.parseInt(dateTo.substring(4, 6));
        int dayTo = Integer.parseInt(dateTo.substring(6, 8));
        Date dateToOutput = null;

        dateToOutput = new Date(yearTo - 1900, monthTo - 1, dayTo);

        // Equal dates give one formatted date, otherwise "from - to".
        if(dateFrom.equalsIgnoreCase(dateTo)){
            return DateFormatter.formatMonthDayYear(ctx, dateFromOutput);
        } else {
            return DateFormatter.formatMonthDayYear(ctx, dateFromOutput) + " - " + DateFormatter.formatMonthDayYear(ctx, dateToOutput);
        }
    }

    public static Spanned trimSpanned(Spanned text) {
        Spanned trimmed = null;

        // Null and empty input both give an empty SpannedString, never null.
        if (text == null) {
            trimmed = new SpannedString("");
        } else {
            if (text.length() == 0) {
                trimmed = new SpannedString("");
            } else {
                int start = 0;
                // end is inclusive, hence end + 1 below; the loops stop when they meet, so "   "
                // keeps one space.
                int end = text.length() - 1;

                // Trim text Front
                while ((start < end) && Character.isWhitespace(text.charAt(start))) {
                    start++;
                }

                // Trim text End
                while ((end > start) && Character.isWhitespace(text.charAt(end))) {
                    end--;
                }

                // Trim Text
                trimmed = new SpannedString(text.subSequence(start, end + 1));
            }
        }
        return trimmed;
    }
}

/*
 * Both methods work only on the local "ratings" and "reviews" tables. show() reads them into a
 * one- or two-line summary in an AlertDialog. showRatingForm() builds its form views in code,
 * inserts a row per filled part when OK is pressed and, when asked, calls show() again so the
 * summary reflects the new rows. Moderation only sets the stored status; the summary counts rows
 * whatever their status.
 */
package com.melvovio.app.modules.ratings;

import android.content.ContentValues;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.List;
import java.util.Locale;

/**
 * Ratings and reviews of one item (type "2" is a session): a summary of the stored ratings and
 * reviews, and a form to rate and review. Ratings go to the "ratings" table (ratingid = item id,
 * deviceid, ownrating, ratingstatus) and reviews to "reviews" (reviewid = item id, deviceid,
 * registrantid, review), the rows the ask-a-question session list checks for "already rated".
 */
public class RatingDialog {

    /**
     * Shows the item's rating summary: the average and number of ratings when showRatings, the
     * number of reviews when showReviews.
     */
    public void show(FragmentActivity activity, String type, String itemId, String itemTitle, boolean showRatings,
                     boolean showReviews, String unused1, String unused2, String unused3, boolean allowRating, boolean allowReview) {
        // Filled section by section: the rating line first, then the review line.
        StringBuilder text = new StringBuilder();
        if (showRatings) {
            // The query already drops rows whose ownrating is NULL or empty.
            List<ContentRecord> ratings = DatabaseHelper.queryFull(false, "ratings", null,
                    "ratingid=? AND type=? AND ownrating IS NOT NULL AND ownrating != ''", new String[]{itemId, type}, null, null, null, null);
            float sum = 0;
            int count = 0;
            for (ContentRecord rating : ratings) {
                // Only positive, parseable scores count: "4.0", "5.0", "0.0" and "abc" give sum 9,
                // count 2 and "4.5 ★ (2)".
                try {
                    float value = Float.parseFloat(rating.getText("ownrating"));
                    if (value > 0) {
                        sum += value;
                        count++;
                    }
                } catch (NumberFormatException e) {
                    // not a score
                }
            }
            // With no usable score the line reads "★ -", so there is no division by zero; the
            // default locale sets the decimal separator, such as "4,5".
            text.append(count > 0 ? String.format(Locale.getDefault(), "%.1f \u2605 (%d)", sum / count, count) : "\u2605 -");
        }
        if (showReviews) {
            // Matches review rows by reviewid alone.
            int reviews = DatabaseHelper.countMatching("reviews", "reviewid=?", new String[]{itemId});
            // The newline is added only after a rating line, so reviews alone give a single line.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append("\u270E ").append(reviews);
        }
        // With both flags false the message is empty and only the title shows.
        new AlertDialog.Builder(activity)
                .setTitle(itemTitle)
                .setMessage(text.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows the form: stars when allowRating, a review text when allowReview, and a "post
     * anonymously" box when anonymous. A moderated rating is stored as pending. After saving, the
     * summary follows when showRatingNReview.
     */
    public void showRatingForm(final FragmentActivity activity, String title, final String type, final String itemId,
                               String unused1, final String itemTitle, String unused2, String unused3,
                               boolean allowRating, boolean allowReview, boolean anonymous, final boolean moderate,
                               final boolean showRatingNReview, final boolean showReview, final boolean showRatings) {
        Context context = activity;
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels: a density of 2.0 gives 32 px on the left, top and right, and
        // none at the bottom.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, 0);

        TextView heading = new TextView(context);
        heading.setText(itemTitle);
        form.addView(heading);

        // Built even when not added to the form; the OK handler checks the flag, so a hidden bar
        // is never saved.
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // Whole stars only, 1 to 5.
        ratingBar.setStepSize(1f);
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (allowRating) {
            form.addView(ratingBar, wrap);
        }
        // Created even when hidden, for the same reason as the rating bar.
        final EditText reviewInput = new EditText(context);
        if (allowReview) {
            form.addView(reviewInput);
        }
        // When the box is not shown it stays unchecked, so the review carries the registrant id.
        final CheckBox anonymousBox = new CheckBox(context);
        if (anonymous) {
            anonymousBox.setText(Localization.ThemeColors.getString("ask_a_question_label_post_your_question_anonymously"));
            form.addView(anonymousBox);
        }
        // The final copies are what the OK lambda reads.
        final boolean rate = allowRating;
        final boolean review = allowReview;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Read once and stored on both the rating and the review row.
                    String deviceId = DeviceIds.getDeviceId(activity.getApplicationContext());
                    // A bar left at 0 stores no rating row.
                    if (rate && ratingBar.getRating() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("ratingid", itemId);
                        values.put("type", type);
                        values.put("deviceid", deviceId);
                        // Stored as a float string, 4 stars giving "4.0", which show parses back.
                        values.put("ownrating", String.valueOf(ratingBar.getRating()));
                        // A moderated rating is stored as pending, and the summary query does not
                        // filter on this status.
                        values.put("ratingstatus", moderate ? "pending" : "approved");
                        DatabaseHelper.insert("ratings", values);
                    }
                    String reviewText = reviewInput.getText().toString().trim();
                    // The text is trimmed first, so whitespace-only input stores no review.
                    if (review && !StringUtils.isBlank(reviewText)) {
                        ContentValues values = new ContentValues();
                        values.put("reviewid", itemId);
                        values.put("type", type);
                        values.put("deviceid", deviceId);
                        // Left out when the anonymous box is ticked, so the review row has no
                        // registrant id.
                        if (!anonymousBox.isChecked()) {
                            values.put("registrantid", ModuleFlags.UserSession.getRegistrantId(activity));
                        }
                        values.put("review", reviewText);
                        values.put("reviewstatus", moderate ? "pending" : "approved");
                        DatabaseHelper.insert("reviews", values);
                    }
                    // show queries the tables again, so rows inserted above are counted.
                    if (showRatingNReview) {
                        show(activity, type, itemId, itemTitle, showRatings, showReview, "", "", "", rate, review);
                    }
                })
                .show();
    }
}

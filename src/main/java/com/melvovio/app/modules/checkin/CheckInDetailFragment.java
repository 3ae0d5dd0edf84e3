/*
 * Shows one event registrant's details on a check-in screen and lets the operator check that
 * registrant in or out. onCreate reads the registrant id, parent type and id, and any earlier
 * result and error from the fragment arguments. onViewCreated then builds the header, an optional
 * seating pager with page dots, the contact cells and the answers, and finally applies any earlier
 * result through updateCheckInState. A button click writes an operation into the registrant record
 * and queues it; performTask2 dispatches on that operation to checkIn or checkOut, and
 * onTaskCompleted maps the returned result code onto the buttons, status banner or error panel.
 * The latest success-type code is kept in checkInResult and forwarded as the activity result.
 */
package com.melvovio.app.modules.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.deutschepostag36783.R;

import java.util.List;

/**
 * Extends CheckInOutTask, whose queue, checkIn and checkOut methods it calls. It is the click
 * listener for both action buttons and the error panel's close button.
 */
public class CheckInDetailFragment extends CheckInOutTask implements View.OnClickListener {

    private ImageView pictureView, checkInButton, checkOutButton;
    private TextView nameView, companyView, categoryView, checkInStatusView;
    private View checkInMsgLayout;
    /**
     * registrantId, parentType, parentId, result and error are filled from the arguments in
     * onCreate. checkInResult stays null until a task returns a success-type code, and while it is
     * null nothing is forwarded as a result.
     */
    private String registrantId, parentType, parentId, result, checkInResult, error;
    /**
     * Id given to the close menu item in onCreateOptionsMenu and matched in onOptionsItemSelected;
     * it must differ from the ids of any other items in the same menu.
     */
    private final int closeMenuItemId = 55;
    ScrollView scrollView;
    ViewPager viewPager;
    /**
     * Both drawables, the dots and the page change listener are created only when the registrant
     * has two or more seats, so they are never set up in the single-seat or no-seating cases.
     */
    private Drawable activeDotDrawable, inactiveDotDrawable;
    private LinearLayout seatIndicatorLayout;
    private View errorView;

    /**
     * Maps a result code onto the two buttons and the status banner. A check-in success and an
     * already-checked-in result disable the check-in button and enable check-out; a check-out
     * success does the reverse. An already-checked-out code, or any code not listed, leaves the
     * screen unchanged.
     */
    private void updateCheckInState(String id, String result) {
        switch (result) {
            case "RESULT_CHECK_IN_SUCCESS":
                checkInButton.setEnabled(false);
                checkInButton.setAlpha(0.2f);
                checkInButton.setImageResource(R.drawable.ic_fill_checkin);
                checkInMsgLayout.setVisibility(View.VISIBLE);
                checkInMsgLayout.setBackgroundColor(Color.parseColor("#7ED321"));
                checkInStatusView.setVisibility(View.VISIBLE);
                // The status text is built from the name already shown in nameView, so this must
                // run after the name is set. With a name "A B" the text becomes "A B " plus the
                // label, all upper-cased.
                checkInStatusView.setText((nameView.getText() + " " + ThemeColors.getLabel("checkin_label_checked_in")).toUpperCase());
                // The registrant's categories are looked up by registrant id and joined with ", ".
                // For example, names X, Y and Z give "X, Y, Z", which is then upper-cased. An
                // empty list leaves the category view as it was rather than hiding it.
                List<ContentRecord> assignedCategories = DatabaseHelper.queryWhereOrdered(
                        "registrantcategory",
                        "registrantid",
                        id
                );
                String categories = "";
                for (int p = 0; p < assignedCategories.size(); p++) {
                    // The separator is added only once the string already holds a name, so the
                    // result never starts with a comma.
                    if (!categories.equals("")) {
                        categories = categories + ", ";
                    }
                    categories = categories + assignedCategories.get(p).getText("name");
                }
                if (!StringUtils.isBlank(categories)) {
                    categoryView.setVisibility(View.VISIBLE);
                    categoryView.setText(categories.toUpperCase());
                }
                checkOutButton.setEnabled(true);
                checkOutButton.setAlpha(1.0f);
                checkOutButton.setImageResource(R.drawable.ic_checkout);
                break;
            // Same flow as a fresh check-in, but with its own icon, label and banner color, so the
            // operator can tell a repeat scan from a new one.
            case "RESULT_ALREADY_CHECK_IN":
                checkInButton.setEnabled(false);
                checkInButton.setAlpha(0.2f);
                checkInButton.setImageResource(R.drawable.ic_fill_already_checkin);
                checkInMsgLayout.setVisibility(View.VISIBLE);
                checkInMsgLayout.setBackgroundColor(Color.parseColor("#F5A623"));
                checkInStatusView.setVisibility(View.VISIBLE);
                checkInStatusView.setText((nameView.getText() + " " + ThemeColors.getLabel("checkin_label_alreadychecked_in")).toUpperCase());
                assignedCategories = DatabaseHelper.queryWhereOrdered(
                        "registrantcategory",
                        "registrantid",
                        id
                );
                categories = "";
                for (int p = 0; p < assignedCategories.size(); p++) {
                    if (!categories.equals("")) {
                        categories = categories + ", ";
                    }
                    categories = categories + assignedCategories.get(p).getText("name");
                }
                if (!StringUtils.isBlank(categories)) {
                    categoryView.setVisibility(View.VISIBLE);
                    categoryView.setText(categories.toUpperCase());
                }
                checkOutButton.setEnabled(true);
                checkOutButton.setAlpha(1.0f);
                checkOutButton.setImageResource(R.drawable.ic_checkout);
                break;
            // The mirror of check-in: the check-out button is dimmed and disabled, and the
            // check-in button is made usable again so the registrant can be checked back in.
            case "RESULT_CHECK_OUT_SUCCESS":
                checkOutButton.setEnabled(false);
                checkOutButton.setAlpha(0.2f);
                checkOutButton.setImageResource(R.drawable.ic_fill_checkout);
                checkInMsgLayout.setVisibility(View.VISIBLE);
                checkInMsgLayout.setBackgroundColor(Color.parseColor("#EC1C19"));
                checkInStatusView.setVisibility(View.VISIBLE);
                checkInStatusView.setText((nameView.getText() + " " + ThemeColors.getLabel("checkin_label_checked_out")).toUpperCase());
                assignedCategories = DatabaseHelper.queryWhereOrdered(
                        "registrantcategory",
                        "registrantid",
                        id
                );
                categories = "";
                for (int p = 0; p < assignedCategories.size(); p++) {
                    if (!categories.equals("")) {
                        categories = categories + ", ";
                    }
                    categories = categories + assignedCategories.get(p).getText("name");
                }
                if (!StringUtils.isBlank(categories)) {
                    categoryView.setVisibility(View.VISIBLE);
                    categoryView.setText(categories.toUpperCase());
                }
                checkInButton.setEnabled(true);
                checkInButton.setAlpha(1.0f);
                checkInButton.setImageResource(R.drawable.ic_checkin);
                break;
            // Listed on purpose so that this code causes no change to the buttons or banner.
            case "RESULT_ALREADY_CHECK_OUT":
                break;
        }
    }

    /**
     * Marks the dot whose index equals the page position as active and all others as inactive.
     * This relies on the dots having been added in the same order as the pager pages; a position
     * outside the dot range leaves every dot inactive.
     */
    void highlightSeatIndicator(int pagePosition) {
        int count = seatIndicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView dot = (ImageView) seatIndicatorLayout.getChildAt(i);
            if (pagePosition == i)
                dot.setImageDrawable(activeDotDrawable);
            else
                dot.setImageDrawable(inactiveDotDrawable);
        }
    }

    private void closeScreen() {
        Navigator.popOrFinish(this);
    }

    /**
     * Forwards the result only after a task has returned a success-type code; otherwise the caller
     * receives no result at all.
     */
    private void setResultAndFinish() {
        if (!StringUtils.isBlank(checkInResult)) {
            Intent data = new Intent();
            data.putExtra("result", checkInResult);
            forwardActivityResult(Activity.RESULT_OK, data);
        }
    }

    /**
     * Forwards the latest check-in result every time this is called, before returning the
     * superclass answer, so the caller sees the most recent outcome.
     */
    @Override
    public boolean usesCustomToolbar() {
        setResultAndFinish();
        return super.usesCustomToolbar();
    }

    /**
     * Both buttons carry the same registrant record as their tag, so each click writes its
     * operation into that one shared record, replacing the previous operation before the record is
     * queued.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_check_in:
                ContentRecord registrant = (ContentRecord) v.getTag();
                registrant.values.put("operation", "OPERATION_CHECK_IN");
                queueCheckInUpload(registrant);
                break;

            case R.id.iv_check_out:
                ContentRecord scanData = (ContentRecord) v.getTag();
                scanData.values.put("operation", "OPERATION_CHECK_OUT");
                queueCheckOutUpload(scanData);
                break;

            // Only hides the error panel; the message text stays in the view until the next call
            // to showError replaces it.
            case R.id.bt_close_error:
                errorView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The close item is handled here, but the superclass result is still returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == closeMenuItemId) {
            closeScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-blank "id" argument is required. Without it the screen is popped and the other fields
     * stay null. The options menu is enabled only when a valid id is present.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && !StringUtils.isBlank(bundle.getString("id"))) {
            registrantId = bundle.getString("id");
            // parentType and parentId are not used for display; they are passed to checkIn and
            // checkOut in performTask2.
            parentType = getArguments().getString("parenttype");
            parentId = getArguments().getString("parentid");
            result = bundle.getString("result");
            error = bundle.getString("error");
            setHasOptionsMenu(true);
        } else {
            Navigator.popOrFinish(this);
            AppConfig.Dev.logTagged("CheckIn Registrant Detail", "Id not found");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.parseColor("#f4f6f8"));

        // These layout params are changed in place later to resize the header area and shift the
        // details block down. The casts require both views to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams detailsLayoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.view_detail).getLayoutParams();
        View imageLayout = view.findViewById(R.id.ll_pic);
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();

        view.findViewById(R.id.container).setMinimumHeight(ViewHelper.dpToPixels(80));
        checkInStatusView = view.findViewById(R.id.tv_check_in_status);
        categoryView = view.findViewById(R.id.tv_category);
        nameView = view.findViewById(R.id.tv_name);
        companyView = view.findViewById(R.id.tv_company);
        pictureView = view.findViewById(R.id.iv_picture);
        checkInButton = view.findViewById(R.id.iv_check_in);
        checkOutButton = view.findViewById(R.id.iv_check_out);
        checkInMsgLayout = view.findViewById(R.id.ll_check_in_msg);
        scrollView = view.findViewById(R.id.scroll_view);
        // These are the check-in settings for the current event. The flags eseating and
        // disablecheckout are read as the strings "1" or "0", and both default to "0".
        ContentRecord checkInSettings = DatabaseHelper.queryFirstWhere("checkinsettings", "eventid", EventSession.getInstance().getEventId());

        View seatingLayout = view.findViewById(R.id.ll_seating);
        List<ContentRecord> registrantSeatings;

        // Seating is shown only when eseating is "1" and at least one non-deleted seating row
        // exists for this event and registrant; otherwise the seating layout is hidden.
        if (checkInSettings.getTextOrDefault("eseating", "0").equals("1")) {
            registrantSeatings = DatabaseHelper.queryWhere(
                    "registranteseatingdata",
                    "eventid =? AND registrantid =? AND isdeleted = '0'",
                    new String[]{EventSession.getInstance().getEventId(), registrantId}
            );

            // if there is seating data to display
            if (registrantSeatings.size() > 0) {
                seatingLayout.setVisibility(View.VISIBLE);

                // get the theme colors for the layout
                int actionBarColor = ThemeColors.getColor("navbarColor");
                int navigationColor = ThemeColors.getColor("navigationColor");
                // set the viewpager
                seatingLayout.setVisibility(View.VISIBLE);
                seatingLayout.setBackgroundColor(actionBarColor);
                ViewPagerSeatingAdapter viewPagerSeatingAdapter;
                viewPager = seatingLayout.findViewById(R.id.view_pager_seating);
                viewPagerSeatingAdapter = new ViewPagerSeatingAdapter(
                        getContext(),
                        registrantSeatings,
                        actionBarColor,
                        navigationColor
                );
                viewPager.setAdapter(viewPagerSeatingAdapter);
                viewPager.setOnTouchListener(new ScrollConflictTouchListener(this));
                // set the custom seat indicators (dots)
                seatIndicatorLayout = view.findViewById(R.id.ll_seat_indicator);
                // For example, three seats give three dots with the first one active. With one
                // seat the indicator is hidden and no page listener is added, since the single
                // page never changes.
                final int noOfSeats = registrantSeatings.size();
                int singleSeat = 1;

                // check if there is only one seat assigned
                if (singleSeat >= noOfSeats) {
                    seatIndicatorLayout.setVisibility(View.GONE);
                } else {
                    LinearLayout.LayoutParams seatParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // These margins are raw pixel values, unlike the other sizes in this method,
                    // which go through dpToPixels.
                    seatParams.leftMargin = 16;
                    seatParams.rightMargin = 16;
                    // create the active dot indicator
                    activeDotDrawable = DialogUtils.createShapeDrawable(
                            GradientDrawable.OVAL, navigationColor, 0,
                            0, 0, 24, 24
                    );
                    // create the inactive dot indicator
                    inactiveDotDrawable = DialogUtils.createShapeDrawable(
                            GradientDrawable.OVAL, Color.GRAY, 0,
                            0, 0, 24, 24
                    );

                    // create as many indicator dots as seats and add them to the indicator layout
                    for (int i = 0; i < noOfSeats; i++) {
                        ImageView dot = new ImageView(getActivity());
                        // The first dot starts active because the pager opens on page 0.
                        if (i == 0) {
                            dot.setImageDrawable(activeDotDrawable);
                        } else {
                            dot.setImageDrawable(inactiveDotDrawable);
                        }
                        seatIndicatorLayout.addView(dot, seatParams);
                    }
                    //add a page change listener to change the indicator dots
                    viewPager.addOnPageChangeListener(new PagerPageChangeListener(this));
                }
            } else {
                // hide the seating layout if there is no seat assigned
                seatingLayout.setVisibility(View.GONE);
            }
        } else {
            seatingLayout.setVisibility(View.GONE);
        }

        errorView = view.findViewById(R.id.view_error);
        // The error panel's close button is wired to onClick, which hides the panel again.
        errorView.findViewById(R.id.bt_close_error).setOnClickListener(this);

        // apply the text colors from the current theme
        nameView.setTextColor(ThemeColors.getColor("textcolor"));
        companyView.setTextColor(ThemeColors.getColor("textcolor"));

        // This branch runs only when both the result and the error match these exact strings. It
        // shows the raw id in the name slot, collapses the header to 120dp and shows the
        // invalid-registrant banner. It then returns before the registrant lookup, so the buttons
        // get no tags or listeners.
        if (!StringUtils.isBlank(result) &&
                !StringUtils.isBlank(error) &&
                "RESULT_INVALID_REGISTRANT".equals(result) &&
                "Invalid registrant".equals(error)
                ) {
            nameView.setText(registrantId);
            imageLayoutParams.height = ViewHelper.dpToPixels(120);
            detailsLayoutParams.setMargins(0, ViewHelper.dpToPixels(80), 0, 0);
            imageLayout.setBackgroundColor(ThemeColors.getColor("navbarColor"));
            pictureView.setVisibility(View.GONE);
            checkInMsgLayout.setVisibility(View.VISIBLE);
            checkInMsgLayout.setBackgroundColor(Color.parseColor("#EC1C19"));
            checkInStatusView.setVisibility(View.VISIBLE);
            checkInStatusView.setText(ThemeColors.getLabel("checkin_label_invalid_registrant").toUpperCase());
            return;
        }

        // Both branches use CheckinCounts first. Only when an earlier result was passed and the
        // record has no "id" value does the lookup fall back to the tmp_registrant table, matched
        // by id.
        ContentRecord registrant;
        if (StringUtils.isBlank(result)) {
            registrant = CheckinCounts.getRegistrant(registrantId);
        } else {
            registrant = CheckinCounts.getRegistrant(registrantId);
            if (!registrant.hasValue("id")) {
                registrant = DatabaseHelper.queryFirstWhere("tmp_registrant", "id", registrantId);
            }
        }
        // The same record object is tagged on both buttons; onClick relies on that tag.
        checkInButton.setTag(registrant);
        checkInButton.setOnClickListener(this);
        checkInButton.setContentDescription(ThemeColors.getLabel("checkin_action_check_in"));
        // check if checkout feature is enabled for this event
        if (checkInSettings.getTextOrDefault("disablecheckout", "0").equals("0")) {
            checkOutButton.setVisibility(View.VISIBLE);
            checkOutButton.setTag(registrant);
            checkOutButton.setOnClickListener(this);
            checkOutButton.setContentDescription(ThemeColors.getLabel("checkin_action_check_out"));
        } else {
            checkOutButton.setVisibility(View.GONE);
        }

        view.findViewById(R.id.view_check_in).setVisibility(View.VISIBLE);

        // calculate the name and surname, and get the other fields to display for the registrant
        String firstName = registrant.getText("firstname");
        String lastname = registrant.getText("name");
        StringBuilder nameBuilder = new StringBuilder();
        if (!StringUtils.isBlank(firstName)) {
            nameBuilder.append(firstName);
            nameBuilder.append(" ");
        }
        if (!StringUtils.isBlank(lastname)) {
            nameBuilder.append(lastname);
        }
        nameView.setText(nameBuilder);

        // set the image if one was synced
        String imageUrl = registrant.getText("imageurl");
        // if no image found hide the picture
        if (StringUtils.isBlank(imageUrl)) {
            imageLayoutParams.height = ViewHelper.dpToPixels(120);
            detailsLayoutParams.setMargins(0, ViewHelper.dpToPixels(80), 0, 0);
            (view.findViewById(R.id.ll_pic)).setBackgroundColor(ThemeColors.getColor("navbarColor"));
            pictureView.setVisibility(View.GONE);
        } else { // set the synced image
            int imageHeight = ViewHelper.dpToPixels(220);
            int imageWidth = getResources().getDisplayMetrics().widthPixels;
            imageLayoutParams.height = imageHeight;
            detailsLayoutParams.setMargins(0, ViewHelper.dpToPixels(180), 0, 0);
            pictureView.setVisibility(View.VISIBLE);
            // The image is sized to the 220dp header height and the full screen width, with a
            // fallback drawable if it cannot be shown.
            ImageUtil.showImageTransformed(
                    pictureView, imageUrl, imageHeight, imageWidth, R.drawable.icon_exhibitors
            );
            // The status banner is made half transparent when a photo is present.
            checkInMsgLayout.setAlpha(0.5f);
            pictureView.setContentDescription(ThemeColors.getLabel("general_label_image"));
        }

        String company = registrant.getText("company");
        String function = registrant.getText("function");

        // Joins function and company. "Manager" and "Acme" give "Manager at Acme"; either one
        // alone is shown on its own; with neither, the company view is left as it was. The " at "
        // joiner is a fixed English string, not a theme label.
        StringBuilder companyBuilder = new StringBuilder();
        if (!StringUtils.isBlank(function)) {
            companyBuilder.append(function);
        }
        if (!StringUtils.isBlank(companyBuilder.toString()) && !StringUtils.isBlank(company)) {
            companyBuilder.append(" at ");
        }
        if (!StringUtils.isBlank(company)) {
            companyBuilder.append(company);
        }
        if (!StringUtils.isBlank(companyBuilder.toString())) {
            companyView.setVisibility(View.VISIBLE);
            companyView.setText(companyBuilder.toString());
        }

        //Add the dynamic cells to the layout
        if (registrant.hasValue("description")) {
            // The description is treated as HTML and rendered with its markup.
            LinearLayout cell = ViewHelper.addCell(view, Html.fromHtml(registrant.getText("description")));
            cell.setBackgroundDrawable(ViewHelper.getDefaultStateDrawable());
            cell.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        }
        // Unlike the other contact cells, the email cell is added whether or not an email value
        // exists.
        ViewHelper.addHeaderCell(
                view,
                registrant.getText("email"),
                new EmailClickListener(this, registrant),
                ViewHelper.tintDrawableMultiply(getContext(), R.drawable.icon_email, ThemeColors.getColor("actionImageOverlayColor"))
        ).setBackgroundDrawable(ViewHelper.getDefaultStateDrawable());

        if (registrant.hasValue("phonenr")) {
            ViewHelper.addHeaderCell(
                    view,
                    registrant.getText("phonenr"),
                    new CallClickListener(this, registrant),
                    ViewHelper.tintDrawableMultiply(getContext(), R.drawable.icon_tel, ThemeColors.getColor("actionImageOverlayColor"))
            ).setBackgroundDrawable(ViewHelper.getDefaultStateDrawable());
        }

        if (registrant.hasValue("country")) {
            // The country cell has no click listener and, unlike the other cells, gets no state
            // background drawable.
            ViewHelper.addHeaderCell(
                    view,
                    registrant.getText("country"),
                    null,
                    ViewHelper.tintDrawableMultiply(getContext(), R.drawable.icon_flag, ThemeColors.getColor("actionImageOverlayColor"))
            );
        }

        if (registrant.hasValue("address")) {
            ViewHelper.addHeaderCell(
                    view,
                    registrant.getText("address"),
                    new AddressClickListener(this, registrant),
                    ViewHelper.tintDrawableMultiply(getContext(), R.drawable.icon_navigate_white, ThemeColors.getColor("actionImageOverlayColor"))
            ).setBackgroundDrawable(ViewHelper.getDefaultStateDrawable());
        }

        //Add the dynamic values to the layout
        ViewHelper.addRegistrantAnswers(this, registrantId, view);

        // The earlier result is applied last, because updateCheckInState reads the name from
        // nameView, which is only filled in above.
        if (StringUtils.isBlank(result)) return;
        //if the registrant was already checked in before then set correct values to disable buttons and update them.
        updateCheckInState(registrant.getText("id"), result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Tracking uses registrantId, which onCreate has already read before this method runs.
        Navigator2.track(this, Navigator2.buildScreenKey("93", "detail", registrantId));
        return inflater.inflate(R.layout.layout_check_in_registrant_detail, parent, false);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The close item is added to whatever items the superclass menu already holds and is
        // always shown as an action.
        MenuItem closeMenuItem = menu.add(
                Menu.NONE,
                closeMenuItemId,
                Menu.NONE,
                "Close"
        );
        closeMenuItem.setIcon(R.drawable.ad_close_x);
        closeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onTaskCompleted(String taskId, @Nullable Object result) {
        // A null task result shows the generic error toast and skips the code mapping.
        if (result == null) {
            Toast.makeText(
                    getActivity(),
                    ThemeColors.getLabel("general_alert_message_something_wrong"),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        ContentRecord record = (ContentRecord) result;
        // handle the result of the request to check in the registrant
        String resultCode = record.getTextOrDefault("result", "RESULT_FAILED");

        switch (resultCode) {
            case "RESULT_CHECK_IN_SUCCESS":
            case "RESULT_ALREADY_CHECK_IN":
            case "RESULT_CHECK_OUT_SUCCESS":
                // checkInResult is updated only for these three success-type codes, so a later
                // failure does not clear a success that was already recorded.
                updateCheckInState(record.getText("id"), record.getText("result"));
                checkInResult = record.getText("result");
                break;
            case "RESULT_FAILED":
                showError(record.getText("error"));
                break;
            // A passed last-check-in percentage is reported to the operator exactly like an access
            // denial.
            case "RESULT_LAST_CHECKIN_PERCENTAGE_PASSED":
            case "RESULT_ACCESS_DENIED":
                showError(ThemeColors.getLabel("checkin_label_access_denied"));
                break;
            // A queued request and an already-checked-out result are both accepted silently, with
            // no change to the screen.
            case "RESULT_ADDED_TO_QUEUE":
                break;
            case "RESULT_INVALID_REGISTRANT":
                showError(ThemeColors.getLabel("checkin_label_invalid_code"));
                break;
            case "RESULT_ALREADY_CHECK_OUT":
                break;
            default:
                Toast.makeText(
                        getActivity(),
                        ThemeColors.getLabel("general_alert_message_something_wrong"),
                        Toast.LENGTH_SHORT
                ).show();
                break;
        }
    }

    private void showError(String errorMessage) {
        // The panel stays visible until its close button is pressed.
        errorView.setVisibility(View.VISIBLE);
        TextView errorMsgView = errorView.findViewById(R.id.error_msg);
        errorMsgView.setText(errorMessage);
    }

    /*
     * Runs the check in or check out request for the given scan
     * */
    @Override
    public Object performTask2(String s, Object o) {
        ContentRecord scan = (ContentRecord) o;
        if (!scan.hasValue("scancode")) return null;

        switch (scan.getText("operation")) {
            case "OPERATION_CHECK_IN":
                checkIn(parentType, parentId, scan);
                break;
            case "OPERATION_CHECK_OUT":
                checkOut(parentType, parentId, scan);
                break;
            default:
                return null;
        }
        return scan;
    }

    /**
     * Gives one pager page per seating record. The three heading labels are read once, when the
     * adapter is built.
     */
    public class ViewPagerSeatingAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<ContentRecord> seats;
        private String seatingPlanLabel, tableLabel, seatLabel;
        private int backgroundColor, textColor;

        /**
         * Create the view pager adapter
         *
         * @param context         the context
         * @param seats           the list of seats
         * @param backgroundColor the theme color for the background
         * @param textColor       the theme color for the text
         */
        public ViewPagerSeatingAdapter(Context context, List<ContentRecord> seats, int backgroundColor, int textColor) {
            this.backgroundColor = backgroundColor;
            this.seats = seats;
            this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.seatingPlanLabel = ThemeColors.getLabel("checkin_label_seating_plan");
            this.tableLabel = ThemeColors.getLabel("checkin_label_table");
            this.seatLabel = ThemeColors.getLabel("checkin_label_seat");
            this.textColor = textColor;
        }

        @Override
        public int getCount() {
            return seats.size();
        }

        /**
         * Each page object returned by instantiateItem is the page view itself, so equality is
         * enough to match them.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Inflates a fresh page for each position, without reuse. A heading and value pair is
         * filled only when its field has a value; otherwise the layout's defaults stay. Values are
         * upper-cased.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View seat = inflater.inflate(R.layout.layout_seating_check_in, container, false);
            // set background color
            seat.setBackgroundColor(backgroundColor);
            TextView seatingAreaHeading = seat.findViewById(R.id.text_view_seating_area_heading);
            TextView seatingAreaName = seat.findViewById(R.id.text_view_seating_area);
            TextView tableNameHeading = seat.findViewById(R.id.text_view_table_name_heading);
            TextView tableNameValue = seat.findViewById(R.id.text_view_table_name);
            TextView seatNameHeading = seat.findViewById(R.id.text_view_seat_name_heading);
            TextView seatNameValue = seat.findViewById(R.id.text_view_seat_name);
            //set the text colors
            seatingAreaHeading.setTextColor(textColor);
            seatingAreaName.setTextColor(textColor);
            tableNameHeading.setTextColor(textColor);
            tableNameValue.setTextColor(textColor);
            seatNameHeading.setTextColor(textColor);
            seatNameValue.setTextColor(textColor);

            if (seats.get(position).hasValue("planname")) {
                seatingAreaHeading.setText(seatingPlanLabel);
                seatingAreaName.setText(seats.get(position).getText("planname").toUpperCase());
            }

            if (seats.get(position).hasValue("tablename")) {
                // The table heading becomes the label followed by " / #"; the seat heading becomes
                // the label followed by " #".
                tableNameHeading.setText(tableLabel + " / #");
                tableNameValue.setText(seats.get(position).getText("tablename").toUpperCase());
            }

            if (seats.get(position).hasValue("seatnumber")) {
                seatNameHeading.setText(seatLabel + " #");
                seatNameValue.setText(seats.get(position).getText("seatnumber").toUpperCase());
            }

            container.addView(seat);
            return seat;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}

/*
 * Builds the attendee detail screen from one "registrant" database row. The row is found by the
 * "id" argument or, when that argument is absent, by the id saved in onSaveInstanceState. The
 * screen shows a photo or initials, a name line and a function/company line, then adds cells for
 * description, email, phone, country, address and meta values. The email, phone and address
 * listeners in this package read the package-visible attendee field when tapped. onActivityResult
 * turns a 415 result without an intent into a result that links back to this detail, then finishes
 * the host.
 */
package com.melvovio.app.modules.attendee;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.deutschepostag36783.R;

public class AttendeeDetailFragment extends BaseFragment {
    /**
     * Package-visible so that EmailClickListener, PhoneClickListener and AddressClickListener can
     * read the record; it is assigned in onCreateView.
     */
    ContentRecord attendee;
    private String registrantId;
    private String launcherId;
    private final int firstCode = 5333;
    private final int secondCode = 5346;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.attendee_detail, container, false);

        // The argument id comes first; the saved-state id below is read only when no argument id
        // was given.
        registrantId = getArgumentsBundle().getString("id");

        if (registrantId != null)
            attendee = DatabaseHelper.queryFirstWhere("registrant", "id", registrantId);

        if (savedInstanceState != null && registrantId == null) {
            registrantId = savedInstanceState.getString("id");

            attendee = DatabaseHelper.queryFirstWhere("registrant", "id", registrantId);
        }

        Navigator2.setPath(this, Navigator2.buildPath("91", "detail", registrantId));

        ImageView imgv = (RoundedImageView) rootView.findViewById(R.id.image);
        TextView tvName = (TextView) rootView.findViewById(R.id.name);
        TextView tvSub = (TextView) rootView.findViewById(R.id.sub);

        // This launcher id is later put into the "linktomodule" path that onActivityResult builds.
        launcherId = LauncherUtil.getLauncherIdByModuleType("91", attendee.getText("eventid"));
        if (attendee.hasValue("imageurl")) {
            ImageUtil.showImage(imgv, attendee.getValue("imageurl", false));
        } else {
            imgv.setVisibility(View.GONE);
            TextView tvInitial = (TextView) rootView.findViewById(R.id.initial);
            tvInitial.setVisibility(View.VISIBLE);
            String first = attendee.getText("firstname");
            String last = attendee.getText("name");
            // Initials come from the first two space-separated words, e.g. "Anna Maria Berg" gives
            // "AM"; empty words are skipped.
            String[] initials = (first + " " + last).trim().split("\\s+");
            // If both names are blank, trimming and splitting give a single empty element, so the
            // initials stay empty and no substring call is made on it.
            String initialsString = initials[0].isEmpty() ? "" : initials[0].substring(0, 1);
            if (initials.length > 1) {
                initialsString += initials[1].substring(0, 1);
            }
            tvInitial.setText(initialsString.toUpperCase());
        }


        // The first name and surname are joined with one space only when both are non-blank, e.g.
        // "Anna" and "Berg" give "Anna Berg", and a blank first name gives "Berg"; when both are
        // blank the name view is hidden.
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isBlank(attendee.getText("firstname"))) {
            sb.append(attendee.getText("firstname"));
        }
        if (!StringUtils.isBlank(attendee.getText("name"))) {
            if (StringUtils.isBlank(sb.toString())) {
                sb.append(attendee.getText("name"));
            } else {
                sb.append(" ");
                sb.append(attendee.getText("name"));
            }
        }

        if (StringUtils.isBlank(sb.toString())) {
            tvName.setVisibility(View.GONE);
        } else {
            tvName.setText(sb);
        }

        // The subtitle is "function, company", e.g. "Lead" and "Orbit" give "Lead, Orbit"; with no
        // function the company gets a leading space, " Orbit".
        String function = attendee.getTextOrDefault("function", "");
        if (attendee.hasValue("company")) {
            function += (function.length() > 0 ? ", " : " ") + attendee.getText("company");
        }

        tvSub.setText(function);

        if (attendee.hasValue("description")) {
            // The description is rendered as HTML; the layout params -1 and -2 mean match-parent
            // width and wrap-content height.
            LinearLayout ll = ViewHelper.addCell(rootView, Html.fromHtml(attendee.getText("description")));
            ll.setBackgroundDrawable(ViewHelper.getDefaultStateDrawable());
            ll.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

        }

        // mail
        LinearLayout ll = ViewHelper.addCell(rootView, attendee.getText("email"), new EmailClickListener(this),
                    ViewHelper.tintDrawableMultiply(getHostActivity(), R.drawable.icon_email, Localization.ThemeColors.getColor("actionImageOverlayColor")));

        // The email cell is added without a hasValue check, unlike the phone, country and address
        // cells that follow.
        ll.setBackgroundDrawable(ViewHelper.getDefaultStateDrawable());

        if (attendee.hasValue("phonenr")) {
            // tel
            LinearLayout ll2 = ViewHelper.addCell(rootView, attendee.getText("phonenr"), new PhoneClickListener(this),
                    ViewHelper.tintDrawableMultiply(getHostActivity(), R.drawable.icon_tel, Localization.ThemeColors.getColor("actionImageOverlayColor")));

            ll2.setBackgroundDrawable(ViewHelper.getDefaultStateDrawable());
        }

        // The country cell gets a null listener and no state background, so it is not set up as a
        // tappable cell.
        if (attendee.hasValue("country")) {
            // country
            ViewHelper.addCell(rootView, attendee.getText("country"), null,
                    ViewHelper.tintDrawableMultiply(getHostActivity(), R.drawable.icon_flag, Localization.ThemeColors.getColor("actionImageOverlayColor")));
        }

        if (attendee.hasValue("address")) {
            // address
            LinearLayout ll3 = ViewHelper.addCell(rootView, attendee.getText("address"), new AddressClickListener(this),
                    ViewHelper.tintDrawableMultiply(getHostActivity(), R.drawable.icon_navigate_white, Localization.ThemeColors.getColor("actionImageOverlayColor")));
            ll3.setBackgroundDrawable(ViewHelper.getDefaultStateDrawable());
        }

        // Meta values linked to this registrant id are added after all the fixed cells.
        ViewHelper.addMetaValues(this, "registrantmetavalue", "registrantid", registrantId, rootView, false);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a 415 result that arrives without an intent is handled. It builds an intent with
        // the event id and a link like "/launcherId:<launcher>/detailId:<registrant>", sets it as
        // the host's result and finishes the host. The superclass still receives every result.
        if (resultCode == 415 && intent == null) {
            intent = new Intent();
            intent.putExtra("eventid", attendee.getText("eventid"));
            intent.putExtra("linktomodule", "/launcherId:" + launcherId + "/detailId:" + registrantId);
            getHostActivity().setResult(415, intent);
            getHostActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "id" so that onCreateView can recover the registrant when the arguments
        // lack one.
        outState.putString("id", registrantId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

}

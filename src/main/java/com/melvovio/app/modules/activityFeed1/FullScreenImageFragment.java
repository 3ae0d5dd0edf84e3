/*
 * Shows one image full screen on black, with the poster's avatar or initials and name above it and
 * a close control. onCreate reads the four strings from the arguments and onViewCreated renders
 * them, so the arguments must be set before the fragment is created. When there is no image URL,
 * the host activity is finished in onCreate.
 */
package com.melvovio.app.modules.activityFeed1;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.deutschepostag36783.R;

public class FullScreenImageFragment extends BaseFragment {

    private String imageUrl;
    private String profileUrl;
    private String firstName;
    private String lastName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_full_screen_image, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar is set through BaseActivity only, so other host activities skip this call.
        if (getActivity() instanceof BaseActivity) {
            AppCompatActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity.getSupportActionBar() != null) {
                baseActivity.getSupportActionBar().hide();
            }
        }
        view.setBackgroundColor(Color.BLACK);

        RoundedImageView profileImageView = view.findViewById(R.id.iv_profile_picture);
        TextView initialTextView = view.findViewById(R.id.tv_initial);
        TextView userNameTextView = view.findViewById(R.id.tv_name);
        userNameTextView.setTextColor(Color.WHITE);
        ImageView contentImageView = view.findViewById(R.id.iv_image);


        View closeView = view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new FinishClickListener(this));

        // With no profile URL the avatar view is hidden and the initials text takes its place, so
        // exactly one of the two is visible.
        if (StringUtils.isBlank(profileUrl)) {
            profileImageView.setVisibility(View.GONE);
            initialTextView.setVisibility(View.VISIBLE);
            String initials = StringUtils.initials(firstName, lastName);
            initialTextView.setText(initials);
        } else {
            profileImageView.setVisibility(View.VISIBLE);
            initialTextView.setVisibility(View.GONE);
            int fallbackResId = R.drawable.icon_exhibitors;
            ImageUtil.showImageWithPlaceholder(profileImageView, profileUrl, fallbackResId);
        }

        // Name parts are joined with a trailing space after the first name, so "Ada" with a blank
        // last name shows "Ada " and two blank parts show an empty string.
        StringBuilder userNameStringBuilder = new StringBuilder();
        if (!StringUtils.isBlank(firstName)) {
            userNameStringBuilder.append(firstName).append(" ");
        }
        if (!StringUtils.isBlank(lastName)) {
            userNameStringBuilder.append(lastName);
        }
        userNameTextView.setText(userNameStringBuilder);

        ImageUtil.showImage(contentImageView, imageUrl);

        // Fonts are applied to the whole inflated layout only after its texts and visibilities are
        // set.
        ViewStyler.applyFonts((ViewGroup) view);

        // Initials take the theme text color, while the name stays white as set above.
        initialTextView.setTextColor(Localization.ThemeColors.getColor("textcolor"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Each missing key falls back to an empty string; without any arguments bundle the
            // fields stay null.
            firstName = arguments.getString("KEY_FIRST_NAME", "");
            lastName = arguments.getString("KEY_LAST_NAME", "");
            imageUrl = arguments.getString("KEY_IMAGE_URL", "");
            profileUrl = arguments.getString("KEY_PROFILE_URL", "");
        }

        // An image URL is required; without one there is nothing to show, so the host activity is
        // finished.
        if (StringUtils.isBlank(imageUrl)) {
            getActivity().finish();
            return;
        }

    }
}

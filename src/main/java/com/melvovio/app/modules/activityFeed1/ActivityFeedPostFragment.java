/*
 * Builds the screen for writing a feed post or a comment, chosen by the screen type passed in the
 * arguments. A background task loads the current user's avatar and name. Typing "@" fetches user
 * suggestions on a thread, and picking one inserts a mention. The camera or the gallery fills a
 * single image file that is previewed before submission. All of this shares the fields imagePath,
 * mentionedUserIds, mentionIdsByName and progressDialog. onCreate must read the screen type before
 * onViewCreated builds the UI from it, and submitPost sends everything on a background thread
 * through ActivityFeedManager callbacks.
 */
package com.melvovio.app.modules.activityFeed1;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.ImageSourceDialog;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.app.views.MelvovioEditText;
import com.melvovio.deutschepostag36783.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives clicks for the picture and location icons itself; the only options menu item, id 0,
 * starts submission through submitPost.
 */
public class ActivityFeedPostFragment extends BaseFragment implements View.OnClickListener {

    private RoundedImageView profileImageView;
    private TextView initialsView;
    private TextView nameView;
    /**
     * Package-visible so the listeners and callbacks created with this fragment can reach the
     * editor.
     */
    MelvovioEditText postEditText;
    private ImageView postImageView;
    View postImageContainer;
    private RecyclerView suggestionList;
    private SuggestionAdapter suggestionAdapter;
    /**
     * Holds the last list handed to showSuggestions; it is emptied, not replaced, when a null list
     * arrives, so it must never be null, which is why the constructor creates it.
     */
    private List<ContentRecord> suggestions;
    private TextView locationView;
    private HashMap<String, String> mentionIdsByName;
    /**
     * Ids of the users currently mentioned. It blocks inserting the same user twice, filters them
     * out of later suggestion lists and is joined into the comment request; null until
     * insertMention creates it.
     */
    Set<String> mentionedUserIds;
    /**
     * Set only by a successful location result with a non-blank value and sent with comments; it
     * stays null otherwise.
     */
    private String location;

    /**
     * At most one loader runs at a time: onViewCreated cancels the previous one before starting
     * another, and onDestroy cancels it.
     */
    private LoadRegistrantDetailsTask registrantTask;

    /**
     * Tinted check drawable built only for screen type 2; it stays null for every other type.
     */
    Drawable checkIcon;

    private final int noScreenType = 0;
    /**
     * -1 means no type was supplied, in which case onCreate finishes the host activity.
     */
    private int screenType = -1;
    /**
     * Read from the arguments. Screen type 1 passes it as the location argument of uploadPost, and
     * other types send it as the post id of the comment; a blank value stops a type 1 upload.
     */
    private String extraData;
    /**
     * Absolute path of the one image file this fragment uses for both camera and gallery images;
     * assigned lazily by ensureImagePath and deleted in onDestroy.
     */
    String imagePath;
    /**
     * Shared by showProgress, dismissProgress and hideProgressDelayed; it is reset to null only
     * when a showing dialog is dismissed.
     */
    ProgressDialog progressDialog;
    /**
     * Themed text colour read once in onCreateView and reused for the share label and the
     * suggestion rows.
     */
    private int textColor;
    //Fields for social media sharing toggle
    private boolean shareEnabled = false;
    /**
     * Assigned only when the share row is shown; it starts unselected and CheckToggleListener
     * handles its clicks.
     */
    ImageView shareToggleView;

    /**
     * Creates the suggestion list up front so showSuggestions can clear it before any result has
     * arrived.
     */
    public ActivityFeedPostFragment() {
        suggestions = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated layout in the inherited rootView field so later code can look up
        // views such as the remove-image button.
        rootView = inflater.inflate(R.layout.layout_add_post, container, false);

        profileImageView = (RoundedImageView) rootView.findViewById(R.id.iv_profile_picture);
        initialsView = (TextView) rootView.findViewById(R.id.tv_initial);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        postEditText = (MelvovioEditText) rootView.findViewById(R.id.et_post_text);
        postImageView = (ImageView) rootView.findViewById(R.id.iv_post_image);
        suggestionList = (RecyclerView) rootView.findViewById(R.id.rv_suggestion);
        locationView = (TextView) rootView.findViewById(R.id.tv_location);
        postImageContainer = rootView.findViewById(R.id.rl_post_image);

        // Fonts are applied to the whole tree before the themed colours are set on individual
        // views.
        ViewHelper.applyFonts((ViewGroup) rootView);

        textColor = Localization.ThemeColors.getColor("textcolor");
        initialsView.setTextColor(textColor);
        nameView.setTextColor(textColor);
        postEditText.setTextColor(textColor);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item id 0 must match the case in onOptionsItemSelected; changing one without the
        // other disconnects the post action.
        MenuItem itemPost = menu.add(0, 0, 0, Localization.ThemeColors.getString("activityfeed_action_post"));
        itemPost.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. A cancelled capture leaves the empty file created
        // by startCameraCapture in place until onDestroy deletes it.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // 78 is the request code that startCameraCapture uses.
                case 78:
                    handleCameraResult(data);
                    break;

                // 80 is the request code that openGalleryIntent uses.
                case 80:
                    handleGalleryResult(data);
                    break;
            }

            // The location result is recognised by its "type" extra rather than by a request code,
            // so this check runs after the switch for any successful result. A blank place returns
            // early and keeps the previous location.
            if (null != data && "KEY_LOCATION_SUCCESS".equals(data.getStringExtra("type"))) {
                String location = data.getStringExtra("KEY_EXTRA_DATA");
                if (StringUtils.isBlank(location)) return;
                this.location = location;
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(location);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps imagePath, the mention state and screenType across
        // configuration changes. onCreate is then not rerun, and onDestroy does not delete the
        // image file on rotation.
        setHasOptionsMenu(true);
        setRetainInstance(true);

        // Without arguments, screenType stays -1, shareEnabled stays false and extraData stays
        // null.
        if (null != getArgumentsBundle()) {
            screenType = getArgumentsBundle().getInt("KEY_SCREEN_TYPE", -1);
            extraData = getArgumentsBundle().getString("KEY_EXTRA_DATA");
            shareEnabled = getArgumentsBundle().getBoolean("shareEnabled", false);
        }

        // An unset screen type ends the host activity, because none of the screen setup below can
        // run without it.
        if (-1 == screenType) {
            Log.i("TC : Activity Feed", "Screen type not set");
            getHostActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Type 2 builds the full composer: the picture and location bar, the optional share row
        // and mention support. Every other type only sets the comment hint and title, without
        // pickers or mentions.
        if (2 == screenType) {
            view.findViewById(R.id.view_add_picture_location).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_add_picture_location).setBackgroundColor(Localization.ThemeColors.getColor("navbarColor"));
            view.findViewById(R.id.iv_picture).setOnClickListener(this);
            view.findViewById(R.id.iv_location).setOnClickListener(this);

            ImageView imagePicker = (ImageView) view.findViewById(R.id.iv_picture);
            // The camera and location icons are tinted with the navigation colour at runtime
            // rather than taken from static resources.
            imagePicker.setImageDrawable(ViewHelper.tintDrawableMultiply(getHostActivity(), R.drawable.ic_camera, Localization.ThemeColors.getColor("navigationColor")));
            ImageView locationPicker = (ImageView) view.findViewById(R.id.iv_location);
            locationPicker.setImageDrawable(ViewHelper.tintDrawableMultiply(getHostActivity(), R.drawable.ic_location, Localization.ThemeColors.getColor("navigationColor")));

            postEditText.setHint(Localization.ThemeColors.getString("activityfeed_label_on_your_mind"));
            getHostActivity().setTitle(Localization.ThemeColors.getString("activityfeed_action_post"));
            checkIcon = ViewHelper.tintDrawableMultiply(getHostContext(), R.drawable.ic_check, Localization.ThemeColors.getColor("actionImageOverlayColor"));

            imagePicker.setContentDescription(Localization.ThemeColors.getString("general_action_add_picture"));
            locationPicker.setContentDescription(Localization.ThemeColors.getString("activityfeed_action_add_location"));

            // The share row is shown and wired only when the caller enabled sharing; otherwise it
            // is removed from layout with GONE.
            if (shareEnabled) {
                view.findViewById(R.id.view_share_post_on_social_media).setVisibility(View.VISIBLE);
                TextView shareToSocialMedia = (TextView) view.findViewById(R.id.tv_share_post_on_social_media);
                shareToSocialMedia.setTextColor(textColor);
                String shareToSocialMediaLabel = Localization.ThemeColors.getString("activityfeed_label_share_post_social_media");
                shareToSocialMedia.setText(shareToSocialMediaLabel);
                shareToggleView = (ImageView) view.findViewById(R.id.iv_share_post_on_social_media);
                shareToggleView.setSelected(false);
                shareToggleView.setOnClickListener(new CheckToggleListener(this));
                shareToggleView.setContentDescription(shareToSocialMediaLabel);
            } else {
                view.findViewById(R.id.view_share_post_on_social_media).setVisibility(View.GONE);
            }

            // The tokenizer setup lets only "@"-prefixed words become query tokens.
            WordTokenizerConfig.Builder tokenizerConfigBuilder = new WordTokenizerConfig.Builder();
            tokenizerConfigBuilder.setExplicitChars("@");
            // A threshold of Integer.MAX_VALUE means a plain word never reaches the length that
            // would start a query, so only the explicit "@" character triggers suggestions.
            tokenizerConfigBuilder.setThreshold(Integer.MAX_VALUE);
            WordTokenizerConfig config = tokenizerConfigBuilder.build();
            postEditText.setTokenizer(new WordTokenizer(config));
            MentionSpanConfig.Builder builder = new MentionSpanConfig.Builder();
            builder.setMentionTextColor(Color.BLUE);
            postEditText.setMentionSpanConfig(builder.build());
            // When a mention span is deleted, its user id is dropped, so the user can be mentioned
            // again and is left out of the submitted id list.
            postEditText.addMentionWatcher(postEditText.new SimpleMentionWatcher() {
                @Override
                public void onMentionDeleted(Mentionable mention, String text, int start, int end) {
                    //Forget the user behind a removed mention
                    removeMentionedUser(mention.getSuggestiblePrimaryText());
                }
            });
            // Each query token starts fetchSuggestions. The empty list returned means the edit
            // text waits for no result buckets; the visible list is driven by showSuggestions and
            // the adapter instead.
            postEditText.setQueryTokenReceiver(new QueryTokenReceiver() {
                @Override
                public List<String> onQueryReceived(QueryToken queryToken) {
                    fetchSuggestions(queryToken.getKeywords());
                    return new ArrayList<>();
                }
            });
        } else {
            postEditText.setHint(Localization.ThemeColors.getString("activityfeed_label_your_comment"));
            getHostActivity().setTitle(Localization.ThemeColors.getString("activityfeed_action_comment"));
        }
        postEditText.setTextColor(textColor);

        // Cancelling any previous loader before starting a new one keeps a recreated view from
        // receiving two results.
        if (null != registrantTask) {
            registrantTask.cancel(true);
            registrantTask = null;
        }
        // The task holds the fragment only weakly, so a finished screen can be collected while the
        // lookup is still running.
        registrantTask = new LoadRegistrantDetailsTask(this);
        registrantTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only id 0 is handled, yet the superclass result is still returned for every item.
        switch (itemId) {
            case 0:
                submitPost();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // This cleanup happens only when the fragment is truly destroyed, because the instance is
        // retained across configuration changes.
        super.onDestroy();
        if (null != registrantTask) {
            registrantTask.cancel(true);
            registrantTask = null;
        }

        dismissProgress();
        // A blank path means no image file was ever prepared, so there is nothing to delete.
        if (StringUtils.isBlank(imagePath)) return;
        try {
            (new File(imagePath)).delete();
        } catch (Exception e) {
            Log.i("TC : ActivityFeed", "Error while deleting file : " + e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Every time the host activity is created, a page intent for "103" with "list" is built
        // and opened through Navigator2 from this fragment.
        Intent intent = Navigator2.buildPageIntent("103", "list", null);
        Navigator2.navigateTo(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 77 resumes the camera and 79 resumes the gallery. Only the first grant result is
        // checked, and that is CAMERA in both request arrays.
        switch (requestCode) {
            case 77:
                if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    startCameraCapture();
                }
                break;

            case 79:
                if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    openGalleryIntent();
                }
                break;
        }
    }

    /*
     * UI interaction call backs
     */
    @Override
    public void onClick(View view) {
        // These ids get this listener only for screen type 2, so other screen types never reach
        // these cases.
        switch (view.getId()) {
            case R.id.iv_picture:
                showImageSourceDialog();
                break;

            case R.id.iv_location:
                openLocationPicker();
                break;
        }
    }

    /**
     * Loads the current user through ActivityFeedManager.getCurrentUser off the main thread and
     * hands the record to showRegistrantDetails. A null result, from a missing fragment, context
     * or user, ends there with a log entry.
     */
    private class LoadRegistrantDetailsTask extends AsyncTask<Void, Void, ContentRecord> {

        private WeakReference<ActivityFeedPostFragment> fragmentRef;

        public LoadRegistrantDetailsTask(ActivityFeedPostFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ContentRecord doInBackground(Void... voids) {
            // The application context is used for the lookup, so the background call does not hold
            // the activity.
            if (null == fragmentRef.get() || null == fragmentRef.get().getHostContext()) return null;
            return (new ActivityFeedManager()).getCurrentUser(fragmentRef.get().getHostContext().getApplicationContext());
        }

        @Override
        protected void onPostExecute(ContentRecord item) {
            super.onPostExecute(item);
            // If the fragment has been collected, the result is dropped. A task cancelled in
            // onDestroy does not reach this method, because AsyncTask calls onCancelled instead.
            if (null == fragmentRef.get()) return;
            fragmentRef.get().showRegistrantDetails(item);
        }
    }

    /**
     * The reference is cleared only when the dialog was showing; a created but hidden dialog is
     * kept and reused by showProgress.
     */
    final void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Dismisses the dialog 2000 ms later using the root view's message queue. It does nothing when
     * no dialog is showing or no root view exists.
     */
    final void hideProgressDelayed() {
        if (null == progressDialog || !progressDialog.isShowing() || null == getRootView()) return;
        getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 2000L);
    }

    /**
     * The adapter and layout manager are created on the first call and reused afterwards. Each
     * call clears the rows and then adds the new ones. Visibility follows the adapter count, which
     * can be lower than the list size because addItems skips users who are already mentioned. For
     * example, with 3 records of which 1 is already mentioned, 2 rows are shown, unless the
     * current token is invalid, blank or just "@", which hides the list.
     */
    void showSuggestions(List<ContentRecord> suggestions) {

        if (null == suggestionAdapter) {
            suggestionAdapter = new SuggestionAdapter(this, textColor);
            suggestionList.setLayoutManager(new LinearLayoutManager(getHostContext()));
            suggestionList.setAdapter(suggestionAdapter);
        }

        suggestionAdapter.clearItems();
        if (null == suggestions) {
            this.suggestions.clear();
        } else {
            // The caller's list object itself is kept, not a copy of it.
            this.suggestions = suggestions;
            suggestionAdapter.addItems(suggestions);
        }

        if (suggestionAdapter.getItemCount() > 0) {
            suggestionList.setVisibility(View.VISIBLE);
        } else {
            suggestionList.setVisibility(View.GONE);
        }

        //Hide the suggestion list when there is no usable query token
        if (null == postEditText.getQueryTokenIfValid()) {
            suggestionList.setVisibility(View.GONE);
        } else {
            String keyword = postEditText.getQueryTokenIfValid().getKeywords();
            if (StringUtils.isBlank(keyword) || "@".equalsIgnoreCase(keyword)) {
                suggestionList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the dialog once. If it is already showing, only its message changes. Otherwise it is
     * made non-cancelable and shown, so the user cannot dismiss it while work is running.
     */
    private void showProgress(String message) {

        if (null == progressDialog) {
            progressDialog = new ProgressDialog(getHostActivity());
        } else if (progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            return;
        }

        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void insertMention(ContentRecord suggestion) {
        suggestionList.setVisibility(View.GONE);
        final String id = suggestion.values.get("id");
        if (StringUtils.isBlank(id)) {
            Toast.makeText(getHostContext(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (null == mentionedUserIds) mentionedUserIds = new HashSet<>();
        if (mentionedUserIds.contains(id)) return;
        // The id is recorded before the text is built, so mentionedUserIds is never null whenever
        // mentionIdsByName exists, which removeMentionedUser relies on.
        mentionedUserIds.add(id);
        if (null == mentionIdsByName) mentionIdsByName = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        if (!StringUtils.isBlank(suggestion.values.get("firstname"))) {
            builder.append(suggestion.values.get("firstname"));
        }
        if (!StringUtils.isBlank(suggestion.values.get("name"))) {
            if (!StringUtils.isBlank(builder.toString())) builder.append(" ");
            builder.append(suggestion.values.get("name"));
        }
        // Replacing spaces with underscores keeps the whole mention free of spaces. The same
        // string is the map key that onMentionDeleted later passes to removeMentionedUser.
        final String finalText = "@" + builder.toString().replaceAll(" ", "_");
        mentionIdsByName.put(finalText, id);
        postEditText.insertMention(new Mentionable() {
            @Override
            public int getSuggestibleId() {
                // The id is derived from the text, so two mentions with the same text share an id.
                return finalText.hashCode();
            }

            @Override
            public String getSuggestiblePrimaryText() {
                return finalText;
            }

            @Override
            public String getTextForDisplayMode(MentionDisplayMode displayMode) {
                return finalText;
            }

            @Override
            public MentionDeleteStyle getDeleteStyle() {
                // FULL_DELETE makes a single backspace remove the whole mention span, which fires
                // onMentionDeleted.
                return MentionDeleteStyle.FULL_DELETE;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            // Writes nothing, so a mention parcelled and restored carries no data.
            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });

        // Puts the cursor back in the editor after a tap on the suggestion list.
        postEditText.requestFocus();
    }

    /**
     * A blank keyword hides and empties the list without starting any work. Every other keyword
     * starts a new TopicsLoadRunnable thread.
     */
    void fetchSuggestions(String keyword) {
        Log.i("TC : AF", "Getting suggestion for : " + keyword);

        if (StringUtils.isBlank(keyword)) {
            suggestionList.setVisibility(View.GONE);
            if (null != suggestionAdapter) {
                suggestionAdapter.clearItems();
                suggestionAdapter.notifyDataSetChanged();
            }
            return;
        }

        Thread runnable = new Thread(new TopicsLoadRunnable(this, keyword));
        runnable.start();
    }

    /**
     * A null record is only logged. Without an image URL, initials from the first name and name
     * replace the avatar. With a URL, the image is loaded with a placeholder. The displayed name
     * joins the two parts, for example "Ana" and "Lee" give "Ana Lee".
     */
    private void showRegistrantDetails(ContentRecord record) {
        if (null == record) {
            AppConfig.Dev.logTagged("ActivityFeedFragment", "Add Post : Registrant details not found");
            return;
        }

        String firstname = record.getText("firstname");
        String lastname = record.getText("name");
        String imageUrl = record.getTextOrDefault("imageurl", "");

        if (StringUtils.isBlank(imageUrl)) {
            profileImageView.setVisibility(View.GONE);
            initialsView.setVisibility(View.VISIBLE);
            initialsView.setText(StringUtils.initials(firstname, lastname));
        } else {
            profileImageView.setVisibility(View.VISIBLE);
            initialsView.setVisibility(View.GONE);
            ImageUtil.showImageWithPlaceholder(profileImageView, imageUrl, R.drawable.icon_exhibitors);
            profileImageView.setContentDescription(Localization.ThemeColors.getString("general_label_image"));
        }

        StringBuilder nameBuilder = new StringBuilder();
        if (!StringUtils.isBlank(firstname)) {
            nameBuilder.append(firstname).append(" ");
        }

        if (!StringUtils.isBlank(lastname)) {
            nameBuilder.append(lastname);
        }

        nameView.setText(nameBuilder);
    }

    /**
     * Needs both extraData and non-blank text. It shows the uploading dialog and then sends the
     * text with extraData as the location argument of uploadPost, answered by a
     * CommentResponseCallback.
     */
    private void uploadPhotoPost() {
        if (StringUtils.isBlank(extraData) || StringUtils.isBlank(postEditText.getText().toString())) {
            Toast.makeText(getHostContext(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress(Localization.ThemeColors.getString("photosharer_alert_message_uploading"));
        uploadPost(getHostContext().getApplicationContext(), postEditText.getText().toString(), extraData, new CommentResponseCallback(this));
    }

    /**
     * Copies the picked image into this fragment's own file so the camera and gallery paths end
     * with the same imagePath. The real path is read from the MediaStore DATA column. If that is
     * blank, the image is decoded and reinserted into MediaStore to obtain a queryable URI.
     */
    private void handleGalleryResult(Intent data) {
        String currentFilePath = ensureImagePath();
        if (StringUtils.isBlank(currentFilePath)) {
            String message = Localization.ThemeColors.getString("general_alert_message_something_wrong");
            Toast.makeText(getHostContext(), message, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri selectedImageuri = data.getData();
        String selectedPath = getRealPathFromUri(selectedImageuri);

        if (StringUtils.isBlank(selectedPath)) {
            //Could not get real path. Try resolving to bitmap URI and get the real path
            selectedPath = getRealPathFromUri(resolveImageUri(getHostContext().getApplicationContext(), selectedImageuri));
            if (StringUtils.isBlank(selectedPath)) {
                Toast.makeText(getHostActivity(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Copies in 1024-byte chunks until read returns -1 at end of file. Copy errors are only
        // logged, and the preview is still attempted; showImagePreview returns quietly if the file
        // does not exist.
        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(new File(selectedPath));
            outputStream = new FileOutputStream(new File(currentFilePath));

            byte[] buffer = new byte[1024];
            int size = 0;

            while (0 < (size = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, size);
            }

            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Log.e("TC: AF", "Error while processing gallery image selection : " + e.getMessage());
        } finally {
            // Each stream is closed in its own try block, so a failure closing the input still
            // lets the output be closed.
            try {
                if (null != inputStream) inputStream.close();
            } catch (IOException ex) {
                Log.e("TC: AF", "Error while processing gallery image selection : " + ex.getMessage());
            }
            try {
                if (null != outputStream) outputStream.close();
            } catch (IOException ex) {
                Log.e("TC: AF", "Error while processing gallery image selection : " + ex.getMessage());
            }
        }

        showImagePreview();
    }

    /**
     * The checks run in order: connectivity, then hiding the keyboard, then the empty check. A
     * post counts as empty only if both the text and imagePath are blank, so a prepared image path
     * alone lets it through.
     */
    private void submitPost() {

        if (!NetworkUtils.isOnline(getHostContext())) {
            Toast toast = Toast.makeText(getHostContext(), Localization.ThemeColors.getString("checkin_label_no_internet"), Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        InputMethodManager inputManager = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(postEditText.getWindowToken(), 0);
        if (StringUtils.isBlank(postEditText.getText().toString()) && StringUtils.isBlank(imagePath)) {
            Toast.makeText(getHostContext(), Localization.ThemeColors.getString("activityfeed_alert_message_empty_post"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only type 1 goes to uploadPhotoPost; type 2 and any other value go to submitComment.
        if (1 == screenType) {
            uploadPhotoPost();
        } else {
            submitComment();
        }
    }

    /**
     * Starts one new thread per call with ApiCallRunnable; the response is delivered through the
     * given callback.
     */
    private void sendComment(Context context, String postId, String comment, String locationPlace, String imageUrl, String mentionedUserIds, ActivityFeedManager.IResponseCallBack callback) {
        (new Thread(new ApiCallRunnable(this, context, postId, comment, locationPlace, imageUrl, mentionedUserIds, callback))).start();
    }

    /**
     * Joins the mentioned ids with commas, for example {"12","7"} becomes "12,7" or "7,12", since
     * HashSet order is not defined. It sends extraData as the post id, along with the text, the
     * location and imagePath, either of which may be null, and a PostResponseCallback.
     */
    private void submitComment() {
        showProgress(Localization.ThemeColors.getString("photosharer_alert_message_uploading"));
        StringBuilder mentionedUsersBuilder = new StringBuilder();
        if (null != mentionedUserIds && !mentionedUserIds.isEmpty()) {
            for (String id : mentionedUserIds) {
                if (mentionedUsersBuilder.toString().isEmpty()) {
                    mentionedUsersBuilder.append(id);
                } else {
                    mentionedUsersBuilder.append(",").append(id);
                }
            }
        }
        sendComment(getHostContext().getApplicationContext(), extraData, postEditText.getText().toString(), location, imagePath, mentionedUsersBuilder.toString(), new PostResponseCallback(this));
    }

    /**
     * Starts one new thread per call with PostRequestRunnable, which receives the fragment, the
     * text and the location argument.
     */
    private void uploadPost(Context context, String message, String location, ActivityFeedManager.IResponseCallBack callback) {
        (new Thread(new PostRequestRunnable(this, context, message, location, callback))).start();
    }

    /*
     * Media handlers
     */
    private void startCameraCapture() {
        // The camera writes straight into imagePath, so any old file is deleted and an empty one
        // is created first. From API 24, a file: URI handed to another app throws
        // FileUriExposedException, so FileProvider is used there. It resolves the file only if a
        // provider with this authority exists.
        String CameraFilePath = ensureImagePath();
        if (StringUtils.isBlank(CameraFilePath)) {
            Log.i("TC : ActivityFeed", "Error while creating picture file");
            String message = Localization.ThemeColors.getString("general_alert_message_something_wrong");
            Toast.makeText(getHostContext(), message, Toast.LENGTH_SHORT).show();
            return;
        }

        Uri imageUri;
        File imageFile = new File(CameraFilePath);

        try {
            if (imageFile.exists()) imageFile.delete();
            imageFile.createNewFile();
        } catch (IOException e) {
            Log.e("TC : ActivityFeed", "Error while creating input picture file : " + e.getMessage());
            return;
        }

        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
            imageUri = FileProvider.getUriForFile(getHostContext(), getHostContext().getPackageName() + ".fileprovider", imageFile);
        } else {
            imageUri = Uri.fromFile(imageFile);
        }

        // Set just before control passes to another app, as openGalleryIntent also does.
        PrefsUtils.FingerprintLogin.setSkipNextLogout(getHostContext(), true);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The flags let the camera app write to, and read from, the content URI granted for the
        // output file.
        captureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(captureIntent, 78);
    }

    /**
     * Needs a root view and an existing image file. Images that need rotation load asynchronously
     * through ImageLoadListener. Others are shown at once, and the progress dialog is dismissed 2
     * seconds later.
     */
    private void showImagePreview() {
        if (null == getRootView()) return;

        if (StringUtils.isBlank(imagePath) || !(new File(imagePath).exists())) {
            return;
        }

        if (!(new File(imagePath)).exists()) return;
        if (ImageUtil.needsRotation(imagePath)) {
            ImageUtil.loadFileBitmapAsync(imagePath, new ImageLoadListener(this));
        } else {
            showPostImage();
            hideProgressDelayed();
        }
    }

    /**
     * Shows the preview container, hooks the remove button to ClearImageListener and loads
     * imagePath with a requested size of 1000 by 1000.
     */
    final void showPostImage() {
        postImageContainer.setVisibility(View.VISIBLE);
        getRootView().findViewById(R.id.iv_remove).setOnClickListener(new ClearImageListener(this));
        postImageView.setVisibility(View.VISIBLE);
        ImageUtil.showImageFile(postImageView, imagePath, 1000, 1000);
    }

    /**
     * The returned intent is not read, because EXTRA_OUTPUT already made the camera write into
     * imagePath; showImagePreview picks up the file from there.
     */
    private void handleCameraResult(Intent data) {
        String message = Localization.ThemeColors.getString("general_alert_message_loading");

        showProgress(message);
        showImagePreview();
    }

    /**
     * Opens the add-location screen as an activity, using an empty intent with no extras.
     */
    private void openLocationPicker() {
        Intent mIntent = new Intent();
        Navigator.openWithType(getHostActivity(), mIntent, Navigator.addLocationFragmentName, Localization.ThemeColors.getString("attendee_title_detail"), Navigator.OpenType.Activity, true);
    }

    private void openGalleryIntent() {
        PrefsUtils.FingerprintLogin.setSkipNextLogout(getHostContext(), true);
        Intent openGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        openGalleryIntent.setType("image/*");
        startActivityForResult(openGalleryIntent, 80);
    }

    /**
     * The camera is the first option and the gallery the second; each option runs the runnable
     * passed with it.
     */
    private void showImageSourceDialog() {
        ImageSourceDialog dialog = new ImageSourceDialog(getHostContext());

        dialog.setSecondOption("activityfeed_action_open_gallery", new SyncRunnable(this));

        dialog.setFirstOption("activityfeed_action_take_picture", new RefreshRunnable(this));

        dialog.showOptions();
    }

    /**
     * From API 23, the gallery opens only when all three permissions are granted. Otherwise all
     * three are requested with code 79, and onRequestPermissionsResult resumes the gallery. Below
     * API 23, permissions are granted at install time.
     */
    final void checkGalleryPermission() {
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            //Need to request permissions first
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.CAMERA) &&
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Permission available
                openGalleryIntent();
            } else {
                //Let's request permission
                ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 79);
            }
        } else {
            openGalleryIntent();
        }
    }

    /**
     * Same rule as the gallery check, but uses request code 77 and resumes startCameraCapture.
     */
    final void checkCameraPermission() {
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            //Need to request permissions first
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.CAMERA) &&
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Permission available
                startCameraCapture();
            } else {
                //Let's request permission
                ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 77);
            }
        } else {
            startCameraCapture();
        }
    }

    /*
     * Utilities
     */
    private String getRealPathFromUri(Uri uri) {
        if (null == uri) return "";

        String filePath = "";
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getHostActivity().getContentResolver().query(uri, filePathColumn, null, null, null);

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
            }

            cursor.close();
        }

        return filePath;
    }

    /**
     * A URI without an authority yields null, which getRealPathFromUri turns into "". Otherwise
     * the image is decoded in full and inserted into MediaStore, and the new entry's URI is
     * returned; a missing source is logged and yields null.
     */
    public static Uri resolveImageUri(Context inContext, Uri inImage) {
        if (inImage.getAuthority() == null) return null;
        Uri mediaUri = null;

        InputStream imageStream = null;
        try {
            imageStream = inContext.getContentResolver().openInputStream(inImage);
            Bitmap thumbnail = BitmapFactory.decodeStream(imageStream);

            mediaUri = ActivityFeedPostFragment.saveBitmapToUri(inContext, thumbnail);
        } catch (FileNotFoundException e) {
            Log.e("TC: AF", "Error while getting image URI : " + e.getMessage());
        } finally {
            try {
                if (null != imageStream) imageStream.close();
            } catch (IOException ex) {
                Log.e("TC: AF", "Error while getting image URI : " + ex.getMessage());
            }
        }

        return mediaUri;
    }

    /**
     * Inserts the bitmap into MediaStore under the title "Title" and parses the returned string
     * into a Uri.
     */
    public static Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String mediaPath = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(mediaPath);
    }

    /**
     * The path is chosen once per fragment instance and reused afterwards: external storage
     * "/images/activity_feed_<current millis>.png". It returns "" when that directory neither
     * exists nor can be created.
     */
    private String ensureImagePath() {
        if (StringUtils.isBlank(imagePath)) {
            File approot = new File(Environment.getExternalStorageDirectory() + "/images");
            if (!approot.exists() && !approot.mkdirs()) {
                return "";
            }
            imagePath = Environment.getExternalStorageDirectory() + "/images/activity_feed_" + System.currentTimeMillis() + ".png";
        }

        return imagePath;
    }

    /**
     * Keeps its own row list, separate from the fragment's suggestions. Each row shows an avatar
     * or initials and the joined name, and the bound record is stored as the row's tag. A tap
     * passes that record to insertMention on the fragment.
     */
    private static class SuggestionAdapter extends RecyclerView.Adapter<SuggestionViewHolder> implements View.OnClickListener {

        private int textColor;
        private WeakReference<ActivityFeedPostFragment> fragmentRef;
        private List<ContentRecord> items;

        public SuggestionAdapter(ActivityFeedPostFragment fragment, int textColor) {
            this.textColor = textColor;
            fragmentRef = new WeakReference<>(fragment);
            items = new ArrayList<>();
        }

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_suggestion_item, parent, false);
            return new SuggestionViewHolder(view, textColor);
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, int position) {
            // If the fragment has been collected, binding is skipped.
            if (null == fragmentRef.get()) return;
            ContentRecord suggestion = items.get(position);
            String firstname = suggestion.values.get("firstname");
            String lastname = suggestion.values.get("name");
            String imageUrl = suggestion.values.get("imageurl");
            if (StringUtils.isBlank(imageUrl)) {
                holder.avatarView.setVisibility(View.GONE);
                holder.initialsView.setVisibility(View.VISIBLE);
                holder.initialsView.setText(StringUtils.initials(firstname, lastname));
            } else {
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.initialsView.setVisibility(View.GONE);
                ImageUtil.showImageWithPlaceholder(holder.avatarView, imageUrl, R.drawable.icon_exhibitors);
            }
            StringBuilder nameBuilder = new StringBuilder();
            if (!StringUtils.isBlank(firstname)) {
                nameBuilder.append(firstname);
            }
            if (!StringUtils.isBlank(lastname)) {
                if (!StringUtils.isBlank(nameBuilder.toString())) nameBuilder.append(" ");
                nameBuilder.append(lastname);
            }
            holder.nameView.setText(nameBuilder.toString());
            holder.itemView.setTag(suggestion);
            // Every row shares this adapter as its click listener; the tag set just above
            // identifies which record was tapped.
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * Skips any record whose id is already in mentionedUserIds. If the fragment has been
         * collected, nothing is added and no change is signalled.
         */
        public void addItems(List<ContentRecord> suggestions) {
            if (null == fragmentRef.get()) return;
            for (ContentRecord suggestion : suggestions) {
                if (null != fragmentRef.get().mentionedUserIds && fragmentRef.get().mentionedUserIds.contains(suggestion.values.get("id"))) {
                    continue;
                }
                items.add(suggestion);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View view) {
            if (null == fragmentRef.get()) return;
            ContentRecord suggestion = (ContentRecord) view.getTag();
            fragmentRef.get().insertMention(suggestion);
        }
    }

    /**
     * Applies the text colour once, when the holder is created, so rebinding does not set it
     * again.
     */
    private static class SuggestionViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatarView;
        private TextView initialsView;
        private TextView nameView;

        public SuggestionViewHolder(View itemView, int textColor) {
            super(itemView);
            avatarView = (RoundedImageView) itemView.findViewById(R.id.iv_profile_picture);
            initialsView = (TextView) itemView.findViewById(R.id.tv_initial);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            nameView.setTextColor(textColor);
        }
    }

    /**
     * Looks up the id by the mention text and removes it from mentionedUserIds. The text-to-id
     * entry stays in the map, and an unknown or blank text changes nothing.
     */
    void removeMentionedUser(String userName) {
        if (null == mentionIdsByName || StringUtils.isBlank(userName)) return;
        String userId = mentionIdsByName.get(userName);
        if (StringUtils.isBlank(userId)) return;
        mentionedUserIds.remove(userId);
    }
}

/*
 * Previews a post's text and image and shares it through CleanupHelper.ShareTask, started from the
 * in-layout control or the action bar item. onCreate reads the content and post id from the
 * arguments, onViewCreated renders them, and sharePost builds the record and link. The instance is
 * retained, so these fields and the downsampled flag survive view recreation.
 */
package com.melvovio.app.modules.activityFeed1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.CleanupHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

import java.io.FileOutputStream;

public class SharePostFragment extends BaseFragment implements View.OnClickListener {

    private String imagePath;
    private String imageUrl;
    private String postText;
    private String postId;
    private CleanupHelper.ShareTask shareTask;
    /**
     * True once the file at imagePath has been rewritten, so later view rebuilds read it at full
     * size instead of shrinking it again.
     */
    private boolean imageDownsampled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_share, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.parseColor("#eeeeee"));

        int textColor = Localization.ThemeColors.getColor("textcolor");

        if (!StringUtils.isBlank(postText)) {
            TextView textView = view.findViewById(R.id.tv_text);
            textView.setText(postText);
            textView.setTextColor(textColor);
        }

        if (!StringUtils.isBlank(imagePath)) {
            ImageView imageView = view.findViewById(R.id.iv_picture);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of each dimension, so a 4000×3000 photo becomes
            // 1000×750. After the rewrite the file is already small and is read with size 1.
            options.inSampleSize = imageDownsampled ? 1 : 4;
            Bitmap selectedPostImage = BitmapFactory.decodeFile(imagePath, options);
            // the downsampled image replaces the original file once
            if (selectedPostImage != null && !imageDownsampled) {
                // The stream is closed after writing; errors are only logged and execution continues.
                try (FileOutputStream out_1 = new FileOutputStream(imagePath)) {
                    selectedPostImage.compress(Bitmap.CompressFormat.PNG, 100, out_1);
                    imageDownsampled = true;
                } catch (Exception e) {
                    Log.i("TC : ActivityFeed", "Error while processing captured image data : " + e.getMessage());
                }
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(selectedPostImage);
        }

        // When both a path and a URL are set, both target the same view and the URL load comes
        // last.
        if (!StringUtils.isBlank(imageUrl)) {
            ImageView imageView = view.findViewById(R.id.iv_picture);
            imageView.setVisibility(View.VISIBLE);
            ImageUtil.showImage(imageView, imageUrl);
        }

        view.findViewById(R.id.view_share_on_facebook).setOnClickListener(this);
        ViewStyler.applyFonts((ViewGroup) view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_share_on_facebook) {
            sharePost();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 77 is the id given to the share item in onCreateOptionsMenu; the event is still passed
        // to the superclass afterward.
        if (item.getItemId() == 77) {
            sharePost();
        }
        return super.onOptionsItemSelected(item);
    }

    private void sharePost() {
        // Without a view there is no anchor for the share task, so nothing is started.
        if (getView() == null) {
            return;
        }
        View anchorView = getView().findViewById(R.id.view_post_share);
        // A running share task is cancelled and dropped, so at most one runs at a time.
        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }

        ContentRecord contentRecord = new ContentRecord();
        contentRecord.values.put("PostText", postText);
        // a local image without URL is marked with a placeholder value
        if (!StringUtils.isBlank(imagePath) && StringUtils.isBlank(imageUrl)) {
            imageUrl = "Image exist";
        }
        // The placeholder is stored in imageUrl itself, so it is also the value passed to execute
        // and stays set for later shares.
        contentRecord.values.put("PostImage", imageUrl);

        // The path template gets the session's event id as its first argument and the post id as
        // its second.
        String postShareUrl = String.format(UrlUtil.joinWithAppBaseUrl(getContext(), "activityfeed2/event/%1$s/post/%2$s"), EventSession.getInstance().getEventId(), postId, "");

        shareTask = new CleanupHelper.ShareTask(this, postShareUrl, anchorView, contentRecord);
        shareTask.execute(imageUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps these fields across configuration changes, and the options
        // menu is needed for the share item.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (getArguments() == null) {
            Log.i("TC : Share UI", "Data not set");
            getActivity().finish();
            return;
        }
        postText = getArguments().getString("KEY_TEXT", "");
        imagePath = getArguments().getString("KEY_IMAGE_PATH", "");
        imageUrl = getArguments().getString("KEY_IMAGE_URL", "");
        postId = getArguments().getString("id", "");
        // Blank text, image path and image URL together leave nothing to share, so the activity is
        // closed.
        if (StringUtils.isBlank(postText)  &&  StringUtils.isBlank(imagePath)  &&  StringUtils.isBlank(imageUrl)) {
            Log.i("TC : Share UI", "Data not found");
            getActivity().finish();
            return;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Navigator2.track(this, Navigator2.buildEvent("103", "detail", postId));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item uses id 77 and is always shown as an action, with the share icon tinted in the
        // theme's navigation color.
        MenuItem item = menu.add(0, 77, 0, Localization.ThemeColors.getString("general_action_sort"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(ViewStyler.tintDrawableMultiply(getActivity(), R.drawable.ic_holo_share, Localization.ThemeColors.getColor("navigationColor")));
    }

}

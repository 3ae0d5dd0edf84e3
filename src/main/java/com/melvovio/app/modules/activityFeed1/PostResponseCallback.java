/*
 * Handles the server's answer after a post is submitted from ActivityFeedPostFragment. The new
 * post id arrives as extraData, and the result argument is not used. With no id, the user gets a
 * generic error toast. If the event's feed settings turn moderation on, a dialog explains that the
 * post awaits approval. Otherwise the activity closes with RESULT_OK and the id. When the share
 * toggle is selected, a share-post screen then opens with the post's text, image and id.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.views.DialogUtils;

class PostResponseCallback implements ActivityFeedManager.IResponseCallBack {
    final ActivityFeedPostFragment fragment;

    PostResponseCallback(ActivityFeedPostFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.melvovio.app.modules.activityFeed1.ActivityFeedManager.IResponseCallBack
    public void onResult(Object result, Object extraData) {
        try {
            // Progress is dismissed first so every exit below, including the error toast, leaves
            // no spinner behind.
            this.fragment.dismissProgress();
            String id = null;
            if (extraData instanceof String) {
                id = (String) extraData;
            }
            // A non-String or blank extraData both end up here. The 0 duration is
            // Toast.LENGTH_SHORT.
            if (StringUtils.isBlank(id)) {
                Toast.makeText(this.fragment.getActivity(), Localization.ThemeColors.getLabel("general_alert_message_something_wrong"), 0).show();
                return;
            }
            // The fragment may have been detached while the request ran, and everything below
            // needs its activity.
            if (this.fragment.getActivity() == null) {
                return;
            }
            ContentRecord activityFeedSettings = DatabaseHelper.queryFirstWhere("activityfeedsettings", "eventid", EventSession.getInstance().getEventId());
            // Missing settings default to "0", so only an explicit "1" routes to the moderation
            // dialog. That branch returns before any result is set or the activity is finished.
            if (activityFeedSettings.getTextOrDefault("moderation", "0").equals("1")) {
                DialogUtils.showPositiveDialog(this.fragment.getActivity(), false, Localization.ThemeColors.getLabel("actvityfeed_alert_title_moderation"), Localization.ThemeColors.getLabel("actvityfeed_alert_message_moderation"), Localization.ThemeColors.getLabel("general_alert_button_ok"), new PositiveDismissListener(this));
                return;
            }
            Toast.makeText(this.fragment.getActivity(), Localization.ThemeColors.getLabel("activityfeed_label_post_success_msg_text"), 0).show();
            Intent intent = new Intent();
            intent.putExtra("type", "KEY_POST_SUCCESS");
            intent.putExtra("KEY_EXTRA_DATA", id);
            // -1 is Activity.RESULT_OK. The caller reads "type" to tell a successful post apart
            // and gets the new post's id under KEY_EXTRA_DATA.
            this.fragment.getActivity().setResult(-1, intent);
            this.fragment.getActivity().finish();
            // Sharing is offered only when the toggle view exists and is selected; otherwise the
            // flow ends with the finished activity.
            if (this.fragment.shareToggleView == null || !this.fragment.shareToggleView.isSelected()) return;

            // The column argument is built as a where-clause prefix, so the lookup matches the
            // current event and a PostId equal to the new id. The stored PostImage becomes the
            // image URL for sharing, or stays "" when no row is found.
            ContentRecord record = DatabaseHelper.queryFirstWhere("ActivityFeed", "eventid == " + EventSession.getInstance().getEventId() + " AND PostId", id);
            String str = "";
            if (record != null) {
                str = record.getText("PostImage");
            }
            // Start Share Post Module
            Intent shareIntent = new Intent();
            shareIntent.putExtra("KEY_TEXT", this.fragment.postEditText.getText().toString());
            shareIntent.putExtra("KEY_IMAGE_URL", str);
            shareIntent.putExtra("KEY_IMAGE_PATH", this.fragment.imagePath);
            shareIntent.putExtra("id", id);
            Navigator.openWithType(this.fragment.getActivity(), shareIntent, Navigator.sharePostFragmentName, Localization.ThemeColors.getLabel("activityfeed_title_share_post"), Navigator.OpenType.Activity, true);
        }catch (Exception e){
            // Any failure while handling the result is logged and swallowed, so the callback never
            // throws back to its caller.
            Log.e("PostResponseCallback", "Failed to handle post result", e);
        }
    }

}

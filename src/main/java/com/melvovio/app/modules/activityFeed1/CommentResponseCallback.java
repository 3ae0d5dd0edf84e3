/*
 * Handles the server reply to posting a comment. The fragment's progress indicator is always
 * dismissed first, and the reply is read from extraData while result is ignored. The code then
 * either shows a generic error toast or hands the reply back to the calling activity and closes
 * it. Any exception inside, such as one raised when the fragment is detached, is swallowed.
 */
package com.melvovio.app.modules.activityFeed1;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;

class CommentResponseCallback implements ActivityFeedManager.IResponseCallBack {

    final ActivityFeedPostFragment owner;

    CommentResponseCallback(ActivityFeedPostFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object result, Object extraData) {
        try {
            owner.dismissProgress();
            String resultString = null;
            // Only a String extraData counts; any other type, or null, leaves resultString null
            // and leads to the error toast.
            if (extraData instanceof String) {
                resultString = (String) extraData;
            }
            if (StringUtils.isBlank(resultString)) {
                Toast.makeText(owner.getActivity(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            } else if (owner.getActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra("type", "KEY_COMMENT_SUCCESS");
                intent.putExtra("KEY_EXTRA_DATA", resultString);
                owner.getActivity().setResult(Activity.RESULT_OK, intent);
                owner.getActivity().finish();
            }
        } catch (Exception e) {
            // Do nothing
        }

    }

}

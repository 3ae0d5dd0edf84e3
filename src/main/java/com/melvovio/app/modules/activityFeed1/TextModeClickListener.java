/*
 * Routes taps on highlighted spans to the detail fragment. A blank span text shows an error toast;
 * otherwise the mode type picks a source post, a URL, IntentLauncher, or a mention at the span's
 * start offset. Any other type is ignored.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;
import android.widget.Toast;

import com.melvovio.app.utils.IntentLauncher;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.views.MelvovioTextView;

class TextModeClickListener implements MelvovioTextView.ModeClickListener {

    final ActivityFeedDetailFragment owner;

    TextModeClickListener(ActivityFeedDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onModeClick(Context context, int modeType, String modeText, int start, int end) {
        if (StringUtils.isBlank(modeText)) {
            Toast.makeText(context, Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (modeType) {
            // The text is trimmed first, so a five-character trimmed span passes on its last four
            // characters.
            case 0:
                // drops the leading marker character
                owner.openSourcePost(modeText.trim().substring(1));
                break;
            case 2:
                // Only the URL case passes the text on untrimmed.
                owner.openUrl(modeText);
                break;
            case 4:
                IntentLauncher.open(owner.getActivity(), modeText.trim());
                break;
            case 5:
                owner.openMention(modeText.trim(), start);
                break;
        }
    }

}

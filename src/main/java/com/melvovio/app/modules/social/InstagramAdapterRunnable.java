/*
 * Finishes an InstagramThread load: it attaches a new InstaAdapter over the thread's instaObjs to
 * its fragment, hides the loading bar, and shows an error toast if the thread set failed. It
 * touches views, so it must run on the UI thread.
 */
package com.melvovio.app.modules.social;

import android.view.View;
import android.widget.Toast;

import com.melvovio.app.utils.Localization;
import com.melvovio.deutschepostag36783.R;

class InstagramAdapterRunnable implements Runnable {

    final InstagramFragment.InstagramThread thread;

    InstagramAdapterRunnable(InstagramFragment.InstagramThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.fragment.setListAdapter(thread.fragment.new InstaAdapter(thread.fragment.getActivity(), thread.instaObjs));

        thread.fragment.view.findViewById(R.id.loading_bar).setVisibility(View.GONE);
        if (thread.failed)
            Toast.makeText(thread.fragment.getActivity(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
    }
}

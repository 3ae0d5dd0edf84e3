/*
 * Opens the tapped launcher item. If UserSession reports the item available for the current
 * activity, it opens through the launcher fragment with the item's id and type; otherwise
 * AppIdProvider opens the module by id. Any exception is printed and swallowed, so a failing tap
 * does not crash the app.
 */
package com.melvovio.app.modules.launcher;

import android.view.View;

import com.melvovio.app.utils.AppIdProvider;
import com.melvovio.app.utils.LauncherItem;
import com.melvovio.app.utils.ModuleFlags.UserSession;

class LauncherItemClickListener implements View.OnClickListener {
    final LauncherFragment2.TCLauncherAdapter adapter;
    final LauncherItem item;

    LauncherItemClickListener(LauncherFragment2.TCLauncherAdapter tcLauncherAdapter, LauncherItem item) {
        this.adapter = tcLauncherAdapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        try {
            if (UserSession.isAvailable(adapter.fragment.getActivity(), item.getId()))
                UserSession.openWithFragment(adapter.fragment.getActivity(), adapter.fragment, item.getId(), item.getType());
            else
                AppIdProvider.openModule(adapter.fragment.getActivity(), item.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Abstract base for the app's fragments that ties their lifecycle to the current event,
 * connectivity broadcasts and runtime permissions. onResume closes the host activity when no event
 * is selected, unless the fragment is one of the event-free list screens. It then registers the
 * subclass's online and offline receivers for package-prefixed NetworkChangeReceiver actions and
 * fires whichever one matches the current connectivity; onPause unregisters them. onViewCreated
 * prepares a loading dialog, starts the navbar title image fetch unless markTitleLoaded was
 * called, and applies fonts. Granted permission results are matched against pendingPermissions by
 * request code to launch the action waiting on them.
 */
package com.melvovio.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.BroadcastHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.IntentLauncher;
import com.melvovio.app.utils.ResourceDownloader;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;

import java.util.ArrayList;
import java.util.Iterator;

abstract public class BaseFragment extends Fragment {

    public ProgressDialog loadingDialog;
    public static String TITLE_KEY = "title";
    public static String SHOW_HOME_AS_UP_KEY = "showHomeAsUp";

    /**
     * Callers add an entry before requesting a permission; onRequestPermissionsResult removes
     * entries whose request code matches the result.
     */
    public ArrayList<RequestPermissionObject> pendingPermissions = new ArrayList<RequestPermissionObject>();
    /**
     * Same value as the code handled by the IntentLauncher branch in onRequestPermissionsResult.
     */
    public final int permissionRequestCode = 80;
    /**
     * Subclasses set these; when both are null, onResume registers nothing and onPause has nothing
     * to unregister.
     */
    protected BroadcastReceiver onlineReceiver;
    protected BroadcastReceiver offlineReceiver;
    /**
     * Set by markTitleLoaded; while false, each onViewCreated starts another title image fetch.
     */
    private boolean titleImageLoaded;
    /**
     * Kept across onCreateView calls so subclasses such as EventTabsFragment can reuse one
     * inflated view.
     */
    public View rootView;
    protected boolean viewReused;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the dialog that was tied to the destroyed view; it is null again until the next
        // onViewCreated.
        loadingDialog = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Context ctx = getContext();
        if (ctx != null) {
            // onResume may return before registering, and unregistering a receiver that is not
            // registered throws, so each call is wrapped on its own and the exception ignored.
            try {
                if (onlineReceiver != null)
                    ctx.unregisterReceiver(onlineReceiver);
            } catch (Exception ex) {
            }
            try {
                if (offlineReceiver != null)
                    ctx.unregisterReceiver(offlineReceiver);
            } catch (Exception ex) {
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // valid becomes false only for a test build with a context and no selected event; then
        // onResume skips both the close check and receiver registration.
        boolean valid = true;
        if (getContext() != null) {
            if (BroadcastHelper.isTestBuild()) {
                if (StringUtils.isBlank(EventSession.getInstance().getEventId())) {
                    valid = false;
                }
            }
        }
        if (valid) {
            if (StringUtils.isBlank(EventSession.getInstance().getEventId())) {
                // These four screens may show without an event; any other fragment finishes its
                // activity and returns before receivers are registered.
                if (this instanceof com.melvovio.app.modules.launcher.ModuleListFragment
                        || getClass().getName().equals("com.melvovio.app.modules.overview.OverviewListFragment")
                        || this instanceof com.melvovio.app.modules.launcher.EventListFragment
                        || getClass().getName().equals("com.melvovio.app.modules.events.EventSearchFragment")) {
                    // fragment can exist without selected event
                } else {
                    if (getActivity() != null) {
                        Log.v("EventApp", "Fragment closed, permission revoke");
                        getActivity().finish();
                    }
                    return;
                }
            }
            String ctxPckgName;
            Context ctx = getContext();
            if (ctx != null) {
                ctxPckgName = ctx.getPackageName();
                // The action names are prefixed with the package name, e.g.
                // "<package>.<connectedAction>", matching what NetworkChangeReceiver broadcasts.
                if (onlineReceiver != null) {
                    ctx.registerReceiver(onlineReceiver, new IntentFilter(
                            ctxPckgName + "."
                                    + NetworkChangeReceiver.connectedAction));
                }
                if (offlineReceiver != null) {
                    ctx.registerReceiver(offlineReceiver,
                            new IntentFilter(ctxPckgName + "."
                                    + NetworkChangeReceiver.disconnectedAction));
                }
                // Fires the matching receiver at once with a null intent, so the screen reflects
                // the current state without waiting for a change; receivers must accept a null
                // intent.
                if (NetworkChangeReceiver
                        .isNetworkConnected(ctx)) {
                    if (onlineReceiver != null) {
                        onlineReceiver.onReceive(ctx, null);
                    }
                } else {
                    if (offlineReceiver != null) {
                        offlineReceiver.onReceive(ctx, null);
                    }
                }
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle extras = getArguments();

        // A fresh non-cancelable dialog is created on each view creation and cleared again in onDestroyView().
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(ThemeColors
                .translate("general_alert_message_loading"));
        loadingDialog.setCancelable(false);

        // Tab containers call markTitleLoaded on their child fragments, which skips this fetch if
        // it happens before this point.
        if (!titleImageLoaded) {
            ResourceDownloader downloader = new ResourceDownloader();
            String str = "navbarTitleImage";
            downloader.fetch(str, new ActionBarTitleLoader(this, extras));
        }

        // Fonts are applied to the whole view hierarchy only when the created view is a ViewGroup.
        if (view != null && view instanceof ViewGroup)
            ViewStyler.applyFonts((ViewGroup) getView());
    }

    public String getTitle() {
        // Reads the same key as TITLE_KEY and requires the fragment to have arguments.
        return getArguments().getString("title");
    }

    public void markTitleLoaded() {
        titleImageLoaded = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null)
            return false;
        // The home (up) button acts as back; the super result is still returned, so this branch
        // does not report the item as consumed.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards the result to the hosting activity when it is a BaseActivity.
     *
     * @param requestCode
     * @param data
     */
    public void forwardActivityResult(int requestCode, Intent data) {
        // Results are dropped when the fragment is detached or its host is not a BaseActivity.
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).handleFragmentResult(requestCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Only continue when the first requested permission was granted
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            String permissionName = "";

            // Every entry with this request code is removed; if more than one matches, the last
            // one's name is the one used.
            Iterator<RequestPermissionObject> it = pendingPermissions.iterator();
            while (it.hasNext()) {
                RequestPermissionObject rpo = it.next();
                if (rpo.getRequestCode() == requestCode) {
                    permissionName = rpo.getPermissionName();
                    it.remove();
                }
            }

            // No pending entry for this code means there is nothing to launch.
            if (StringUtils.isBlank(permissionName))
                return;

            if (requestCode == 80) {
                IntentLauncher.launch(this.getActivity(), permissionName);
            } else if (requestCode == 81) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    getActivity().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(permissionName)));
                    return;
                }
            }
        }
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public Bundle getArgs() {
        return getArguments();
    }

    public Context getContext2() {
        return getContext();
    }

    public Context getHostContext() {
        return getContext();
    }

    public Bundle getArgumentsBundle() {
        return getArguments();
    }

    public View getContentView() {
        return getView();
    }

    public FragmentManager getChildManager() {
        return getChildFragmentManager();
    }

    public View getRootView() {
        return rootView;
    }

    public boolean usesCustomToolbar() {
        return false;
    }

    /**
     * A receiver whose onReceive does nothing; this class never registers it.
     */
    protected BroadcastReceiver placeholderReceiver = new NoOpReceiver(this);

    /**
     * Pairs a permission request code with the string that the result handler acts on once the
     * permission is granted.
     */
    public static class RequestPermissionObject {
        private String permissionName;
        private int requestCode;

        public RequestPermissionObject(int requestCode, String permissionName) {
            this.permissionName = permissionName;
            this.requestCode = requestCode;
        }

        public String getPermissionName() {
            return permissionName;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }
}

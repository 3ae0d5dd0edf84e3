package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melvovio.app.modules.launcher.AdFragment;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.deutschepostag36783.R;

/**
 * Generic screen that hosts one page. Navigator starts it with the page's fragment class name in
 * the "clazz" extra; that fragment is built with all extras as its arguments ("title", "id",
 * "showHomeAsUp", "isChildActivity", ...) and shown in R.id.contentbox1, with the ad banner in
 * R.id.ads when the event has ads. Subclasses without "clazz" (the launchers) fill contentbox1
 * themselves. Results started from the page come back to it through onActivityResult (permission
 * results through onRequestPermissionsResult), and the page hands its own result to the caller
 * through handleFragmentResult.
 */
public class BaseActivity extends TCActivity {

    private Fragment adsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        adsFragment = AdFragment.newInstance();

        String title = getIntent().getStringExtra("title");
        if (!StringUtils.isBlank(title)) setTitle(title);

        // On re-creation the fragment manager restores the page itself.
        if (savedInstanceState == null && getIntent().hasExtra("clazz")) {
            Fragment fragment = Navigator.createFragment(this, getIntent());
            if (fragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.contentbox1, fragment);
                if (Navigator2.isAdsEnabled()) ft.replace(R.id.ads, adsFragment);
                ft.commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen in front is the one incoming chat messages are routed to.
        TCApplication.setCurrentActivity(this);
    }

    /**
     * Results of activities the page started through this activity are passed on to the page.
     * Requests the page started itself (fragment request codes above 16 bits) already reach it
     * through the fragment manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) != 0) return;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentbox1);
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission results of requests the page made through this activity are passed on to it
     * likewise.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode & 0xffff0000) != 0) return;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentbox1);
        if (fragment != null) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The page's result becomes this screen's result for its caller.
     */
    public void handleFragmentResult(int resultCode, Intent data) {
        setResult(resultCode, data);
    }

    public Fragment getAdsFragment() {
        return adsFragment;
    }
}

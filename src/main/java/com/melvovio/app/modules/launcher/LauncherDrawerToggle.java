/*
 * Drawer toggle bound to a LauncherDrawer. After the drawer opens or closes, it invalidates the
 * options menu so the menu is rebuilt for the new state, and it syncs the toolbar indicator. On
 * open it also notifies the drawer list's adapter so the entries redraw; this cast requires
 * drawer.list to hold a LauncherDrawer.ListAdapter.
 */
package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

class LauncherDrawerToggle extends ActionBarDrawerToggle {
    final LauncherDrawer drawer;

    LauncherDrawerToggle(LauncherDrawer launcherDrawer, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawer = launcherDrawer;
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        drawer.invalidateOptionsMenu();
        syncState();
        ((LauncherDrawer.ListAdapter) drawer.list.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        drawer.invalidateOptionsMenu();
        syncState();
    }
}

package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melvovio.app.utils.AppIdProvider;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher whose modules sit in a side drawer: the drawer lists the scope's available launchers
 * under the event's header image (or its name), and a tap opens the module in the content area.
 */
public class LauncherDrawer extends BaseLauncher {
	DrawerLayout drawerLayout;
	ListView list;
	private LauncherDrawerToggle toggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_drawer);

		// The drawer's own toolbar is used only when the window brings no action bar.
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (getSupportActionBar() == null) {
			setSupportActionBar(toolbar);
		} else {
			toolbar.setVisibility(View.GONE);
			toolbar = null;
		}
		drawerLayout = findViewById(R.id.drawer_layout);
		toggle = new LauncherDrawerToggle(this, this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(toggle);
		toggle.syncState();

		list = findViewById(R.id.drawer_list);
		list.setAdapter(new ListAdapter(this, loadLaunchers()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContentRecord launcher = (ContentRecord) parent.getItemAtPosition(position);
				drawerLayout.closeDrawer(GravityCompat.START);
				AppIdProvider.openModule(LauncherDrawer.this, launcher.getText("id"));
			}
		});

		String topImage = ThemeColors.getImageUrl("navbarTitleImage");
		if (StringUtils.isBlank(topImage)) {
			new TopImageListener(this).onDrawableLoaded(null);
		} else {
			ImageUtil.loadDrawableAsync(topImage, new TopImageListener(this));
		}
		new Thread(new LauncherDrawerInitTask(this)).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		runOnUiThread(new LauncherDrawerRefreshTask(this));
	}

	/**
	 * The launchers of this screen's scope that are available, in launcher order.
	 */
	private List<ContentRecord> loadLaunchers() {
		List<ContentRecord> launchers = new ArrayList<ContentRecord>();
		for (ContentRecord record : DatabaseHelper.queryAllOrdered("launchers", type, typeId, "order_value +0 DESC, id")) {
			if (AppIdProvider.isAvailable(record)) {
				launchers.add(record);
			}
		}
		return launchers;
	}

	/**
	 * Keeps the drawer panel closed and out of reach of the edge swipe while there is nothing to
	 * list in it.
	 */
	void lockDrawerPanel() {
		if (drawerLayout == null) {
			return;
		}
		boolean empty = list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0;
		drawerLayout.setDrawerLockMode(empty ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	class ListAdapter extends ArrayAdapter<ContentRecord> {

		ListAdapter(Context context, List<ContentRecord> launchers) {
			super(context, 0, launchers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_listlauncher, parent, false);
			}
			ContentRecord record = getItem(position);
			ImageUtil.showImage((ImageView) convertView.findViewById(R.id.icon), record.getText("icon"));
			TextView title = convertView.findViewById(R.id.text);
			title.setText(record.getText("title"));
			title.setTextColor(ThemeColors.getColor("navigationColor"));
			convertView.findViewById(R.id.numberLT).setVisibility(View.GONE);
			return convertView;
		}
	}
}

package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.NotificationListFragment;
import com.melvovio.app.loopdcontainer.LoopdSplashActivity;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppIdProvider;
import com.melvovio.app.utils.BroadcastHelper;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UpdateChecker;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class ModuleListFragment extends NotificationListFragment {

	private String moduleTypeId;
	private ListAdapter adapter;
	private String moduleType;

	private LinearLayout updateBox;
	private TextView updateText;
	private Button updateButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(NetworkUtils.isNull(rootView))
			rootView = inflater.inflate(R.layout.listview, container, false);
		else {
			viewReused = true;
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		updateText = (TextView) rootView.findViewById(R.id.text_view_update_text);
		ViewStyler.applyTextFont(updateText);
		updateText.setTextColor(ThemeColors.getColor("textcolor"));
		updateText.setText(ThemeColors.getLabel("update_app_label_update_available_android"));
		updateButton = (Button) rootView.findViewById(R.id.button_update_text);
		updateButton.setText(ThemeColors.getLabel("update_app_action_update"));
		updateButton.setTextColor(ThemeColors.getColor("textcolorButtons"));
		updateButton.setBackgroundColor(ThemeColors.getColor("buttonBackgroundColor"));

		updateBox = (LinearLayout) rootView.findViewById(R.id.linear_update_box);
		if (UpdateChecker.shouldShowUpdateDialog(getActivity()))
			updateBox.setVisibility(View.VISIBLE);
		else
			updateBox.setVisibility(View.GONE);


		updateButton.setOnClickListener(new UpdateClickListener(this));

		getListView();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(viewReused) return;

		if(ThemeColors.getImageUrl("iPhone5launcherBackground") == null) {
			getView().setBackgroundColor(ThemeColors.getColor("launcherBackgroundColor"));
		} else {
			ImageUtil.loadBitmapAsync(ThemeColors.getImageUrl("iPhone5launcherBackground"), new ImageUtil.BitmapListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					View view = getView();
					if(view != null) {
						ImageView img = (ImageView) view.findViewById(R.id.bg);
						if(img != null)
							img.setImageBitmap(bitmap);
					}
				}
			});
		}

		Bundle b = getArguments();

		moduleType = b.getString("type");
		moduleTypeId = b.getString("typeid");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ContentRecord gr = (ContentRecord) l.getItemAtPosition(position);
		AppIdProvider.openModule(getActivity(), gr.getText("id"));
	}

	public void loadLaunchers() {
		if (adapter == null) {
			List<ContentRecord> list = DatabaseHelper.queryAllOrdered("launchers", moduleType, moduleTypeId, "order_value +0 DESC, id");
			List<ContentRecord> remlist = new ArrayList<ContentRecord>();
			for (ContentRecord r : list) {
				if (!AppIdProvider.isAvailable(r)) {
					remlist.add(r);
				}
			}
			for (ContentRecord r : remlist) {
				list.remove(r);
			}
			adapter = new ListAdapter(getActivity(), list);
			setListAdapter(adapter);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		loadLaunchers();
	}


	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.INSTANCE.trackPageView("event", EventSession.getInstance().getEventId());

		BaseLauncher.showUpdateDialog(getActivity());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (415 == resultCode) {
			if (data == null) {
				Intent ret = new Intent();
				ret.putExtra("eventid", moduleTypeId);
				getActivity().setResult(415, ret);
				
				getActivity().finish();
			} 
		} else if (246 == resultCode) {
			Intent intent = Login.createLoginIntent(getActivity());
			intent.putExtra("homebutton", BroadcastHelper.isProductionBuild());
			intent.putExtra("loginFromModule", true);
			intent.putExtra("restart", false);
			getActivity().startActivityForResult(intent, 0);
			
		} else if (Activity.RESULT_OK == resultCode && data != null) {
			
			// coming back from login
			if(data.hasExtra("login") && data.hasExtra("passhash")) {

				if (BroadcastHelper.isTestBuild()) {
					Intent intent = new Intent(getActivity(), LoopdSplashActivity.class);
					intent.putExtra("eventid", data.getStringExtra("eventId"));
					startActivity(intent);
				}
				
				Navigator.popOrFinish(this);
			}
		}
	}

	//Adapter

	private class ListAdapter extends ArrayAdapter<ContentRecord> {
		private LayoutInflater inflater;

		public ListAdapter(Context context, List<ContentRecord> questions) {
			super(context, 0, questions);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convHxview, ViewGroup parent) {
			ContentRecord i = getItem(position);
			View view;
			if (convHxview != null) {
				view = convHxview;
			} else {
				view = inflater.inflate(R.layout.cell_listlauncher, parent, false);
			}

			ImageView image = (ImageView)view.findViewById(R.id.icon);
			TextView title 	= (TextView) view.findViewById(R.id.text);
			TextView red = (TextView) view.findViewById(R.id.numberLT);

			ImageUtil.showImage(image, i.getText("icon"));

			title.setText(i.getText("title"));
			image.setContentDescription(i.getText("title"));

			red.setVisibility(View.GONE);
			if (i.getText("moduletypeid").equals("65")) {
				int msgCount = 0;

				msgCount += DatabaseHelper.countWhere("push", "read", "0");

				if (ModuleFlags.UserSession.getUserId(getContext()) != null) {
					msgCount += DatabaseHelper.countWhere("messages", "deleted == '0' AND userid == '" + ModuleFlags.UserSession.getUserId(getContext()) + "' AND read", "0");
				}

				if (msgCount > 0) {
					red.setVisibility(View.VISIBLE);
					red.setText(String.valueOf(msgCount));
					red.setContentDescription(msgCount + " " +
							ThemeColors.getLabel("general_label_notification"));
				}
			}

			if (i.getText("moduletypeid").equals("91")) {
				int msgCount = 0;

				msgCount += DatabaseHelper.countWhere("push", "read", "0");

				if (ModuleFlags.UserSession.getUserId(getContext()) != null) {
					msgCount += DatabaseHelper.countWhere("leads", "synced","0");

					if (msgCount > 0) {
						red.setVisibility(View.VISIBLE);
						red.setText(String.valueOf(msgCount));
						red.setContentDescription(msgCount + " " +
								ThemeColors.getLabel("general_label_notification"));
					}
				}
			} else if (i.getText("moduletypeid").equals("101")) {
				String message = AppIdProvider.getBadgeText(getContext(), i.getText("moduletypeid"));
				if (!StringUtils.isBlank(message)) {
					red.setVisibility(View.VISIBLE);
					red.setText(message);
					red.setContentDescription(message + " " + ThemeColors.getLabel("general_label_notification"));
				}
			}
			
			title.setTextColor(ThemeColors.getColor("launcherTextColor"));
			ViewStyler.applyTextFont(title);
			
			return view;
		}
	}
	
}

package com.melvovio.app.modules.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings (Navigator.settingsName): the languages the app offers (applanguages: name and
 * locale code), the one in use checked. A tap stores the code as the device preference "language"
 * and applies it; the result 415 then has the launcher start again through the splash, which loads
 * the app's data in that language.
 */
public class SettingsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.listview, container, false);
		final List<ContentRecord> languages = DatabaseHelper.queryWhereOrdered("applanguages", "appid", AppConfig.appId);
		List<String> names = new ArrayList<String>();
		String current = DeviceIds.getLocaleCode(getActivity(), null);
		ListView list = (ListView) rootView.findViewById(android.R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		for (ContentRecord language : languages) {
			names.add(language.getText("name"));
		}
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
		for (int i = 0; i < languages.size(); i++) {
			String code = languages.get(i).getText("value");
			if (code.equals(current) || code.equals(current.split("[-_]")[0])) {
				list.setItemChecked(i, true);
			}
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				Activity activity = getActivity();
				String code = languages.get(position).getText("value");
				DeviceIds.setStoredValue(activity, "language", code);
				TCApplication.updateLanguage(activity, code);
				activity.setResult(415);
				activity.finish();
			}
		});
		return rootView;
	}
}

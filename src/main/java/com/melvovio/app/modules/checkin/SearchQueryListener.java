/*
 * Handles a registrant search box. Submitting hides the keyboard, then either filters a local list
 * or runs a server search, depending on the event's offline check-in setting. Clearing the text
 * resets the filter.
 */
package com.melvovio.app.modules.checkin;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.api.RegistrantSearchTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final RegistrantSearchFragment host;

    SearchQueryListener(RegistrantSearchFragment host) {
        this.host = host;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        InputMethodManager imm = (InputMethodManager) host.getContext2().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(host.rootView7.getWindowToken(), 0);

        boolean isOffline = PrefsUtils.OfflineCheckIn.isOfflineUsage(host.getContext2(), EventSession.getInstance().getEventId());
        // Offline, loadRegistrants runs before filterList, so the query is applied to the list
        // after that reload.
        if (isOffline) {
            host.loadRegistrants();
            host.filterList(query);
        } else {
            // The three indexed fields name extra registrant data sent with the search to
            // registrant/checkinsearch; the query itself goes to execute.
            List<BasicNameValuePair> searchParams = new ArrayList<BasicNameValuePair>();
            searchParams.add(new BasicNameValuePair("fields[0]", "registrantmetavalue"));
            searchParams.add(new BasicNameValuePair("fields[1]", "registrantcategory"));
            searchParams.add(new BasicNameValuePair("fields[2]", "registranteseatingdata"));
            RegistrantSearchTask rst = new RegistrantSearchTask(new ProgressDialogListener(this), EventSession.getInstance().getEventId(), "registrant/checkinsearch", searchParams);
            rst.execute(query);
        }
        // Returning true marks the submit as handled, so SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only blank text resets the list; other typing does not search until the query is
        // submitted.
        if (StringUtils.isBlank(newText)) {
            host.filterList("");
        }
        return true;
    }
}

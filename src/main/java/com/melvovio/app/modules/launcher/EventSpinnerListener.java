package com.melvovio.app.modules.launcher;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import com.melvovio.app.loopdcontainer.LoopdEventTimelineActivity;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventNavigator;

/**
 * Recent-event switcher of test builds: a recent event opens that event's home, the "MORE" entry
 * opens the list of all events. Position 0 is the hidden placeholder and does nothing.
 */
class EventSpinnerListener implements AdapterView.OnItemSelectedListener {
    final BaseLauncher launcher;
    final SpinnerAdapter adapter;

    EventSpinnerListener(BaseLauncher launcher, SpinnerAdapter adapter) {
        this.launcher = launcher;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            return;
        }
        Object item = adapter.getItem(position);
        // Back to the placeholder, so picking the same entry again fires again.
        parent.setSelection(0);
        if (item instanceof ContentRecord) {
            EventNavigator.openEvent(launcher, null, ((ContentRecord) item).getText("id"));
        } else if ("MORE".equals(item)) {
            launcher.startActivity(new Intent(launcher, LoopdEventTimelineActivity.class));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

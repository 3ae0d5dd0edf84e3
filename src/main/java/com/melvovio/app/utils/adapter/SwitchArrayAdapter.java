/*
 * Shows each id/title/checked item as a row with a text label and a SwitchCompat, and passes each
 * toggle on to a subclass. getView inflates a new row and fills it from the item. It then attaches
 * a listener that writes the new state into the item before calling onSwitchChanged with the row
 * view and the item id. showLoading and hideLoading expect that same row view: they swap the
 * switch for a loading indicator and back, and turn off or restore whether the row responds.
 */
package com.melvovio.app.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that shows a labelled switch per item; subclasses handle the switch changes.
 */

public abstract class SwitchArrayAdapter extends ArrayAdapter<SwitchArrayAdapter.SwitchObject> {
    private List<SwitchObject> items = new ArrayList<>();

    public SwitchArrayAdapter(Context ctx, List<SwitchArrayAdapter.SwitchObject> data){
        super(ctx, R.layout.cell_switchview, data);
        this.items = data;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent){
        // The view passed in is not reused, so each bind gets a fresh switch that carries only
        // this item's listener.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_switchview, null);
        Object obj = getItem(pos);
        if(obj instanceof SwitchObject){
            final SwitchObject survey = (SwitchObject) obj;
            final TextView txttitle = v.findViewById(R.id.text);
            txttitle.setText(survey.getTitle());
            SwitchCompat switchView = v.findViewById(R.id.switchView);
            // The state is set before the listener is attached, so restoring it does not fire
            // onSwitchChanged.
            switchView.setChecked(survey.checked);
            switchView.setOnCheckedChangeListener(new CheckChangedListener(v, survey.getId()) {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The item is updated first, so the hook sees it already changed and a later
                    // rebind shows the new state.
                    survey.checked = isChecked;
                    super.onCheckedChanged(buttonView, isChecked);
                }
            });
        } else {
            // A null item fails the instanceof check and gets an empty placeholder instead of a
            // row.
            v = new View(getContext());
        }
        return v;
    }

    protected class CheckChangedListener implements CompoundButton.OnCheckedChangeListener{
        private View view;
        private String id;
        public CheckChangedListener(View v, String id){
            this.view = v;
            this.id = id;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onSwitchChanged(view, id, isChecked);
        }
    }

    public void showLoading(View view){
        view.setEnabled(false);
        view.setClickable(false);
        view.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);
        view.findViewById(R.id.switchView).setVisibility(View.GONE);
    }

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    public void hideLoading(View view){
        view.findViewById(R.id.loadingIndicator).setVisibility(View.GONE);
        view.findViewById(R.id.switchView).setVisibility(View.VISIBLE);
        view.setEnabled(true);
        view.setClickable(true);
    }

    /**
     * Subclasses can pass v to showLoading while their work runs and to hideLoading when it is
     * done.
     */
    protected abstract void onSwitchChanged(View v, String id, boolean isChecked);

    public static class SwitchObject{
        private String id;
        private String title;
        /**
         * Read when a row is bound; toggling the switch writes the new state back to this field.
         */
        private boolean checked;

        public SwitchObject(String id, String value, boolean checked){
            this.id = id;
            this.title = value;
            this.checked = checked;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}

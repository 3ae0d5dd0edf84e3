/*
 * Builds a list row from the cell_checkbox layout, holding a check box and a themed text label; a
 * tap anywhere on the row toggles the box.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.deutschepostag36783.R;

public class CheckBoxCell extends LinearLayout implements View.OnClickListener{

	private CheckBox checkBox;
	private TextView textView;
	
	/**
	 * initViews must run first because the setters below use the views it finds; the check state
	 * is set before the listener is attached, so the initial value does not reach the listener.
	 */
	public CheckBoxCell(Context context, String text, CompoundButton.OnCheckedChangeListener listener, boolean isChecked) {
		super(context);
		initViews();
		setText(text);
		setChecked(isChecked);
		setOnCheckChangeListener(listener);
	}

	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.cell_checkbox, this);
		ViewHelper.applyFonts(this);
		
		setOnClickListener(this);
		
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		textView = (TextView) findViewById(R.id.text);
		textView.setTextSize(15f);
		textView.setTextColor(ThemeColors.getColor("textcolor"));
		
		findViewById(R.id.innerwrapper).setBackgroundDrawable(ViewHelper.getDefaultStateDrawable());
	}

	@Override
	public void onClick(View v) {
		// Toggling fires the listener set through setOnCheckChangeListener, so a tap on the row is
		// reported the same way as a change of the box itself.
		checkBox.toggle();
	}

	public void setChecked(boolean isChecked) {
		checkBox.setChecked(isChecked);
	}

	public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
		checkBox.setOnCheckedChangeListener(checkedChangeListener);
	}

	public void setText(String text) {
		textView.setText(text);
	}
	
}

/*
 * Reads the message's description by the "id" argument and shows it, then writes read = "1" on the
 * same "messages" row. Both database calls run on the main thread while the view is set up, so
 * opening the page is what marks a message read.
 */
package com.melvovio.app.modules.messages;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

/**
 * Detail page of an inbox message (Navigator.messageDetailName): shows the "messages" row named by
 * the "id" argument and marks it read.
 */
public class MessageDetailFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires the fragment to have been given arguments holding "id".
        String id = getArguments().getString("id");
        ((TextView) view.findViewById(R.id.tv_desc)).setText(
                DatabaseHelper.queryFirstWhere("messages", "id", id).getText("description"));

        // Runs after the text is set, binding the id as an argument of the "id = ?" clause.
        ContentValues cv = new ContentValues();
        cv.put("read", "1");
        DatabaseHelper.updateWithArgs("messages", cv, "id = ?", new String[]{id});
    }
}

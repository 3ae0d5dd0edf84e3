package com.melvovio.app.modules.inbox;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.messages.MessageRecord;
import com.melvovio.app.modules.pubnub.views.ChatMessageView;
import com.melvovio.deutschepostag36783.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the inbox: each message's body and its time; unread messages are shown in bold. A row is
 * a chat bubble (ChatMessageView): a message linking to a module shows the module and opens it.
 */
class ContactRequestObserver extends ListAdapter<MessageRecord, ContactRequestObserver.MessageHolder> {
	private final LayoutInflater inflater;
	private final Context context;

	ContactRequestObserver(Context context) {
		super(new DiffUtil.ItemCallback<MessageRecord>() {
			@Override
			public boolean areItemsTheSame(@NonNull MessageRecord a, @NonNull MessageRecord b) {
				return a.getConversationId() == b.getConversationId() && a.getSenderId() == b.getSenderId()
						&& String.valueOf(a.getTimestamp()).equals(String.valueOf(b.getTimestamp()));
			}

			@Override
			public boolean areContentsTheSame(@NonNull MessageRecord a, @NonNull MessageRecord b) {
				return a.isRead() == b.isRead() && String.valueOf(a.getMessageBody()).equals(String.valueOf(b.getMessageBody()));
			}
		});
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@NonNull
	@Override
	public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new MessageHolder(inflater.inflate(R.layout.cell_inbox_message, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
		MessageRecord record = getItem(position);
		holder.text.setText(record.getMessageBody());
		holder.text.setTypeface(null, record.isRead() ? android.graphics.Typeface.NORMAL : android.graphics.Typeface.BOLD);
		holder.time.setText(DateUtils.getRelativeTimeSpanString(record.getTimeMillis(),
				System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
		// A message linking to a module ({"action": "linktomodule", "path": ...}) is a chat bubble that opens it.
		// A reused row first drops the link, title and hidden body of the message it showed before.
		holder.itemView.setOnClickListener(null);
		holder.itemView.findViewById(R.id.text_bold).setVisibility(View.GONE);
		holder.text.setVisibility(View.VISIBLE);
		JSONObject payload;
		try {
			payload = new JSONObject(record.getMessagePayload());
		} catch (JSONException e) {
			return;
		}
		if ("linktomodule".equals(payload.optString("action")) && context instanceof FragmentActivity) {
			((ChatMessageView) holder.itemView).setLinkedMessage((FragmentActivity) context, null, payload.optString("path"), false);
		}
	}

	static class MessageHolder extends RecyclerView.ViewHolder {
		final TextView text;
		final TextView time;

		MessageHolder(View itemView) {
			super(itemView);
			text = itemView.findViewById(R.id.text);
			time = itemView.findViewById(R.id.timestamp);
		}
	}
}

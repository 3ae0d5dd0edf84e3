/*
 * RecyclerView adapter that shows a list of AgendaRow texts, one TextView per row, in bold when
 * the row's flag is set. setItems swaps the whole list and redraws every row, and a null list
 * counts as empty. Each bound row gets an ItemClickListener built from its holder, row and
 * position. setOnItemClickListener stores the two-int callback in a package-visible field.
 */
package com.melvovio.app.modules.agenda;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.deutschepostag36783.R;

import java.util.List;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.ViewHolder> {

    private Context context;
    private List<AgendaRow> items;
    OnItemClickListener itemClickListener;

    public WordAdapter(Context context, List<AgendaRow> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be created before its data arrives.
        if (items == null) return 0;
        return items.size();
    }

    public void setItems(List<AgendaRow> items) {
        this.items = items;
        // No diff is computed, so every visible row is rebound after a swap.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The list here is non-null, because getItemCount returned more than zero for this
        // position to be bound.
        holder.bind(items.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only for layout parameters.
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_alphabet_layout, viewGroup, false);
        return new ViewHolder(rowView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Outer adapter reference, which the inner, non-static holder can hand to its click
         * listener.
         */
        final WordAdapter wordAdapter = WordAdapter.this;
        TextView wordView;

        public ViewHolder(View view) {
            super(view);

            // item_alphabet_layout must contain tv_word, or wordView is null and bind throws.
            wordView = (TextView) view.findViewById(R.id.tv_word);

        }

        public void bind(AgendaRow row, int position) {
            // Rows with null or null text are shown empty, in normal style and without a click
            // listener, so a recycled view does not keep what it had before.
            if (row != null && row.text != null) {
                wordView.setText(row.text);
                wordView.setTypeface(null, row.bold ? Typeface.BOLD : Typeface.NORMAL);
                wordView.setOnClickListener(new ItemClickListener(ViewHolder.this, row, position));
            } else {
                wordView.setText("");
                wordView.setTypeface(null, Typeface.NORMAL);
                wordView.setOnClickListener(null);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int alphabetIndex, int alphabetPosition);
    }
}

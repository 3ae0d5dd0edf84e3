package com.melvovio.app.modules.agenda;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Alphabet index beside the session list (Alpha mode): a column of section letters that jump the
 * list to their section when tapped, and a bubble that shows the text of the row the list has
 * scrolled to.
 */
public class RecyclerViewFastScroller extends LinearLayout implements WordAdapter.OnItemClickListener {

    /**
     * Gives the bubble text for a list position.
     */
    public interface BubbleTextGetter {
        String getBubbleText(int pos);
    }

    private static final int BUBBLE_HIDE_DELAY_MS = 1000;

    /** Height of this view, which runs alongside the list; kept by onSizeChanged. */
    int viewHeight;
    private final TextView bubble;
    private final RecyclerView indexList;
    private final WordAdapter wordAdapter;
    private RecyclerView recyclerView;
    private List<CountSource> rows;
    private List<AgendaRow> sections;
    private final FastScrollListener scrollListener = new FastScrollListener(this);
    private final Runnable hideBubble = new Runnable() {
        @Override
        public void run() {
            bubble.setVisibility(GONE);
        }
    };

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        bubble = new TextView(context);
        bubble.setSingleLine(true);
        bubble.setEllipsize(TextUtils.TruncateAt.END);
        bubble.setMaxEms(10);
        bubble.setGravity(Gravity.CENTER);
        bubble.setVisibility(GONE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        indexList = new RecyclerView(context);
        indexList.setLayoutManager(new LinearLayoutManager(context));
        wordAdapter = new WordAdapter(context, null);
        wordAdapter.setOnItemClickListener(this);
        indexList.setAdapter(wordAdapter);
        addView(indexList, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }

    /**
     * Attaches the scroller to the list and the rows (headers and sessions) that list shows.
     */
    public void setRecyclerView(RecyclerView recyclerView, List<CountSource> rows) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        this.rows = rows;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Shows the given section letters in the index, drawn bold when bold is true.
     */
    public void setSections(List<AgendaRow> sections, boolean bold) {
        this.sections = sections;
        if (sections != null) {
            for (AgendaRow row : sections) {
                row.bold = bold;
            }
        }
        wordAdapter.setItems(sections);
    }

    /**
     * Moves the bubble to y (within this view) and shows the text of the row at the same share of
     * the list, without scrolling the list itself.
     */
    public void setRecyclerViewPositionWithoutScrolling(float y) {
        if (recyclerView == null || recyclerView.getAdapter() == null || viewHeight <= 0) {
            return;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0) {
            return;
        }
        float proportion = Math.max(0f, Math.min(1f, y / viewHeight));
        int position = Math.min(itemCount - 1, (int) (proportion * itemCount));
        String text = null;
        if (recyclerView.getAdapter() instanceof BubbleTextGetter) {
            text = ((BubbleTextGetter) recyclerView.getAdapter()).getBubbleText(position);
        }
        if (TextUtils.isEmpty(text)) {
            bubble.setVisibility(GONE);
            return;
        }
        bubble.setText(text);
        bubble.setVisibility(VISIBLE);
        int bubbleHeight = bubble.getHeight();
        bubble.setY(Math.max(0, Math.min(viewHeight - bubbleHeight, y - bubbleHeight / 2f)));
        removeCallbacks(hideBubble);
        postDelayed(hideBubble, BUBBLE_HIDE_DELAY_MS);
    }

    /**
     * A tapped letter scrolls the list to its section header; without a header row for it, to the
     * letter's first session.
     */
    @Override
    public void onItemClick(int alphabetIndex, int alphabetPosition) {
        if (recyclerView == null || sections == null || alphabetPosition < 0 || alphabetPosition >= sections.size()) {
            return;
        }
        String letter = sections.get(alphabetPosition).text;
        int target = alphabetIndex;
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                CountSource row = rows.get(i);
                if (row instanceof FilterOption && letter != null && letter.equals(((FilterOption) row).getValue())) {
                    target = i;
                    break;
                }
            }
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(target, 0);
        } else {
            recyclerView.scrollToPosition(target);
        }
    }
}

// Stand-in for cz.intik.overflowindicator.OverflowPagerIndicator (intik/overflow-pager-indicator, not served by Maven Central): one dot per item of the attached RecyclerView, the current one highlighted.
package cz.intik.overflowindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws one full-size dot per adapter item with no upper limit and a fixed dim alpha for the rest,
 * whereas the library shows a capped number of dots and shrinks those near the edges when the
 * items overflow.
 */
public class OverflowPagerIndicator extends LinearLayout {

    private RecyclerView recyclerView;
    private int current;

    public OverflowPagerIndicator(Context context) {
        this(context, null);
    }

    public OverflowPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows one dot per item of the RecyclerView's adapter and follows its data changes.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateDots();
                }
            });
        }
        updateDots();
    }

    /**
     * Highlights the dot of the given item.
     */
    public void onPageSelected(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == current ? 1f : 0.4f);
        }
    }

    private void updateDots() {
        removeAllViews();
        int count = recyclerView == null || recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        int size = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.DKGRAY);
            dot.setBackgroundDrawable(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(dot, params);
        }
        onPageSelected(Math.min(current, Math.max(0, count - 1)));
    }
}

/*
 * Draws a copy of the current section header pinned over the top of a RecyclerView, and slides it
 * up as the next header arrives. On every draw pass it inflates and binds a fresh header for the
 * first visible child through the callback and measures it to the list width. It then checks the
 * child under the header's bottom edge to choose between pinned and pushed drawing. The
 * constructor also registers an EdgeTouchListener on the list, passing this decoration.
 */
package com.melvovio.app.modules.agenda;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderInterface callback;
    /**
     * Measured height of the most recently drawn header; layoutHeader updates it on every draw
     * pass.
     */
    int headerHeight;

    public StickyHeaderDecoration(RecyclerView view, StickyHeaderInterface callback) {
        this.callback = callback;
        view.addOnItemTouchListener(new EdgeTouchListener(this));
    }

    public interface StickyHeaderInterface {
        boolean isHeader(int itemPosition);
        int getHeaderId(int itemPosition);
        int getHeaderLayout(int headerPosition);
        void bindHeader(View itemView, int headerPosition);
    }

    /**
     * Returns the child whose span covers y = headerEnd (top <= y < bottom), or null when none
     * does, for example in the gap below a short list.
     */
    private  View findHeaderChild(RecyclerView parent, int headerEnd) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View healthDashboardHeader = parent.getChildAt(i);
            if (healthDashboardHeader.getBottom() > headerEnd && healthDashboardHeader.getTop() <= headerEnd) {
                return healthDashboardHeader;
            }
        }
        return null;
    }

    /**
     * Width is the list width minus horizontal padding, applied through the header's layout
     * params; height is left unconstrained, so the header takes its own height. The header is laid
     * out at the origin because drawing translates the canvas.
     */
    private void layoutHeader (ViewGroup parent, View header) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop()+parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(childWidth, childHeight);
        headerHeight = header.getMeasuredHeight();
        header.layout(0,0,header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topChildPosition = parent.getChildAdapterPosition(topChild);


        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // A new header view is inflated and bound on every frame; it is never attached to the
        // list, only drawn.
        View currentHeader = createHeader(topChildPosition, parent);
        layoutHeader(parent, currentHeader);
        View childInContact = findHeaderChild(parent,currentHeader.getBottom() );
        // When no child lies under the header's bottom, nothing is drawn this frame.
        if (childInContact == null) {
            return;
        }
        // When a header row touches the pinned header's bottom, the pinned header is drawn pushed
        // up.
        if (callback.isHeader(parent.getChildAdapterPosition(childInContact))) {
            drawPushedHeader(canvas, currentHeader, childInContact);
            return;
        }
        drawHeader(canvas, currentHeader);

    }

    /**
     * getHeaderId maps the adapter position to the header's position, which then both selects the
     * layout and is passed to bindHeader.
     */
    private View createHeader(int topChildPosition, RecyclerView parent) {
        int headerId = callback.getHeaderId(topChildPosition);
        int headerLayout = callback.getHeaderLayout(headerId);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(headerLayout, parent, false);
        callback.bindHeader(view, headerId);
        return view;
    }


    private  void drawHeader(Canvas canvas, View header) {
        canvas.save();
        canvas.translate(0,0);
        header.draw(canvas);
        canvas.restore();
    }

    /**
     * Shifts the canvas by the next header's top minus the current header's height: next top 40
     * and height 60 give translate(0, -20), so the old header slides off as the new one rises.
     */
    private  void drawPushedHeader(Canvas canvas, View currentHeader, View nextChildHeader) {
        canvas.save();
        canvas.translate(0, nextChildHeader.getTop()-currentHeader.getHeight());
        currentHeader.draw(canvas);
        canvas.restore();
    }
}

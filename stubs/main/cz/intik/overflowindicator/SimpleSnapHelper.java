// Stand-in for cz.intik.overflowindicator.SimpleSnapHelper (intik/overflow-pager-indicator, not served by Maven Central): snaps one item at a time and tells the indicator which item is shown.
package cz.intik.overflowindicator;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleSnapHelper extends LinearSnapHelper {

    private final OverflowPagerIndicator indicator;

    public SimpleSnapHelper(OverflowPagerIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (position != RecyclerView.NO_POSITION) {
            indicator.onPageSelected(position);
        }
        return position;
    }
}

/*
 * Computes per-item margins for a RecyclerView from an inner spacing, a top gap between items, and
 * four outer margins. getItemOffsets picks a helper by layout manager type and orientation,
 * passing the adapter position and item count. Edge items get the outer margins, and neighbours
 * each get half the spacing so that two of them together give the full gap. Staggered grids and
 * other managers get only the base offsets.
 */
package com.nornenix.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration{

    private int spacing;
    private int innerTop;
    private int outerLeft;
    private int outerTop;
    private int outerRight;
    private int outerBottom;

    /**
     * Outer margins default to 0 on all sides.
     */
    public RecyclerViewItemDecoration(int spacing, int innerTop) {
        this(spacing, innerTop, 0, 0, 0, 0);
    }

    /**
     * Applies one outer margin to all four sides.
     */
    public RecyclerViewItemDecoration(int spacing, int innerTop, int outer) {
        this(spacing, innerTop, outer, outer, outer, outer);
    }

    public RecyclerViewItemDecoration(int spacing, int innerTop, int outerLeft, int outerTop, int outerRight, int outerBottom) {
        this.spacing = spacing;
        this.innerTop = innerTop;
        this.outerLeft = outerLeft;
        this.outerTop = outerTop;
        this.outerRight = outerRight;
        this.outerBottom = outerBottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The base call zeroes outRect, so any branch that sets nothing leaves the item without
        // offsets.
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        // Grid is tested before Linear because GridLayoutManager extends LinearLayoutManager; the
        // other order would send grids to the list helpers.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            if (GridLayoutManager.VERTICAL == layoutManager.getOrientation()) {
                // A single-span grid lays out like a list, so it uses the list helpers.
                if (spanCount == 1) {
                    applyVerticalOffsets(outRect, position, itemCount);
                } else {
                    applyVerticalGridOffsets(outRect, position, itemCount, spanCount);
                }
            }else if(GridLayoutManager.HORIZONTAL == layoutManager.getOrientation()) {
                if (spanCount == 1) {
                    applyHorizontalOffsets(outRect, position, itemCount);
                }else {
                    applyHorizontalGridOffsets(outRect, position, itemCount, spanCount);
                }
            }
        }else if(parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (LinearLayoutManager.VERTICAL == layoutManager.getOrientation()) {
                applyVerticalOffsets(outRect, position, itemCount);
            }else if(LinearLayoutManager.HORIZONTAL == layoutManager.getOrientation()) {
                applyHorizontalOffsets(outRect, position, itemCount);
            }
        }else if(parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            // no offsets for staggered grids
        }
    }

    /**
     * With spacing 10, each inner edge gets 5, giving a 10 px gap between items; an odd spacing
     * such as 7 gives 3 + 3. A single item gets outer margins on both ends.
     */
    private void applyHorizontalOffsets(@NonNull Rect outRect, int position, int itemCount) {
        if (position == 0) {
            outRect.set(outerLeft, outerTop, itemCount == 1 ? outerRight : spacing / 2, outerBottom);
        }else if(position == itemCount - 1){
            outRect.set(spacing / 2, outerTop, outerRight, outerBottom);
        }else {
            outRect.set(spacing / 2, outerTop, spacing / 2, outerBottom);
        }
    }

    /**
     * Only the first item gets outerTop, and later ones get innerTop above them. With one item,
     * only the first branch runs, so it gets no bottom margin.
     */
    private void applyVerticalOffsets(@NonNull Rect outRect, int position, int itemCount) {
        if (position == 0) { // first item
            outRect.set(outerLeft, outerTop, outerRight,0);
        }else if(position == itemCount - 1){ // last item
            outRect.set(outerLeft, innerTop, outerRight,outerBottom);
        }else {
            outRect.set(outerLeft, innerTop, outerRight,0);
        }
    }

    private void applyVerticalGridOffsets(@NonNull Rect outRect, int position, int itemCount, int spanCount) {
        int columnCount = itemCount / spanCount + (itemCount % spanCount == 0 ? 0 : 1);
        int line = position / spanCount;
        // For the first slot in a line this value is 1, for the last slot it is 0, and otherwise
        // it is in between. For example, position 6 with span 3 gives 7 % 3 = 1, the first-slot
        // branch.
        int column = (position + 1) % spanCount;
        if (column == 1) { // first column
            outRect.set(outerLeft, line == 0 ? outerTop : innerTop, spacing / 2, line == columnCount - 1 ? outerBottom : 0);
        }else if(column == 0) { // last column
            outRect.set(spacing / 2, line == 0 ? outerTop : innerTop, outerRight, line == columnCount - 1 ? outerBottom : 0);
        }else {
            outRect.set(spacing / 2, line == 0 ? outerTop : innerTop, spacing / 2, line == columnCount - 1 ? outerBottom : 0);
        }
    }

    private void applyHorizontalGridOffsets(@NonNull Rect outRect, int position, int itemCount, int spanCount) {
        int columnCount = itemCount / spanCount + (itemCount % spanCount == 0 ? 0 : 1);
        int line = position / spanCount;
        // Here each line runs vertically, so the first and last lines take outerLeft and
        // outerRight, and a slot value of 1 or 0 picks the top or bottom outer margin.
        int column = (position + 1) % spanCount;
        if (column == 1) { // first row
            outRect.set(line == 0 ? outerLeft : spacing / 2, outerTop, line == columnCount - 1 ? outerRight : spacing / 2, 0);
        }else if(column == 0) { // last row
            outRect.set(line == 0 ? outerLeft : spacing / 2, innerTop, line == columnCount - 1 ? outerRight : spacing / 2, outerBottom);
        }else {
            outRect.set(line == 0 ? outerLeft : spacing / 2, innerTop, line == columnCount - 1 ? outerRight : spacing / 2, 0);
        }
    }
}

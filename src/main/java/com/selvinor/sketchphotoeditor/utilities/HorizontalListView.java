/*
 * Lays every adapter view out left to right in one row and scrolls it sideways. When the adapter
 * reports a change, the observer sets a flag and asks for layout. The next onLayout then rebuilds
 * all children from the adapter, measures and places them, records the total content width and
 * re-clamps the scroll. Touches are intercepted so the row alone decides between a drag and a tap.
 * A drag scrolls within the content width, and a tap is turned into performItemClick on the child
 * under the finger.
 */
package com.selvinor.sketchphotoeditor.utilities;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows every view of its adapter side by side in one row that scrolls sideways by drag. A tap
 * on an item reaches the OnItemClickListener. Views are not recycled, which suits short lists.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    /**
     * The distance a finger must move before a touch counts as a drag instead of a tap.
     */
    private final int touchSlop;
    private ListAdapter adapter;
    private int dividerWidth;
    /**
     * The total width of the row including padding. scrollTo uses it to limit the scroll range.
     */
    private int contentWidth;
    /**
     * Makes the next onLayout discard all children and create them again from the adapter.
     */
    private boolean dataChanged;
    private boolean dragging;
    private float downX, lastX;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the row as changed; the rebuild waits for the layout pass this requests.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is handled like a change, so the row rebuilds from whatever
            // the adapter then holds.
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the gap between items in pixels. */
    public void setDividerWidth(int width) {
        dividerWidth = width;
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // Stops the old adapter from triggering rebuilds of this view.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts scrolled to its left end.
        scrollTo(0, 0);
        // Forces a rebuild even when the new adapter is null, which clears the old children.
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        // The row has no selection, so there is no selected view and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && adapter != null && !adapter.isEmpty()) {
            // Without an exact height the row takes the natural height of its first item.
            View first = getChildCount() > 0 ? getChildAt(0) : adapter.getView(0, null, this);
            // Passing the UNSPECIFIED constant as a spec means an unbounded size, so the item
            // reports its natural height. Before the first layout a throwaway view from the
            // adapter is measured instead of a child.
            first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int wanted = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // With AT_MOST the natural height is capped: a 300px limit and 180px wanted give 180.
            // With UNSPECIFIED the row takes the wanted height.
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(height, wanted) : wanted;
        }
        // Width follows the parent's spec, because the content scrolls and does not set the row's
        // width.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            // The InLayout variants change children without asking for another layout during this
            // one.
            removeAllViewsInLayout();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    // No convertView is passed, so every rebuild creates fresh views for all
                    // items.
                    View child = adapter.getView(i, null, this);
                    LayoutParams lp = child.getLayoutParams();
                    if (lp == null) {
                        // Children without their own params fill the row's height and take their
                        // natural width.
                        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    }
                    // The last argument stops the added view from requesting another layout.
                    addViewInLayout(child, -1, lp, true);
                }
            }
            dataChanged = false;
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            // A fixed positive width is enforced exactly. WRAP_CONTENT and MATCH_PARENT, which are
            // negative, both measure at natural width, while the height always fills the row.
            child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            int y = getPaddingTop();
            child.layout(x, y, x + child.getMeasuredWidth(), y + height);
            // Each child starts one divider after the previous child's right edge.
            x += child.getMeasuredWidth() + dividerWidth;
        }
        // The divider after the last child is taken back out. Two 100px children with a 10px
        // divider and no padding give x = 220 and a content width of 210.
        contentWidth = x - (getChildCount() > 0 ? dividerWidth : 0) + getPaddingRight();
        scrollBy(0, 0); // re-clamps the offset to the new content width
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps the row within its content: no scrolling past either end.
        super.scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The row handles every touch itself, so clickable items cannot swallow taps or drags.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts as a possible tap from this point.
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger passes the slop the gesture stays a drag, even if the finger
                // comes back.
                dragging |= Math.abs(ev.getX() - downX) > touchSlop;
                if (dragging) {
                    // Scrolls opposite to the finger. lastX changes only while dragging, so the
                    // first step also covers the slop distance.
                    scrollBy((int) (lastX - ev.getX()), 0);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // The tap point is converted to content coordinates by adding the scroll, so
                    // it matches the children's layout positions.
                    performTap((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Reports a click on the item under the content point (x, y), if there is one. */
    private void performTap(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                // Children were added in adapter order, so a child's index is also its adapter
                // position and item id.
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}

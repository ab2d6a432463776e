package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Stand-in for the HListView library's horizontal list: it lays one child per adapter item side by
 * side at its full height, and rebuilds them when the adapter's data changes.
 */
public class HListView extends AbsHListView {

    private ListAdapter adapter = null;
    /**
     * A selection asked for before the children were laid out; it is applied by the next layout.
     */
    private int pendingSelection = -1;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            HListView.this.rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            HListView.this.rebuildChildren();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(this.dataSetObserver);
        }
        removeAllViewsInLayout();
        rebuildChildren();
    }

    /**
     * Scrolls so that the item stands first in view, as far as the row can scroll.
     */
    @Override
    public void setSelection(int position) {
        if (isLaidOut() && !isLayoutRequested() && position < getChildCount()) {
            scrollTo(getChildAt(position).getLeft() - getPaddingLeft(), 0);
        } else {
            this.pendingSelection = position;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int width = child.getLayoutParams().width;
            final int childWidthSpec = width >= 0
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        if (this.pendingSelection >= 0 && this.pendingSelection < getChildCount()) {
            scrollTo(getChildAt(this.pendingSelection).getLeft() - getPaddingLeft(), 0);
        } else {
            scrollTo(getScrollX(), 0);
        }
        this.pendingSelection = -1;
    }

    /**
     * Asks the adapter for every item's view again, handing it the old child at that place to
     * reuse.
     */
    private void rebuildChildren() {
        final int count = this.adapter == null ? 0 : this.adapter.getCount();
        final View[] oldChildren = new View[getChildCount()];
        for (int i = 0; i < oldChildren.length; i++) {
            oldChildren[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        // Makes a view for every item, however many; the library's list makes only those in view
        // and recycles the ones scrolled out.
        for (int i = 0; i < count; i++) {
            final View child = this.adapter.getView(i, i < oldChildren.length ? oldChildren[i] : null, this);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, layoutParams, true);
        }
        requestLayout();
        invalidate();
    }
}

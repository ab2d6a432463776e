package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

/**
 * Stand-in for the HListView library's AbsHListView: scrolls its row of children sideways by touch,
 * reports taps as item clicks, and tells its scroll listener about scrolling.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final int touchSlop;
    private OnScrollListener onScrollListener = null;
    private float downX;
    private float lastX;
    private boolean isDragging = false;

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * The first child whose right edge is still in view. Children stand in adapter order.
     */
    public int getFirstVisiblePosition() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getRight() > getScrollX() + getPaddingLeft()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * How far the row can scroll: its content width beyond the visible width.
     */
    protected int getMaxScrollX() {
        final int contentRight = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() + getPaddingRight() : 0;
        return Math.max(0, contentRight - getWidth());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.onScrollListener != null) {
            int visibleCount = 0;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child.getRight() > l && child.getLeft() < l + getWidth()) {
                    visibleCount++;
                }
            }
            this.onScrollListener.onScroll(this, getFirstVisiblePosition(), visibleCount, getChildCount());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.downX = event.getX();
            this.lastX = this.downX;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - this.downX) > this.touchSlop) {
            startDragging();
        }
        return this.isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.lastX = this.downX;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!this.isDragging && Math.abs(event.getX() - this.downX) > this.touchSlop) {
                    startDragging();
                }
                if (this.isDragging) {
                    scrollBy((int) (this.lastX - event.getX()), 0);
                    this.lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (this.isDragging) {
                    // Stops at once with no fling; the library's list flings on at the release
                    // speed and reports a fling state before going idle.
                    stopDragging();
                } else {
                    clickChildAt(event.getX());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (this.isDragging) {
                    stopDragging();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startDragging() {
        this.isDragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (this.onScrollListener != null) {
            this.onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        }
    }

    private void stopDragging() {
        this.isDragging = false;
        if (this.onScrollListener != null) {
            this.onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private void clickChildAt(float x) {
        final float contentX = x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                performItemClick(child, i, getItemIdAtPosition(i));
                return;
            }
        }
    }
}

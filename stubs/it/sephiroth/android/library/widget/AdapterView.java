package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Stand-in for the HListView library's AdapterView (no registry serves the library): a view group
 * whose children come from an Adapter and that reports taps on them.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener = null;

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract void setSelection(int position);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Tells the click listener, as a tap on the item does. False when no listener is set.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (this.onItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        this.onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    public Object getItemAtPosition(int position) {
        final T adapter = getAdapter();
        // A position past the end gives null here, and -1 below; Android's AdapterView, which the
        // library's follows, hands such a position to the adapter.
        return (adapter == null || position < 0 || position >= adapter.getCount()) ? null : adapter.getItem(position);
    }

    public long getItemIdAtPosition(int position) {
        final T adapter = getAdapter();
        return (adapter == null || position < 0 || position >= adapter.getCount()) ? -1 : adapter.getItemId(position);
    }
}

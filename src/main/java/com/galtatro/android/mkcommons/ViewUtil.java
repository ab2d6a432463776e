/*
 * Builds and renders views off screen: parentHolderForRendering gives a detached parent to inflate
 * against, and renderToDrawable turns the result into a bitmap drawable.
 */
package com.galtatro.android.mkcommons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewUtil {

    public static int generateViewId() {
        // The ids handed out do not clash with ids generated from resources.
        return View.generateViewId();
    }

    /**
     * A detached parent to inflate views against that are only rendered, never shown, so their
     * layout parameters resolve.
     */
    public static ViewGroup parentHolderForRendering() {
        return new FrameLayout(Android.getApplication());
    }

    /**
     * Measures and lays out a detached view at its wanted size and draws it into a bitmap.
     */
    public static Drawable renderToDrawable(View view) {
        // UNSPECIFIED lets the view take its wanted size; layout must follow measure so children
        // have positions before drawing.
        final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // createBitmap rejects a width or height of 0, so a view measured 0 by 0 still gets a 1 by
        // 1 bitmap.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(Android.getApplication().getResources(), bitmap);
    }
}

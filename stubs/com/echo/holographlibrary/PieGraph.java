package com.echo.holographlibrary;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for HoloGraphLibrary's PieGraph (no registry serves the library): draws its slices as a
 * ring, each in proportion to its value, and animates every slice from its value to its goal
 * value.
 */
public class PieGraph extends View {

    private final ArrayList<PieSlice> slices = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    /**
     * The hole in the middle, in 255ths of the radius.
     */
    private int innerCircleRatio = 0;
    private int duration = 300;
    private Interpolator interpolator = new LinearInterpolator();
    private Animator.AnimatorListener animationListener = null;
    private ValueAnimator animator = null;

    public PieGraph(Context context) {
        this(context, null);
    }

    public PieGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public ArrayList<PieSlice> getSlices() {
        return slices;
    }

    public PieSlice getSlice(int index) {
        return slices.get(index);
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    public void removeSlices() {
        slices.clear();
        invalidate();
    }

    public void setInnerCircleRatio(int innerCircleRatio) {
        this.innerCircleRatio = innerCircleRatio;
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Told when an animation ends, and when a cancelled one ends too.
     */
    public void setAnimationListener(Animator.AnimatorListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Moves each slice from its present value to its goal value over the duration.
     */
    public void animateToGoalValues() {
        cancelAnimating();
        final List<PieSlice> animatedSlices = new ArrayList<>(slices);
        final float[] startValues = new float[animatedSlices.size()];
        for (int i = 0; i < startValues.length; i++) {
            startValues[i] = animatedSlices.get(i).getValue();
        }

        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float fraction = (Float) animation.getAnimatedValue();
                for (int i = 0; i < startValues.length; i++) {
                    final PieSlice slice = animatedSlices.get(i);
                    slice.setValue(startValues[i] + (slice.getGoalValue() - startValues[i]) * fraction);
                }
                invalidate();
            }
        });
        if (animationListener != null) {
            valueAnimator.addListener(animationListener);
        }
        this.animator = valueAnimator;
        valueAnimator.start();
    }

    public void cancelAnimating() {
        if (animator != null) {
            final ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0f;
        for (PieSlice slice : slices) {
            total += Math.max(0f, slice.getValue());
        }
        if (total <= 0f) {
            return;
        }

        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float height = getHeight() - getPaddingTop() - getPaddingBottom();
        final float radius = Math.min(width, height) / 2f;
        final float ringWidth = radius * (1f - innerCircleRatio / 255f);
        final float centerX = getPaddingLeft() + width / 2f;
        final float centerY = getPaddingTop() + height / 2f;
        // The ring is drawn as a stroke along the middle of its width.
        final float strokeRadius = radius - ringWidth / 2f;
        ringBounds.set(centerX - strokeRadius, centerY - strokeRadius, centerX + strokeRadius, centerY + strokeRadius);
        paint.setStrokeWidth(ringWidth);

        float startAngle = -90f;
        for (PieSlice slice : slices) {
            final float sweep = 360f * Math.max(0f, slice.getValue()) / total;
            paint.setColor(slice.getColor());
            canvas.drawArc(ringBounds, startAngle, sweep, false, paint);
            startAngle += sweep;
        }
    }
}

/*
 * Holds a 0 to 100 value that the touch handler, setProgress and onDraw all share. The constructor
 * reads every style attribute once into final fields, so a view's colours and sizes cannot change
 * after it is built. Touch and drawing use the same track ends, so a touch at one x draws the
 * thumb under that x. The listener hears only changes made by dragging.
 */
package com.volcengine.vegame.virtualinputsuite.keyboardview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.volcengine.vegame.R;

/**
 * A horizontal slider from 0 to 100: a track, the part up to the progress, and a round thumb.
 * Dragging it (when isDrag is set) moves the progress and reports it; setProgress only moves it.
 * The colours ending in N are used while dragging is off.
 */
public class DragProgressView extends View {

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int circleColor;
    private final int circleColorN;
    private final float circleRadius;
    private final int circleShadowColor;
    private final int circleShadowColorN;
    private final boolean isDrag;
    private final int progressBackgroundColor;
    private final int progressColor;
    private final int progressColorN;
    private final float progressHeight;
    /**
     * Values of 0 or 1 draw no marks; a value n above 1 draws n - 1 evenly spaced dots.
     */
    private final int segmentation;

    private int progress = 0;
    private OnProgressListener listener;

    public DragProgressView(Context context) {
        this(context, null);
    }

    public DragProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // With a null attribute set, every getter below falls back to its default; the array must
        // be recycled once read, as it is after the last getter.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.dragProgressView, defStyleAttr, 0);
        circleColor = a.getColor(R.styleable.dragProgressView_circleColor, Color.WHITE);
        circleColorN = a.getColor(R.styleable.dragProgressView_circleColorN, Color.GRAY);
        circleRadius = a.getDimension(R.styleable.dragProgressView_circleRadius, 8 * density);
        circleShadowColor = a.getColor(R.styleable.dragProgressView_circleShadowColor, 0x40000000);
        circleShadowColorN = a.getColor(R.styleable.dragProgressView_circleShadowColorN, 0x20000000);
        isDrag = a.getBoolean(R.styleable.dragProgressView_isDrag, true);
        progressBackgroundColor = a.getColor(R.styleable.dragProgressView_progressBackgroundColor, Color.DKGRAY);
        progressColor = a.getColor(R.styleable.dragProgressView_progressColor, Color.BLUE);
        progressColorN = a.getColor(R.styleable.dragProgressView_progressColorN, Color.LTGRAY);
        progressHeight = a.getDimension(R.styleable.dragProgressView_progressHeight, 4 * density);
        segmentation = a.getInt(R.styleable.dragProgressView_segmentation, 0);
        a.recycle();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The track is inset by the thumb radius at both ends, so the thumb stays inside the padding
     * at 0 and at 100.
     */
    private float trackStart() {
        return getPaddingLeft() + circleRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - circleRadius;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the parent, and the view then gets no more events
        // from that gesture.
        if (!isDrag || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The length is zero or negative when the view is narrower than its padding plus
                // the thumb's diameter; the touch is still consumed, but nothing is divided by it.
                float length = trackEnd() - trackStart();
                if (length <= 0) {
                    return true;
                }
                // Example: no padding, radius 8, width 216 gives a track from 8 to 208 and a
                // length of 200, so a touch at x 108 gives (100 * 100) / 200 = 50; a touch past
                // either end clamps to 0 or 100.
                int newProgress = Math.round((event.getX() - trackStart()) * 100 / length);
                newProgress = Math.max(0, Math.min(100, newProgress));
                // The listener fires only on a change, so repeated moves over the same value
                // report once.
                if (newProgress != progress) {
                    progress = newProgress;
                    invalidate();
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
                return true;
            // Cancel and secondary-pointer events are consumed but leave the progress as it is.
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float start = trackStart();
        float end = trackEnd();
        // This is the inverse of the touch mapping: with the track above, progress 50 puts the
        // thumb at 8 + 200 * 50 / 100 = 108.
        float at = start + (end - start) * progress / 100f;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(progressHeight);
        paint.setColor(progressBackgroundColor);
        canvas.drawLine(start, centerY, end, centerY, paint);
        paint.setColor(isDrag ? progressColor : progressColorN);
        canvas.drawLine(start, centerY, at, centerY, paint);
        // Example: a value of 4 puts dots at a quarter, a half and three quarters of the track.
        if (segmentation > 1) {
            paint.setColor(progressBackgroundColor);
            for (int i = 1; i < segmentation; i++) {
                float x = start + (end - start) * i / segmentation;
                // Each dot's radius equals the full track thickness, so it is wider than the line
                // and shows as a background-coloured dot, even over the filled part.
                canvas.drawCircle(x, centerY, progressHeight, paint);
            }
        }
        paint.setColor(isDrag ? circleShadowColor : circleShadowColorN);
        // The shadow is drawn first and shifted down by an eighth of the radius, so only its lower
        // rim shows under the thumb.
        canvas.drawCircle(at, centerY + circleRadius / 8, circleRadius, paint);
        paint.setColor(isDrag ? circleColor : circleColorN);
        canvas.drawCircle(at, centerY, circleRadius, paint);
    }
}

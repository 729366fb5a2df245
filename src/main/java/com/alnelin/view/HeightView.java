/*
 * Draws ticks only within about half the view width on either side of currentLineIndex, each
 * shifted by dragOffset, and draws the centre marker last so it sits on top. Touch moves add to
 * dragOffset; each whole markerSpace of drag becomes a step of the index through
 * setCurrentLineIndex, and only the leftover pixels stay in dragOffset. Every index change
 * therefore goes through the same clamp and listener call, whether it comes from code or from a
 * drag.
 */
package com.alnelin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.hk1949.gdp.R;

/**
 * A horizontal ruler picker: lines ticks, tick i standing for the value startLineValue + i, every
 * tenth tick long and labelled. The tick under the centre marker is the current one; dragging
 * moves the ruler tick by tick, and every change of the current tick (by dragging or
 * setCurrentLineIndex) is reported to the OnItemChangedListener as (index, value).
 * Its attributes are read through the app's R: aapt compiles them with the app's resources.
 */
public class HeightView extends View {

    public interface OnItemChangedListener {
        void onItemChanged(int index, int value);
    }

    /**
     * Starts at 301 unless set by attribute; setLines keeps it at least 1, so the clamp range
     * 0..lines-1 is never empty.
     */
    private int lines;
    private int startLineValue;
    private int currentLineIndex;
    private float markerSpace;
    private float shortLine;
    private float longLine;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnItemChangedListener onItemChangedListener;

    private float lastTouchX;
    /**
     * Pixels the ruler is shifted off its resting place; after each move it stays below one
     * markerSpace in size.
     */
    private float dragOffset;

    public HeightView(Context context) {
        this(context, null);
    }

    public HeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attrs null, as from the one-argument constructor, every read below returns its
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeightView);
        lines = a.getInt(R.styleable.HeightView_lines, 301);
        startLineValue = a.getInt(R.styleable.HeightView_startLineValue, 0);
        markerSpace = a.getDimension(R.styleable.HeightView_markerSpace, dp(10));
        shortLine = a.getDimension(R.styleable.HeightView_shortLine, dp(15));
        longLine = a.getDimension(R.styleable.HeightView_longLine, dp(30));
        linePaint.setColor(a.getColor(R.styleable.HeightView_lineColor, Color.GRAY));
        linePaint.setStrokeWidth(a.getDimension(R.styleable.HeightView_lineWidth, dp(1)));
        highlightPaint.setColor(a.getColor(R.styleable.HeightView_highlightColor, Color.rgb(0x2E, 0x9B, 0xF0)));
        highlightPaint.setStrokeWidth(a.getDimension(R.styleable.HeightView_highlightLineWidth, dp(2)));
        textPaint.setColor(a.getColor(R.styleable.HeightView_textColor, Color.DKGRAY));
        textPaint.setTextSize(a.getDimension(R.styleable.HeightView_textSize, dp(12)));
        textPaint.setTextAlign(Paint.Align.CENTER);
        a.recycle();
    }

    private float dp(float value) {
        // For example, dp(10) on a density-2 screen gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setLines(int lines) {
        this.lines = Math.max(1, lines);
        // Only a shrink past the current tick moves the selection and notifies the listener;
        // otherwise the listener is not called.
        if (currentLineIndex >= this.lines) {
            setCurrentLineIndex(this.lines - 1);
        }
        invalidate();
    }

    public void setStartLineValue(int startLineValue) {
        this.startLineValue = startLineValue;
        invalidate();
    }

    /**
     * Clamped to 0..lines-1; the listener hears the new index and value.
     */
    public void setCurrentLineIndex(int index) {
        // With 301 lines, an index of 500 becomes 300 and -3 becomes 0.
        currentLineIndex = Math.max(0, Math.min(lines - 1, index));
        // The new current tick is drawn right under the marker, with no leftover drag shift.
        dragOffset = 0;
        invalidate();
        if (onItemChangedListener != null) {
            onItemChangedListener.onItemChanged(currentLineIndex, startLineValue + currentLineIndex);
        }
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        this.onItemChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float bottom = getHeight();
        // Width 400 px and markerSpace 20 give centerX 200 and visible 12, so ticks
        // current-12..current+12 are drawn; the extra 2 cover ticks pushed in from the edges by
        // dragOffset.
        int visible = (int) (centerX / markerSpace) + 2;
        for (int i = currentLineIndex - visible; i <= currentLineIndex + visible; i++) {
            if (i < 0 || i >= lines) {
                continue;
            }
            float x = centerX + (i - currentLineIndex) * markerSpace + dragOffset;
            int value = startLineValue + i;
            // Long ticks follow the value, not the index: with startLineValue 5 they fall at
            // indices 5, 15 and so on.
            boolean isLong = value % 10 == 0;
            canvas.drawLine(x, 0, x, isLong ? longLine : shortLine, linePaint);
            if (isLong) {
                canvas.drawText(String.valueOf(value), x, longLine + textPaint.getTextSize() + dp(4), textPaint);
            }
        }
        canvas.drawLine(centerX, 0, centerX, Math.min(bottom, longLine + dp(5)), highlightPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // Keeps a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getX() - lastTouchX;
                lastTouchX = event.getX();
                // The cast truncates toward zero. A drag of 45 px with markerSpace 20 gives steps
                // 2 and rest 5; dragging right lowers the index.
                int steps = (int) (dragOffset / markerSpace);
                if (steps != 0) {
                    float rest = dragOffset - steps * markerSpace;
                    // At either end the clamp keeps the index unchanged, so no callback fires.
                    int index = Math.max(0, Math.min(lines - 1, currentLineIndex - steps));
                    if (index != currentLineIndex) {
                        setCurrentLineIndex(index);
                    }
                    // This must follow setCurrentLineIndex, which sets dragOffset to 0; restoring
                    // rest keeps the ruler under the finger.
                    dragOffset = rest;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any partial step is dropped on release, so the ruler snaps back to the current
                // tick.
                dragOffset = 0;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}

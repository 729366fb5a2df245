/*
 * A vertical index strip that draws LETTERS in equal cells. It turns the touch Y position into a
 * cell index. onTouchEvent updates mChoose, calls the listener, shows the letter in the optional
 * hint TextView, and redraws. onDraw reads mChoose to highlight that letter. Release or cancel
 * resets mChoose to -1 and hides the hint.
 */
package com.hk1949.gdp.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.utils.DensityUtil;

/**
 * 列表右侧的 A-Z 索引条：手指按住或滑过某个字母时回调该字母，并在 setTextView 给的提示框中放大显示，
 * 抬起后提示框隐藏。
 */
public class SideBar extends View {

    /**
     * 27 entries from top to bottom. Their order fixes each letter's cell and the index math.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /**
     * The highlighted cell index, or -1 when nothing is touched.
     */
    private int mChoose = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 触摸时显示当前字母的提示框。
     */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A height of 540 px gives 27 cells of 20 px each.
        float cellHeight = (float) getHeight() / LETTERS.length;
        // The text is 80% of a cell, but no larger than 12 dp after DensityUtil.fromDpToPx.
        mPaint.setTextSize(Math.min(cellHeight * 0.8f, DensityUtil.fromDpToPx(12)));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#FF3399FF") : Color.parseColor("#FF666666"));
            mPaint.setFakeBoldText(i == mChoose);
            float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2f;
            // The baseline sits 80% down the cell, so 20 px cells put letter i at 20*i+16.
            float y = cellHeight * i + cellHeight * 0.8f;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With y = 270 and height 540, 0.5 × 27 = 13.5, which truncates to 13, the letter "N". A y
        // of -5 gives -0.25, which truncates to 0, the letter "A".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Fires only when the cell changes, so sliding inside one cell reports once. An
                // index outside 0..26 is ignored.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Always returns true, so the view keeps getting the move and up events after a down.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}

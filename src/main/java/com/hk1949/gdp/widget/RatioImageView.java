/*
 * Image view that can force its height from its measured width and a width-to-height ratio, and
 * darkens its image while pressed. A ratio of 0 leaves normal measuring in place. On touch down, a
 * gray multiply filter is set on the mutated drawable, so other users of the same resource keep
 * their look. The filter is cleared on up or cancel.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hk1949.gdp.R;

public class RatioImageView extends AppCompatImageView {

    private float mRatio = 0;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // Only this constructor reads the attribute; the one- and three-argument constructors
        // leave the ratio at 0. Index 0 is the first attribute in the styleable, and a missing
        // attribute gives 0.
        mRatio = a.getFloat(0, 0);
        a.recycle();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The new ratio applies on the next measure pass.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (mRatio!=0) {
            // height = width / ratio, truncated. For example, a width of 900 with a ratio of 1.5
            // gives 600, and the EXACTLY spec replaces whatever height the parent offered.
            int height = (int) (width / mRatio);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Drawable drawable = getDrawable();
                if (drawable!=null) {
                    drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                break;


            case MotionEvent.ACTION_MOVE:

                break;

            case MotionEvent.ACTION_UP:

            // ACTION_UP falls through to ACTION_CANCEL, so both of them remove the gray filter.
            case MotionEvent.ACTION_CANCEL:

                Drawable drawable1 = getDrawable();
                if (drawable1!=null) {
                    drawable1.mutate().clearColorFilter();
                }
                break;
            default:
                break;

        }
        // Always passes the event on to the superclass, so click handling stays as in the base
        // view.
        return super.onTouchEvent(event);
    }
}

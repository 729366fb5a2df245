/*
 * setUrlList keeps at most nine URLs and replaces all children with one center-cropped ImageView
 * per URL. Each image gets a click that reports its index, its URL and a copy of the list.
 * Measuring and layout derive the grid from the child count alone: one child gets a single cell
 * two thirds of the width, four children get two columns, and any other count gets three. Cells
 * are square and separated by mSpacing, and the view is exactly as tall as its rows plus padding.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态中的九宫格图片：最多 9 张。1 张时显示为宽度 2/3 的大方图，4 张时排成 2 x 2，其余每行 3 张；
 * 点击某张图回调 OnPicClickListener。
 */
public class NineGridTestLayout extends ViewGroup {

    private static final int MAX_COUNT = 9;

    private final int mSpacing = (int) DensityUtil.fromDpToPx(4);
    private final List<String> mUrls = new ArrayList<>();
    private OnPicClickListener mOnPicClickListener;

    public NineGridTestLayout(Context context) {
        super(context);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPicClickListener(OnPicClickListener onPicClickListener) {
        mOnPicClickListener = onPicClickListener;
    }

    public void setUrlList(List<String> urls) {
        mUrls.clear();
        if (urls != null) {
            // Example: 12 URLs keep the first 9; null leaves the grid empty.
            mUrls.addAll(urls.subList(0, Math.min(urls.size(), MAX_COUNT)));
        }
        removeAllViews();
        for (int i = 0; i < mUrls.size(); i++) {
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.displayImage(mUrls.get(i), imageView, R.drawable.default_error);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPicClickListener != null) {
                        // The listener gets a copy, so changes it makes leave mUrls untouched.
                        mOnPicClickListener.picClick(index, mUrls.get(index), new ArrayList<>(mUrls));
                    }
                }
            });
            addView(imageView);
        }
    }

    private int columns() {
        int count = getChildCount();
        return count == 1 ? 1 : (count == 4 ? 2 : 3);
    }

    private int cellSize(int width) {
        if (getChildCount() == 1) {
            return width * 2 / 3;
        }
        // Except for a single image, the cell size always assumes three columns, so a 2 x 2 grid
        // is narrower than the width. Example: width 300 and spacing 8 give (300 - 16) / 3 = 94.
        return (width - 2 * mSpacing) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
            return;
        }
        int cell = cellSize(width);
        // Ceiling division: 5 children in 3 columns give (5 + 2) / 3 = 2 rows.
        int rows = (count + columns() - 1) / columns();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                rows * cell + (rows - 1) * mSpacing + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            // Child i goes to column i % columns and row i / columns; child 4 of six sits at
            // column 1, row 1.
            int left = getPaddingLeft() + (i % columns) * (cell + mSpacing);
            int top = getPaddingTop() + (i / columns) * (cell + mSpacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    public interface OnPicClickListener {
        void picClick(int index, String url, List<String> urls);
    }
}

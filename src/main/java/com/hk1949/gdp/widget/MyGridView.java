/*
 * Lets a GridView report the full height of all its rows instead of only what fits, so it can sit
 * inside another scrolling container.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 自定义控件
 * 按全部内容高度测量的GridView
 *
 */
public class MyGridView extends GridView {


	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
		// fit the remaining 30 bits.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(

		Integer.MAX_VALUE>>2,View.MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec); 

	}

}

/*
 * Applies pressed-state backgrounds built by DrawableFactory to a view and, when the view is a
 * TextView, a matching two-colour text ColorStateList.
 */
package com.hk1949.gdp.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.factory.DrawableFactory;

public class ViewBackgroupUtil {

	public static void setReverseRecBackGroup(View v, int normalColor,
			int pressedColor) {
		Drawable bg = DrawableFactory.makeReserveBackground(normalColor,
				pressedColor);
		v.setBackgroundDrawable(bg);
		if (v instanceof TextView) {
			setTextColor((TextView) v, normalColor, pressedColor);
		}
	}

	public static void setReverseCornerBackGroup(View v, int normalColor,
			int pressedColor, float rx) {
		Drawable bg = DrawableFactory.makeReserveBackground(normalColor,
				pressedColor, rx);
		v.setBackgroundDrawable(bg);
		if (v instanceof TextView) {
			// Unlike the rectangular variant, the colours are passed in swapped order, so the
			// text's normal colour is pressedColor and its pressed colour is normalColor.
			setTextColor((TextView) v, pressedColor, normalColor);
		}
	}

	public static void setTextColor(TextView tv, int normalColor,
			int pressedColor) {
		ColorStateList colorStateList = DrawableFactory.makeColorStateList(
				normalColor, pressedColor);
		tv.setTextColor(colorStateList);
	}
}

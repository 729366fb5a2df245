/*
 * Builds the button backgrounds and text colour lists by combining DrawableFactory shapes with the
 * blue_1 or yellow_1 resource colours. Each background helper puts two shapes into one state list,
 * and each text helper pairs white with the same colour as its matching background. The class name
 * hides android.graphics.drawable.Drawable, so the return types spell out the full name.
 */
package com.hk1949.gdp.pub;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import com.hk1949.gdp.R;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.utils.DensityUtil;

public class Drawable
{
	public static android.graphics.drawable.Drawable getButtonBlue(Context context)
	{
		// The filled shape gets 5dp converted to pixels as its second argument, so the result
		// follows screen density; the other state is a white shape stroked with the brand colour.
		return DrawableFactory
				.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(context
								.getResources().getColor(R.color.blue_1),
								DensityUtil.fromDpToPx(5)),
						DrawableFactory.makeStrokeGradientDrawable(
								Color.WHITE,
								context.getResources().getColor(R.color.blue_1)));
	}
	
	public static ColorStateList getButtonBlueText(Context context)
	{
		return DrawableFactory.makeColorStateList(Color.WHITE, context.getResources().getColor(R.color.blue_1));
	}

	
	public static android.graphics.drawable.Drawable getButtonYellow(Context context) {
		return DrawableFactory
				.makeStateListDrawable(
						DrawableFactory.makeNoStrokeGradientDrawable(context
								.getResources().getColor(R.color.yellow_1),
								DensityUtil.fromDpToPx(5)),
						DrawableFactory.makeStrokeGradientDrawable(
								Color.WHITE,
								context.getResources().getColor(R.color.yellow_1)));
	}
	
	/**
	 * Passes 0 where the other yellow helper passes 5dp. Its second state is a plain white fill
	 * rather than a stroked shape.
	 */
	public static android.graphics.drawable.Drawable getRecButtonYellow(Context context) {
		return DrawableFactory
				.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
						context.getResources().getColor(R.color.yellow_1), 0),
						DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), 0));
	}
	
	public static ColorStateList getButtonYellowText(Context context)
	{
		return DrawableFactory.makeColorStateList(Color.WHITE, context.getResources().getColor(R.color.yellow_1));
	}
}

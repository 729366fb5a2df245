/*
 * A reusable title bar with three parts: a left area (icon plus text), a centred title, and a
 * right area (text plus icon). It inflates its layout, configures these views from XML attributes,
 * and forwards taps on the left and right areas to one OnTitleClickListener. Construction runs in
 * a fixed order: inflate, view lookup, attribute application, click wiring. Each later step uses
 * views found by an earlier one. Public setters then change texts, icons and visibility at
 * runtime.
 */
package com.hk1949.gdp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.StringUtil;

public class CommonTitle extends LinearLayout {

	private static final String TAG = "CommonTitle";

	/**
	 * Used as a raw pixel size, not scaled by density, when the text-size attribute is absent.
	 */
	private static final int DEFAULT_TEXT_SIZE = 27;
	private static final int DEFAULT_TEXT_COLOR = Color.WHITE;

	private LinearLayout mLlLeft;
	private FrameLayout mFlRight;

	private TextView mTvLeft;
	private TextView mTvTitle;
	private TextView mTvRight;
	private ImageView mIvRightIcon;
	private ImageView mIvLeftIcon;

	private View mockBackground;

	/**
	 * Null until setOnTitleClickListener is called; clicks before then only log a warning.
	 */
	private OnTitleClickListener mOnTitleClickListener;

	/**
	 * Fired from the click listeners set on the left container and the right container.
	 */
	public interface OnTitleClickListener {
		/*点击左右两边的触发*/
		void onRightClick();
		void onLeftClick();
	}

	public CommonTitle(Context context) {
		this(context, null);
	}

	public CommonTitle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonTitle(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	/**
	 * Views must be looked up before initValue and initEvent use them. The TypedArray is recycled
	 * only after initValue has read every attribute, so it must not be used past that point.
	 */
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		inflate(context, R.layout.view_common_title, this);
		// No default style attribute or style resource is passed here, so defStyleAttr has no
		// effect on which values are read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTitle);
		initView();
		initValue(typedArray);
		initEvent();
		typedArray.recycle();
	}

	private void initView() {
		mockBackground = findViewById(R.id.v_mock_background);
		mLlLeft = (LinearLayout) this.findViewById(R.id.ll_left);
		mFlRight = (FrameLayout) this.findViewById(R.id.fl_right);
		mTvLeft = (TextView) this.findViewById(R.id.tv_left);
		mTvTitle = (TextView) this.findViewById(R.id.tv_title);
		mTvRight = (TextView) this.findViewById(R.id.tv_right);
		mIvRightIcon = (ImageView) this.findViewById(R.id.iv_right);
		mIvLeftIcon = (ImageView) this.findViewById(R.id.iv_left);
	}

	@SuppressLint("NewApi")
	private void initValue(TypedArray typedArray) {
		// Runs before text setup; it moves a plain color background off this view, as described in
		// initBackground.
		initBackground();

		// getDimension returns pixels, and the fallback of 27 is taken as pixels too.
		float textSize = typedArray.getDimension(R.styleable.CommonTitle_common_title_text_size, DEFAULT_TEXT_SIZE);
		int textColor = typedArray.getColor(R.styleable.CommonTitle_common_title_text_color, DEFAULT_TEXT_COLOR);

		String leftText = typedArray.getString(R.styleable.CommonTitle_common_title_left_text);
		int leftIcon = typedArray.getResourceId(R.styleable.CommonTitle_common_title_left_icon, 0);
		// The left area is shown unless the attribute turns it off, while the right area defaults
		// to hidden.
		boolean showLeft = typedArray.getBoolean(R.styleable.CommonTitle_common_title_show_left, true);
		/*--左边:文字:+颜色+大小--*/
		if (StringUtil.isNull(leftText)) {
			// With no left text attribute, a fixed default label is used.
			mTvLeft.setText("返回");
			mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.0f);
		} else {
			mTvLeft.setText(leftText);
		}
		mTvLeft.setTextColor(textColor);
		mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		/*--左边:设置图片--*/
		if (leftIcon != 0) {
			// A zero resource id means the attribute was absent, so the layout's own icon is kept.
			mIvLeftIcon.setImageResource(leftIcon);
		}
		mLlLeft.setVisibility(showLeft ? View.VISIBLE : View.GONE);

		// Right text size falls back to the shared text size, e.g. a shared size of 27 px also
		// gives 27 px on the right.
		float rightTextSize = typedArray.getDimension(R.styleable.CommonTitle_common_title_right_text_size, textSize);
		String rightText = typedArray.getString(R.styleable.CommonTitle_common_title_right_text);
		int rightIcon = typedArray.getResourceId(R.styleable.CommonTitle_common_title_right_icon, 0);
		boolean showRight = typedArray.getBoolean(R.styleable.CommonTitle_common_title_show_right, false);
		/*--右边:文字:+颜色+大小--*/
		mTvRight.setText(rightText);
		mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
		mTvRight.setTextColor(textColor);
		/*--右边:设置图片--*/
		if (showRight && rightIcon != 0) {
			// The right icon shows only when the right area is enabled and an icon id was
			// supplied. Otherwise it is hidden, even if the layout gave it an image.
			mIvRightIcon.setVisibility(View.VISIBLE);
			mIvRightIcon.setImageResource(rightIcon);
		} else {
			mIvRightIcon.setVisibility(View.GONE);
		}
		mFlRight.setVisibility(showRight ? View.VISIBLE : View.GONE);
		/*--Title--*/
		String title = typedArray.getString(R.styleable.CommonTitle_common_title_title);
		mTvTitle.setText(title);
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTvTitle.setTextColor(textColor);
	}

	/**
	 * ColorDrawable
	 */
	@SuppressWarnings("deprecation")
	public void initBackground() {
		// Acts only on a solid color background; any other drawable, or none, leaves everything
		// unchanged. The color moves to the mock background view and this view becomes
		// transparent. The left and right areas then each draw their own pressed-state copy of
		// that color over it.
		Drawable background = this.getBackground();
		if (background instanceof ColorDrawable) {
			this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mockBackground.setBackgroundDrawable(background);
			mLlLeft.setBackgroundDrawable(getStateBackground(background));
			mFlRight.setBackgroundDrawable(getStateBackground(background));
		}
	}

	/**
	 * Casts to ColorDrawable, so callers must pass one; initBackground checks this first. On
	 * Lollipop and later it returns a ripple over the same color, using one fixed ripple color for
	 * every state. On older versions it returns a state list that shows the color at half its
	 * alpha while pressed (e.g. alpha 255 becomes 127) and the full color otherwise.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private Drawable getStateBackground(Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int color = ((ColorDrawable) drawable).getColor();
			ColorStateList colorStateList = new ColorStateList(new int[][]{{}}, new int[]{0x7fffffff});
			return new RippleDrawable(colorStateList, new ColorDrawable(color), null);
		} else {
			int color = ((ColorDrawable) drawable).getColor();
			int colorPressed = Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorPressed));
			// The empty state set matches every state, so it must be added after the pressed entry
			// or it would always be chosen.
			stateListDrawable.addState(new int[]{}, new ColorDrawable(color));
			return stateListDrawable;
		}
	}

	/**
	 * Both listeners read mOnTitleClickListener at click time, so a listener set after
	 * construction is still used.
	 */
	private void initEvent() {
		mLlLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnTitleClickListener != null) {
					mOnTitleClickListener.onLeftClick();
				} else {
					Log.w(TAG, "mOnTitleClickListener == null");
				}
			}
		});

		mFlRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnTitleClickListener != null) {
					mOnTitleClickListener.onRightClick();
				} else {
					Log.w(TAG, "mOnTitleClickListener == null");
				}
			}
		});
	}

	public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
		this.mOnTitleClickListener = onTitleClickListener;
	}

	public void setTitle(String title){
		this.mTvTitle.setText(title);
	}

	public void setTitle(int resourceId){
		this.mTvTitle.setText(resourceId);
	}

	public String getTitleStr(){
		return this.mTvTitle.getText().toString();
	}

	/**
	 * Hides only the right text; the right container stays visible and clickable. showRightLay
	 * hides the whole right area.
	 */
	public void showRight(boolean isShow){
		this.mTvRight.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void showRightLay(boolean isShow){
		this.mFlRight.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setRightStr(String msg){
		this.mTvRight.setText(msg);
	}
	public void setLeftStr(String msg){
		this.mTvLeft.setText(msg);
	}

	public void setRightStr(int resourceId){
		this.mTvRight.setText(resourceId);
	}
	
	public void setRightIcon(int resourceId){
		mIvRightIcon.setImageResource(resourceId);
	}

	public String getRightStr(){
		return this.mTvRight.getText().toString();
	}

	public void showRightIcon(boolean isShow){
		this.mIvRightIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reports only the icon's own visibility flag, not whether its container is shown.
	 */
	public boolean isRightIconShow(){
		return (this.mIvRightIcon.getVisibility() == View.VISIBLE);
	}

	public View getRightView() {
		// This container is the view that carries the right click listener.
		return mFlRight;
	}

	public void setLeftIcon(int resourceId){
		this.mIvLeftIcon.setImageResource(resourceId);
	}

	/*--设置Logo大小--*/
	public void setLogoSize(Context context){
		// The cast requires LinearLayout.LayoutParams on the icon; any other params type throws
		// ClassCastException.
		LayoutParams layoutParams = (LayoutParams) mIvLeftIcon.getLayoutParams();
		layoutParams.height = dip2px(context, 40);
		layoutParams.width = dip2px(context, 40);
		mIvLeftIcon.setLayoutParams(layoutParams);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density ;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 40 dp at density 1.5
		// gives 60.5, which truncates to 60.
		return (int) (dpValue * scale + 0.5f) ;
	}

}

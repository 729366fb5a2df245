/*
 * Draws a horizontal ruler with one tick per integer from min to max and a pointer line at the
 * middle of the display width, and turns horizontal drags into scrolling through a Scroller. Each
 * draw takes the scroller's final X, converts it into a tick count under the pointer, and reports
 * that count to OnScrollListener and, clamped and offset by min, to ICallBack. When the finger
 * lifts, and whenever setDefValue is called, the count is clamped to the ruler and the scroller's
 * final X is moved so the pointer rests exactly on a tick. Style 2 treats every integer as tenths,
 * both for labels and for values sent to the callback.
 */
package com.hk1949.gdp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.Logger;

import java.text.DecimalFormat;

/**
 * 标尺view 类；
 */
public class MnScaleBar extends View {

	// 标尺值域
	private int min = 0;
	private int max = 200;

	int color = Color.BLACK;
	float textSize = fromDpToPx(12);
	private Context mContext;

	/**
	 * Pixel distance between adjacent ticks; init widens it when the whole ruler would be narrower
	 * than the display.
	 */
	private int mScaleMargin = 20;
	/**
	 * Number of ticks between min and the tick under the pointer, so the value shown is min plus
	 * this count.
	 */
	private int mCountScale;// 滑动的长度计数
	/**
	 * Count seen at the previous move event; comparing it with the current count tells which end
	 * of the ruler the drag is heading to.
	 */
	private int mTempScale;// 上一次的计数值
	/**
	 * Ticks from the left edge to the middle of the display, used to turn a count back into a
	 * scroll offset.
	 */
	private int mScreenMidCountScale;// 屏幕中间位置的计数值

	private Scroller mScroller;
	private int mScrollLastX;
	private int mScaleHeight = 100;
	private int mScaleMaxHeight = mScaleHeight * 2;
	private int mRectHeight = 150;
	private Rect mRect;

	private OnScrollListener onScrollListener;
	private String tag = MnScaleBar.class.getSimpleName();

	private int screenWidth = 720;
	/**
	 * Every fifth value gets a long tick and a label.
	 */
	private int space = 5;//间隔数值

	public interface OnScrollListener {
		void onScrollScale(int scale);
	}

	/**
	 * 当前值回调的接口
	 */
	public interface ICallBack {
		void getValue(float value);
		void getValue(int value);
	}

	ICallBack mCallBack;

	/**
	 * 1 shows values as integers; 2 divides them by ten for labels and callbacks.
	 */
	int style = 1;
	/**
	 * 标签样式
	 * 
	 * @param style
	 *            1 整数的数 2.保留1位小数
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public MnScaleBar(Context context) {
		this(context, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 当手指触摸的时候就不要让父View拦截事件了
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(event);
	}

	public MnScaleBar(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
		init(context, attrs);// 初始化
	}

	public MnScaleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Uses the default 720 px width; init runs right after and recomputes both counts with the
		// real display width.
		mTempScale = screenWidth / mScaleMargin / 2;
		mScreenMidCountScale = screenWidth / mScaleMargin / 2;
		init(context, attrs);
	}

	/**
	 * 初始化基本参数
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		screenWidth = getPhoneW(mContext);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MnScaleBar);
		color = typedArray.getColor(0,
				Color.BLACK);
		textSize = typedArray.getDimension(3,
				fromDpToPx(12));
		max = typedArray.getInt(1, 200);
		min = typedArray.getInt(2, 0);
		typedArray.recycle();
		// Spreads short rulers across the display, e.g. min 0, max 30, width 1080: 1080 > 600, so
		// the margin becomes 1080 / 28 = 38 px.
		if (screenWidth > (max - min ) * mScaleMargin ) {
			mScaleMargin = screenWidth / (max - min - 2);
		}
		mTempScale = screenWidth / mScaleMargin / 2;
		mScreenMidCountScale = screenWidth / mScaleMargin / 2;
		mScroller = new Scroller(mContext);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 把dp转为px
	 * 
	 * @param value
	 * @return
	 */
	public static float fromDpToPx(float value) {
		return (value * Resources.getSystem().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Tick sizes come from the current view height, e.g. 300 px gives short ticks of 50 px and
		// long ticks of 75 px.
		mRectHeight = getHeight();
		mScaleHeight = (mRectHeight / 6);// 控制刻度值的高度
		mScaleMaxHeight = (int) (mScaleHeight * 1.5f);
		onDrawScale(canvas);
		onDrawPointer(canvas);
		super.onDraw(canvas);
	}

	/**
	 * 画刻度
	 * 
	 * @param canvas
	 */
	private void onDrawScale(Canvas canvas) {
		if (canvas == null)
			return;
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(2 * 1.0f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		if( style == 2){
			
			DecimalFormat df = new DecimalFormat("#0.0");
			
			// Tick i sits at x = (i - min) * margin and is centred on the middle of the view
			// height; a label such as 35 is drawn below its long tick as "3.5".
			for (int i = min; i <= max; i++) {
				if (i % space == 0) {
					canvas.drawLine((i - min) * mScaleMargin, mRectHeight / 2
							+ mScaleMaxHeight / 2, (i - min) * mScaleMargin,
							mRectHeight / 2 - mScaleMaxHeight / 2, paint);
					canvas.drawText(df.format(i/10.0f),(i - min)* mScaleMargin, mRectHeight / 2+mScaleMaxHeight / 2 + textSize*2, paint);
				} else {
					canvas.drawLine((i - min) * mScaleMargin, mRectHeight / 2
							+ mScaleHeight / 2, (i - min) * mScaleMargin,
							mRectHeight / 2 - mScaleHeight / 2, paint);
				}
			}
			
			
		}else{
		for (int i = min; i <= max; i++) {
			if (i % space == 0) {
				canvas.drawLine((i - min) * mScaleMargin, mRectHeight / 2
						+ mScaleMaxHeight / 2, (i - min) * mScaleMargin,
						mRectHeight / 2 - mScaleMaxHeight / 2, paint);
				canvas.drawText(i+"",(i - min)* mScaleMargin, mRectHeight / 2+mScaleMaxHeight / 2 + textSize*2, paint);
			} else {
				canvas.drawLine((i - min) * mScaleMargin, mRectHeight / 2
						+ mScaleHeight / 2, (i - min) * mScaleMargin,
						mRectHeight / 2 - mScaleHeight / 2, paint);
			}
		}
		}
	}

	/**
	 * 画指针
	 * 
	 * @param canvas
	 */
	private void onDrawPointer(Canvas canvas) {
		if (canvas == null)
			return;
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		// With a 1080 px display and a 20 px margin this is 27, the pointer's offset in ticks from
		// the visible left edge.
		int scale = screenWidth / mScaleMargin / 2;
		int scrollX = mScroller.getFinalX();
		// Rounding snaps to the nearest tick, e.g. final X 260 gives 13 + 27 = 40, which is value
		// 40 when min is 0 (4.0 in style 2).
		mCountScale = (int) Math.rint(scrollX * 1.0 / mScaleMargin)
				+ scale;
		if (mCallBack != null ){
			if( style == 2 ){
				Logger.e("mCountScale " + mCountScale  + " mCountScale/10 " + (mCountScale/10.0f));
				if (mCountScale + min > max ){
					mCallBack.getValue(max/10.0f);
				}else if( mCountScale + min < min){
					mCallBack.getValue(min/10.0f);
				}else{
					mCallBack.getValue((mCountScale + min)/10.0f);	
				}
			}else{
				if (mCountScale + min > max ){
					mCallBack.getValue(max);
				}else if( mCountScale + min < min){
					mCallBack.getValue(min);
				}else{
					mCallBack.getValue(mCountScale + min);	
				}
			}
		}
		
		// The listener receives the raw count, which is neither clamped nor offset by min.
		if (onScrollListener != null)
			onScrollListener.onScrollScale(mCountScale);
		paint.setStrokeWidth(4 * 1.0f);
		// Adding scrollX keeps the pointer at the same on-screen spot in content coordinates once
		// the view has scrolled to the final X.
		canvas.drawLine(scale * mScaleMargin + scrollX, 0, scale
				* mScaleMargin + scrollX, mRectHeight / 2
				+ (mScaleHeight -20) / 2, paint);
	}

	@Override
	public void computeScroll() {
		// Each frame moves the view to the scroller's current position and asks for another frame
		// until the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running scroll; Scroller.abortAnimation jumps to the final
			// position so the next drag starts from there.
			if (mScroller != null && !mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mScrollLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive dx, which scrolls toward larger values.
			int dx = mScrollLastX - x;

			if(style == 2 ){
				// In style 2 each dragged pixel scrolls five pixels.
				dx *= 5; 
				
			}
			// Past either end, a drag that would go further out is consumed without scrolling,
			// while a drag back toward the ruler is still allowed.
			if (mCountScale - mTempScale < 0) {
				if (mCountScale < 0 && dx < 0) {
					return true;
				}
			} else if (mCountScale - mTempScale > 0) {
				if (mCountScale > max - min && dx > 0) {
					return true;
				}
			}

			// The scroll is started from the scroller's final X, so successive move events add up
			// even before earlier animations finish.
			smoothScrollBy(dx, 0);
			mScrollLastX = x;
			postInvalidate();
			mTempScale = mCountScale;
			break;
		case MotionEvent.ACTION_UP:

			// Clamps to the ruler and converts the count back to an offset, e.g. count 40, middle
			// 27 and margin 20 give 260, which onDrawPointer rounds back to 40.
			if(mCountScale < 0){
				mCountScale = 0;
			}
			if(mCountScale > max - min ){
				mCountScale = max - min;
			}

			int moveX = (mCountScale - mScreenMidCountScale) * mScaleMargin;
			mScroller.setFinalX(moveX);
			Logger.e("mCountScale " + mCountScale  + " mScreenMidCountScale " + mScreenMidCountScale);
			if (mCallBack != null ){
				if( style == 2 ){
					Logger.e("mCountScale " + mCountScale  + " mCountScale/10 " + (mCountScale/10.0f));
					if (mCountScale + min > max ){
						mCallBack.getValue(max/10.0f);
					}else if( mCountScale + min < min){
						mCallBack.getValue(min/10.0f);
					}else{
						mCallBack.getValue((mCountScale + min)/10.0f);	
					}
				}else{
					if (mCountScale + min > max ){
						mCallBack.getValue(max);
					}else if( mCountScale + min < min){
						mCallBack.getValue(min);
					}else{
						mCallBack.getValue(mCountScale + min);	
					}
				}
			}
			
			
			postInvalidate();
			return true;
		default:
			return true;
		}
		return true;
	}

	/**
	 * 滑动
	 */
	public void smoothScrollBy(int dx, int dy) {
		// Starting from the final rather than the current position keeps the target consistent
		// with the count computed in onDrawPointer.
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx,
				dy);
	}

	/**
	 * 滑动到指定位置
	 */
	public void smoothScrollTo(int destX, int destY) {
		// Converts an absolute target into a delta from the scroller's final position.
		smoothScrollBy(destX - mScroller.getFinalX(), destY
				- mScroller.getFinalY());
	}

	/**
	 * 设置滚动监听
	 */
	public void setOnScrollListener(OnScrollListener _onScrollListener) {
		this.onScrollListener = _onScrollListener;
	}

	/**
	 * 获取当前设备屏幕的宽度
	 * 
	 */
	public static int getPhoneW(Context context) {
		// This is the full display width, not the view width, so the pointer sits at the view's
		// centre only when the view spans the display.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	
	
	/**
	 * 设置数据回调接口
	 * 
	 * @param call
	 */
	public void setCallBack(ICallBack call) {
		mCallBack = call;
	}
	
	/**
	 * def uses the same units as min and max, which are tenths in style 2; it is clamped, the
	 * scroller target is moved to its tick, and the callback is told at once.
	 */
	public void setDefValue(int def){
		mCountScale = def - min;
		if(mCountScale < 0){
			mCountScale = 0;
		}
		if(mCountScale > max - min ){
			mCountScale = max - min;
		}

		// e.g. min 0 and def 40 give count 40, so the final X becomes (40 - 27) * 20 = 260.
		int moveX = (mCountScale - mScreenMidCountScale) * mScaleMargin;
		mScroller.setFinalX(moveX);
		Logger.e("mCountScale " + mCountScale  + " mScreenMidCountScale " + mScreenMidCountScale);
		if (mCallBack != null ){
			if( style == 2 ){
				Logger.e("mCountScale " + mCountScale  + " mCountScale/10 " + (mCountScale/10.0f));
				if (mCountScale + min > max ){
					mCallBack.getValue(max/10.0f);
				}else if( mCountScale + min < min){
					mCallBack.getValue(min/10.0f);
				}else{
					mCallBack.getValue((mCountScale + min)/10.0f);	
				}
			}else{
				if (mCountScale + min > max ){
					mCallBack.getValue(max);
				}else if( mCountScale + min < min){
					mCallBack.getValue(min);
				}else{
					mCallBack.getValue(mCountScale + min);	
				}
			}
		}
		postInvalidate();
		
		
	}
	
	/**
	 * Takes the value as it is displayed; apart from converting it to a count, the steps match the
	 * int variant.
	 */
	public void setDefValue(float def){
		// Style 2 converts the value to tenths (min is already in tenths) and truncates, e.g. 3.55
		// with min 0 gives count 35. Other styles keep their scaling.
		mCountScale = style == 2 ? (int) (def*10 - min) : (int) ((def - min)*10);
		if(mCountScale < 0){
			mCountScale = 0;
		}
		if(mCountScale > max - min ){
			mCountScale = max - min;
		}

		int moveX = (mCountScale - mScreenMidCountScale) * mScaleMargin;
		mScroller.setFinalX(moveX);
		Logger.e("mCountScale " + mCountScale  + " mScreenMidCountScale " + mScreenMidCountScale);
		if (mCallBack != null ){
			if( style == 2 ){
				Logger.e("mCountScale " + mCountScale  + " mCountScale/10 " + (mCountScale/10.0f));
				if (mCountScale + min > max ){
					mCallBack.getValue(max/10.0f);
				}else if( mCountScale + min < min){
					mCallBack.getValue(min/10.0f);
				}else{
					mCallBack.getValue((mCountScale + min)/10.0f);	
				}
			}else{
				if (mCountScale + min > max ){
					mCallBack.getValue(max);
				}else if( mCountScale + min < min){
					mCallBack.getValue(min);
				}else{
					mCallBack.getValue(mCountScale + min);	
				}
			}
		}
		postInvalidate();
		
		
	}

	
}

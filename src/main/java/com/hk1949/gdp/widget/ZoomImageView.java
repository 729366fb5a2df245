/*
 * Turns an ImageView into a pannable, pinch-zoomable image by editing a Matrix and applying it
 * with the MATRIX scale type. At each gesture start the touch listener snapshots matrix into
 * savedMatrix. Every move rebuilds matrix from that snapshot, so a translation or scale is
 * measured from the gesture start. After each change CheckView() clamps the scale while in ZOOM
 * mode, then center() slides the image to remove gaps or centre it. The bitmap is captured on the
 * first setImageDrawable call; after the first layout that has a bitmap, it is resized to the view
 * and the layout listener removes itself.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.hk1949.gdp.utils.PictureHelper;

public class ZoomImageView extends ImageView {
	// 能放大的最大倍数
	final static float MAX_SCALE = 3.0f;

	private DisplayMetrics displayMetrics;

	/**
	 * matrix is the transform on screen; savedMatrix is the gesture-start copy that each move
	 * rebuilds from.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	private Bitmap bitmap = null;
	float minScaleR = 1f; // 最小缩放比例
	/**
	 * mode is shared by the touch listener and CheckView(): DRAG after one finger goes down, ZOOM
	 * after a second finger more than 10 px away, NONE after a finger lifts.
	 */
	int mode = NONE;

	final static int NONE = 0;
	final static int DRAG = 1;
	final static int ZOOM = 2;

	// 缩放开始时两指的距离
	float dist = 1f;
	// 拖拉开始的坐标
	PointF prev = new PointF();
	// 缩放的中心点
	PointF mid = new PointF();

	public ZoomImageView(Context context) {
		super(context);
		setupView();
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Only the first drawable's bitmap is kept. If the ImageView constructor calls this, field
		// initialisers have not run yet and matrix is null, so nothing is captured. The cast
		// throws ClassCastException if the drawable is not a BitmapDrawable.
		if (bitmap == null && matrix != null) {
			bitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();		
			CheckView();
		}

	}

	public void setupView() {

		displayMetrics = getContext().getResources().getDisplayMetrics();

		// 缩放方式
		setScaleType(ImageView.ScaleType.MATRIX);
		setImageMatrix(matrix);
		// 添加监听
		getViewTreeObserver().addOnGlobalLayoutListener(
				mOnGlobalLayoutListener);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking removes the pointer index bits, so a second finger reports
				// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// 标记为拖拉模式
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_UP:
					setImageMatrix(matrix);
					CheckView();
					break;
				case MotionEvent.ACTION_POINTER_UP :
					mode = NONE;
					setImageMatrix(matrix);
					CheckView();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					dist = spacing(event);
					// Zoom starts only when the fingers are more than 10 px apart, which keeps
					// dist, the divisor in the scale step, away from tiny values.
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM; // 标记为缩放模式
					}
					break;
				case MotionEvent.ACTION_MOVE:

					if (mode == DRAG) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - prev.x, event.getY()
								- prev.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// The scale is the ratio of the current spacing to the spacing at the
							// start; for example 150 / 100 gives 1.5, scaled about the midpoint
							// mid.
							float scale = newDist / dist;
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					setImageMatrix(matrix);
					CheckView();
					break;
				}
				return true;
			}
		});

	}

	/**
	 * 布局完成后把图片缩放到控件大小，只执行一次
	 */
	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Posted so it runs after the current layout pass. The listener is removed only once a
			// bitmap exists, so it keeps firing on later layouts until then.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (bitmap != null) {
						bitmap = PictureHelper.resizeImage(bitmap,
								getWidth(), getHeight());
						setImageBitmap(bitmap);
						CheckView();
						setImageMatrix(matrix);
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(
										mOnGlobalLayoutListener);
					}
				}
			}, 0);
		}
	};

	protected void center(boolean horizontal, boolean vertical) {
		
		Matrix tempm = new Matrix();
		tempm.set(matrix);
		float deltaX = 0;
		float deltaY = 0;
		// Maps the bitmap bounds through the current matrix to get the image's on-screen
		// rectangle.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		tempm.mapRect(rect);
		float height = rect.height();
		float width = rect.width();

		if (vertical) {
			int screenHeight = displayMetrics.heightPixels;
			float viewheight = getHeight();
			if (viewheight != 0 && height < viewheight) {
				// For example, with an 800 px view, a 400 px image and top = 50, deltaY = (800 -
				// 400) / 2 - 50 = 150, which centres the image.
				deltaY = (viewheight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				// When the image is taller than the view, the image is pulled to close a gap at
				// the top or the bottom.
				deltaY = -rect.top;
			} else if (rect.bottom < viewheight) {
				deltaY = getHeight() - rect.bottom;
			}
		}
		if (horizontal) {
			int screenWidth = displayMetrics.widthPixels;
			float viewWidth = getWidth();
			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 限制最大最小缩放比例
	 */
	private void CheckView() {
		float p[] = new float[9];
		matrix.getValues(p);
		if (mode == ZOOM) {
			// p[0] is the x scale factor. setScale replaces the whole matrix, dropping any
			// translation, and center() then repositions the image.
			if (p[0] < minScaleR) {
				matrix.setScale(minScaleR, minScaleR);
			}
			if (p[0] > MAX_SCALE) {
				matrix.set(savedMatrix);
				matrix.setScale(MAX_SCALE, MAX_SCALE);
			}
		}
        if (bitmap != null) {
		center(true, true);
		}
	}

	/**
	 * 两点的距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Reads pointer indices 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 两点的中点
	 * 
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}

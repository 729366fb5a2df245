/*
 * Renders one row of ECG samples for one lead as a polyline, one pixel per sample, and shows it
 * through a BitmapCache keyed by row position. onMeasure fixes the size to the sample count by six
 * grid heights. The first onDraw after setDatas either finds a cached bitmap or renders one on an
 * io thread; the result returns on the main thread, is cached under the captured position and
 * triggers invalidate. Later draws only copy the cached bitmap for currentPos onto the canvas, so
 * setCache must be called before the view draws.
 */
package com.hk1949.gdp.device.electrocardio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.gdp.device.electrocardio.data.BitmapCache;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *一行心电信号
 */
public class ECGHorizontalItemView extends View {
    Paint paint = new Paint();
    BitmapCache cache;
    Bitmap bufferBitmap;
    boolean hasDrawn = false;
    Canvas bufferCanvas;


    Path path = new Path();
    private short[][] datas;

    /**
     * Only every space-th sample, plus the last, becomes a path vertex.
     */
    int space = 4;
    /**
     * Row position used as the cache key.
     */
    int currentPos = 0;
    /**
     * 1-based lead number; lead 1 is computed from data rows 1 and 2, while any other lead reads
     * row drawType - 1.
     */
    int drawType = 8;
    /**
     * One value per lead from the sample just before this row; when set, the path starts from it
     * so consecutive rows join.
     */
    short[] lastValueS;

    public ECGHorizontalItemView(Context context) {
        super(context);
        init();

    }

    public ECGHorizontalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ECGHorizontalItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public void setCache(BitmapCache cache) {
        this.cache = cache;
    }

    //分导，所绘制的一路导联
    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    private void init() {
        paint.setColor(Color.BLACK);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.fromDpToPx(1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Zero sits at four grid heights, leaving four above and two below; drawDatas clamps
        // values to this height.
        int height = ECGConst.GRID_HEIGHT2 * 6;
        // One pixel per sample of the first lead, matching the x step in drawDatas.
        int width = datas != null ? datas[0].length : 0;

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // Made once at the first measure and kept at that size afterwards.
        if (bufferBitmap == null) {
            bufferBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBitmap);
        }

    }

    private static class ViewHolder {
        int currentPos1;//记录开始绘制时的位置，判断View是否已被复用
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Limits the cache lookup or async render to the first draw after setDatas; the invalidate
        // from onNext only reaches the copy below.
        if (!hasDrawn) {
            Logger.e("子View宽度 " + getMeasuredWidth());
            boolean hasCached = false;
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Returns before hasDrawn is set, so the next draw tries again once data arrives.
            if (datas == null || datas[0].length == 0) {
                return;
            }
            if (cache != null && cache.get(currentPos) != null) {
                Bitmap bitmap = cache.get(currentPos);
                bufferCanvas.drawBitmap(bitmap, 0, 0, new Paint());
                Logger.e("从缓存总找到Bitmap,位置" + currentPos + "，不用重新绘制");
                hasCached = true;
            }


            if (!hasCached) {
                //保存锁定位置
                final ViewHolder viewHolder = new ViewHolder();
                // Captured now because a recycled view may show another row or data by the time
                // the io work finishes.
                viewHolder.currentPos1 = currentPos;
                final short[][] drawnDatas = datas;
                Observable.create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subscriber) {
                        Logger.e("开始异步绘制到缓存");

                        // Runs on an io thread; drawDatas reads datas, drawType and lastValueS as
                        // they are when it runs.
                        Bitmap b = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_4444);
                        Canvas canvas1 = new Canvas();
                        canvas1.setBitmap(b);

                        drawDatas(canvas1);
                        subscriber.onNext(b);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Bitmap>() {
                            @Override
                            public void onCompleted() {
                                Logger.e("绘制结束,将缓存位图绘制到主线程Canvas");
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Bitmap bitmap) {
                                // The position and data were captured when rendering began. The bitmap is
                                // cached under that row only if the data was not replaced meanwhile, and a
                                // redraw is requested only if the view still shows that row.
                                if (drawnDatas != datas) {
                                    return;
                                }
                                cache.put(viewHolder.currentPos1, bitmap);
                                if (viewHolder.currentPos1 == currentPos) {
                                    Logger.e("刷新界面,将缓存位图绘制到主线程Canvas");
                                    invalidate();
                                }
                            }
                        });


                Logger.e("未从Bitmap缓存找到对象,位置" + currentPos + "，，重新绘制并加入缓存");
            }
            // Set right after starting the work, so the invalidate from onNext does not start
            // another render.
            hasDrawn = true;
        }

        // Draws nothing until a bitmap for currentPos is cached; setCurrentPos does not clear
        // hasDrawn, so a new position shows only what the cache already holds.
        if (cache.get(currentPos) != null) {
            canvas.drawBitmap(cache.get(currentPos), 0, 0, new Paint());
        }

    }


    private void drawDatas(Canvas canvas) {
        float y1;

        //起始点的Y,如果LastValue不为null，就使用
        if (drawType != 1) {
            // Without lastValueS the start value is 0, which the offset below turns into the
            // baseline.
            y1 = (lastValueS == null ? 0 : getMVValue(lastValueS[drawType - 1]) * -1);
        } else {
            y1 = (lastValueS == null ? 0 : getMVValue(lastValueS[1]) * -1 - getMVValue(lastValueS[2]) * -1);
        }
        // Screen y grows downward, so values are negated, offset to the baseline and clamped: y =
        // 4 * GRID_HEIGHT2 - value, kept within 0..6 * GRID_HEIGHT2.
        y1 = y1 + ECGConst.GRID_HEIGHT2 * 4;
        if (y1 < 0) {
            y1 = 0;
        } else if (y1 > ECGConst.GRID_HEIGHT2 * 6) {
            y1 = ECGConst.GRID_HEIGHT2 * 6;
        }

        Path path = new Path();
        path.moveTo(0, y1);

        // With a previous value the path starts at x = 0 from it and every sample shifts right by
        // one pixel.
        int x = lastValueS == null ? 0 : 1;
        for (int i = 0; i < datas[drawType - 1].length; i++) {
            // With 10 samples and space 4, vertices fall at i = 0, 4, 8 and 9; the last one is
            // kept so the row ends on its final sample.
            if (i % space != 0
                    && i != datas[drawType - 1].length - 1) {
                continue;
            }
            float y;
            if (drawType != 1) {
                y = getMVValue(datas[drawType - 1][i]) * -1;
            } else {
                // Plots row 1 minus row 2, flipped like the other leads so positive values go up.
                y = getMVValue(datas[1][i]) * -1 - getMVValue(datas[2][i]) * -1;
            }
            y = y + ECGConst.GRID_HEIGHT2 * 4;
            if (y < 0) {
                y = 0;
            } else if (y > ECGConst.GRID_HEIGHT2 * 6) {
                y = ECGConst.GRID_HEIGHT2 * 6;
            }
            path.lineTo(i + x, y);//假设数据点间距是1像素
        }
        canvas.drawPath(path, paint);
    }


    public void setDatas(short[][] datas) {
        this.datas = datas;
        // Clearing hasDrawn makes the next draw look up or render a bitmap for the new data; the
        // other setters do not redraw by themselves.
        hasDrawn = false;
        invalidate();
    }

    public void setLastValue(short[] values) {
        this.lastValueS = values;
    }

    private float getMVValue(short value) {
        return ECGDrawer.getMVValue(value);

    }
}

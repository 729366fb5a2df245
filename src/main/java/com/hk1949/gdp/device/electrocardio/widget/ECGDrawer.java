/*
 * Draws live ECG traces on a transparent SurfaceView from its own looper thread. Callers pass
 * batches of three sample arrays to draw(), which posts them to that thread. There doDraw appends
 * them to three growing buffers, works out which samples belong to the current screen, and calls
 * the renderer chosen by setMode. Each renderer locks the surface canvas, clears it, draws one
 * pixel column per sample as joined line segments, and posts the frame. reset and destroy also
 * queue their work on the draw thread, while the background and visibility flags are set from the
 * caller's thread.
 */
package com.hk1949.gdp.device.electrocardio.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.device.electrocardio.data.EcgWaveDataBuffer;
import com.hk1949.gdp.utils.DecimalUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class ECGDrawer extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder = null;
    private int ecgColor = 0xFFFF0000;
    /**
     * Scale factor for raw samples: getMVValue multiplies a sample by this and by two grid
     * heights, giving a vertical offset in canvas units.
     */
    public static float CONST1 = DecimalUtil.divide(33f, 12288f);
    float currentPix = 0;
    AtomicBoolean destroy = new AtomicBoolean(false);
    AtomicBoolean isSurfaceAlive = new AtomicBoolean(false);

    /**
     * If CONST1 equals 33/12288, a sample of 12288 maps to 66 grid heights and a sample of -372 to
     * about -2 grid heights; callers negate the result because canvas y grows downward.
     */
    public static float getMVValue(short value) {
        return (float) value * CONST1 * (ECGConst.GRID_HEIGHT * 2f);
    }

    /**
     * Display mode used only by drawLimb: 1 draws the raw channels, 2 draws combinations of them.
     * changeMode toggles it, and it is separate from measureMode, which setMode sets.
     */
    private int mode = 1;
    private AtomicBoolean isChangingMode = new AtomicBoolean(false);

    /**
     * Grid rows above the first trace band; the renderers add it to their baselines and to the
     * clamp limits of most bands.
     */
    int topGridNum = 2;

    public void setTopGridNum(int topGridNum) {
        this.topGridNum = topGridNum;
    }

    /**
     * Grid rows from the top of a limb band down to its baseline: drawLimb puts each baseline at
     * beginPosGridNum + topGridNum rows, plus the band index times eachWaveHeightGridNum.
     */
    int beginPosGridNum = 4;

    public void setBeginPosGridNum(int beginPosGridNum) {
        this.beginPosGridNum = beginPosGridNum;
    }

    /**
     * Flips mode between 1 and 2 on the caller's thread; drawLimb reads mode once per batch, so
     * the switch takes effect on a later batch.
     */
    public void changeMode() {
        Logger.e("changeMode",
                "true");
        isChangingMode.set(true);
        if (mode == 1) {
            mode = 2;
        } else {
            mode = 1;
        }
    }

    public int getMode() {
        return mode;
    }

    float[] lastY = new float[3];
    /**
     * Height in grid rows of each drawLimb band; with the defaults, the mode 1 bands span rows 2
     * to 8, 8 to 14 and 14 to 20.
     */
    int eachWaveHeightGridNum = 6;

    public ECGDrawer(Context context) {
        super(context);
        init(null);
    }

    public ECGDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ECGDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Reads the trace color from attribute index 0 of the ECGDrawer styleable, falling back to
     * red, builds the three paints and starts one draw thread per view.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ECGDrawer);
            ecgColor = a.getColor(0, 0xFFFF0000);
            a.recycle();
        }

        isInEditMode();

        holder = getHolder();
        holder.addCallback(this);

        // paint1 uses ecgColor; paint2 and paint3 copy its antialiasing, stroke style and 1 dp
        // width and change only the color.
        paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setColor(this.ecgColor);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(DensityUtil.fromDpToPx(1f));
        paint2 = new Paint(paint1);
        paint2.setColor(getResources().getColor(R.color.red_1));
        paint3 = new Paint(paint1);
        paint3.setColor(getResources().getColor(R.color.blue_3));
        // With the surface above the window and a translucent format, pixels cleared to
        // transparent show the window content behind the view.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // The thread starts at once; getHandler blocks any caller until the thread's looper and
        // handler exist.
        if (mDrawThread == null) {
            mDrawThread = new DrawThread(holder);
            Logger.e("创建新绘制线程");
            mDrawThread.start();
        }
    }

    DrawThread mDrawThread;

    Paint paint1, paint2, paint3;
    AtomicBoolean isInBackground = new AtomicBoolean(false);

    /**
     * Saving state counts as going to the background: draw() drops batches from now on, and
     * needReset is armed.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Logger.e("onSaveInstanceState");
        setIsInBackground(true);
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(android.os.Parcelable state) {
        Logger.e("onRestoreInstanceState");
        super.onRestoreInstanceState(state);
    }

    int currentOrientation;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.e("已切换为 " + (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ?
                "竖屏" : "横屏"));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.e("surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Logger.e("surfaceChanged");
        // If the view was put in the background, drawing resumes one second after the surface
        // changes, through a runnable on the UI thread. needReset stays armed, so the first batch
        // after that clears the old traces.
        isSurfaceAlive.set(true);
        if (isInBackground.get()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setIsInBackground(false);
                    Logger.e("打开绘制开关");
                }
            }, 1000);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.e("surfaceDestroyed");
        isSurfaceAlive.set(false);
    }

    private int lastwidth;
    private short[][] lastFrame;
    private int offset;

    private static final int stashBitmapTopOffset = 170;
    private static final int stashBitmapClipWidth =
            3;
    private Bitmap lastBitmap;

    /**
     * Queues the reset on the draw thread so it cannot interleave with doDraw. It clears the
     * surface, empties all three buffers and zeroes the window indices, so the next batch starts
     * again at x = 0.
     */
    public void reset() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.e("reset");
                // Each clearView call posts one fully transparent frame, so two cleared frames are
                // posted in a row.
                clearView();
                clearView();
                channel0.clear();
                channel1.clear();
                channel2.clear();
                screenNum = 0;
                dataOffset = 0;
                startIndex = 0;
                endIndex = 0;
            }
        };
        mDrawThread.getHandler().post(runnable);
    }

    private int measureMode = 3;

    /**
     * Selects the renderer in doDraw: 0 chest, 1 or 2 limb, 3 simple limb. Any other value still
     * buffers samples but draws nothing.
     */
    public void setMode(int measureMode) {
        this.measureMode = measureMode;
    }

    int mVisibility = View.VISIBLE;

    /**
     * Only records a changed visibility; nothing is applied until setVisibilityOnChildThread runs.
     */
    public void setVisible(int visibility) {
        if (mVisibility != visibility) {
            mVisibility = visibility;
            needUpdateVisibility = true;
        }
    }

    boolean needUpdateVisibility = false;

    Canvas localCanvas = null;

    /**
     * Applies a pending visibility by queueing first on the draw thread and then on the UI thread.
     * The change therefore lands after drawing work already queued, and setVisibility runs on the
     * UI thread; currentPix is reset along with it.
     */
    public void setVisibilityOnChildThread() {
        if (needUpdateVisibility) {
            needUpdateVisibility = false;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(mVisibility);
                            currentPix = 0;
                        }
                    });
                }
            };
            mDrawThread.getHandler().post(runnable);
        }
    }

    /**
     * Releases any canvas still held in localCanvas, then locks a fresh one, clears it to
     * transparent and posts it. Failures while releasing are printed and logged, and the clearing
     * goes on. If lockCanvas returns null, as it does when the surface is not valid, nothing is
     * drawn.
     */
    public void clearView() {
        currentPix = 0;

        try {
            if (localCanvas != null) {
                mDrawThread.getHolder().
                        unlockCanvasAndPost(localCanvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("clearView " + currentPix);
        }
        localCanvas = mDrawThread.getHolder().lockCanvas();
        if (localCanvas != null) {
            localCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            mDrawThread.getHolder().unlockCanvasAndPost(localCanvas);
        }
    }

    boolean needReset = false;

    /**
     * Setting true also arms needReset. Setting false leaves it armed, so the first batch after
     * resuming triggers a reset.
     */
    public void setIsInBackground(boolean isInBackground) {
        this.isInBackground.getAndSet(isInBackground);
        if (isInBackground) {
            needReset = true;
        }
    }

    /**
     * Batches that arrive in the background are dropped. Otherwise the arrays are captured without
     * copying and read only when the runnable runs on the draw thread, so a caller that changes
     * them before then changes what gets drawn.
     */
    public void draw(final short[][] data) {

        if (isInBackground.get()) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                System.currentTimeMillis();

                if (needReset) {
                    needReset = false;
                    // reset() only queues its work, so it runs after the doDraw below: this batch
                    // is buffered and drawn, then cleared along with the older data.
                    reset();
                }

                doDraw(data);
            }
        };
        mDrawThread.getHandler().post(runnable);
    }

    /**
     * Sets the destroy flag and queues a runnable that quits the draw thread's looper and releases
     * any canvas still held. Work queued before it still runs; once the looper has quit, later
     * posts to its handler are not run.
     */
    public void destroy() {
        destroy.set(true);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() != null) {
                    Looper.myLooper().quit();
                    Logger.e("绘制线程已退出looper");
                }
                try {
                    if (localCanvas != null) {
                        mDrawThread.getHolder().
                                unlockCanvasAndPost(localCanvas);
                        Logger.e("成功释放Canvas");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mDrawThread.getHandler().post(runnable);
    }

    /**
     * Looper thread that owns the handler all drawing work is posted to; the holder it keeps is
     * the view's SurfaceHolder.
     */
    class DrawThread extends Thread {

        private SurfaceHolder holder = null;

        public DrawThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        public SurfaceHolder getHolder() {
            return holder;
        }

        public void setHolder(SurfaceHolder holder) {
            this.holder = holder;
        }

        private Handler mHandler;

        /**
         * Waits until run() has created the handler, so a view may post right after it is built.
         */
        public synchronized Handler getHandler() {
            while (mHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return mHandler;
        }

        @Override
        public void run() {
            Logger.e("绘制线程 id " + Thread.currentThread().getId() + " 结束 ");
            // mHandler is created on this thread, so getHandler() waits until run() has reached
            // this point.
            Looper.prepare();
            // Handler creation and notifyAll share the lock that getHandler waits on, so waiting
            // callers wake once mHandler is set.
            synchronized (this) {
                mHandler = new Handler();
                notifyAll();
            }
            // loop() blocks until destroy quits the looper; the final log runs only after that.
            Looper.loop();
            Logger.e("绘制线程 id " + Thread.currentThread().getId() + " 结束 ");
        }
    }


    /**
     * Each channel buffer is created with a capacity of 256 * 60 * 16 = 245,760 samples; doDraw
     * puts the three arrays of each batch into them together.
     */
    EcgWaveDataBuffer channel0 = new EcgWaveDataBuffer(256 * 60 * 16);
    EcgWaveDataBuffer channel1 = new EcgWaveDataBuffer(256 * 60 * 16);
    EcgWaveDataBuffer channel2 = new EcgWaveDataBuffer(256 * 60 * 16);

    /**
     * Window state that doDraw recomputes for every batch and reset zeroes: the current screen
     * index, its first sample index, and the inclusive range of samples to draw.
     */
    int screenNum = 0;
    int dataOffset = 0;
    int startIndex = 0;
    int endIndex = 0;

    private void doDraw(final short[][] data) {
        // A batch with any empty channel is ignored entirely, so the three buffers only ever grow
        // together.
        if (data[0].length == 0
                || data[1].length == 0
                || data[2].length == 0) {
            return;
        }
        channel0.put(data[0]);
        channel1.put(data[1]);
        channel2.put(data[2]);

        // Only the samples of the current (last, partially filled) screen are drawn
        int windowWidth = getMeasuredWidth();
        // Example: with a width of 1080 and 2500 buffered samples, screenNum is 2 and samples 2160
        // to 2499 are drawn at x 0 to 339. At exactly 2160 samples, startIndex exceeds endIndex,
        // so the renderer only clears the surface.
        screenNum = channel0.size() / windowWidth;
        dataOffset = screenNum * windowWidth;
        startIndex = dataOffset;
        endIndex = channel0.size() - 1;
        switch (measureMode) {
            case 1: {
                drawLimb();
            }
            break;
            case 3: {
                drawSimpleLimb();
            }
            break;
            case 0: {
                drawChest();
            }
            break;
            case 2: {
                drawLimb();
            }
            break;
        }
    }

    /**
     * Draws two traces in stacked bands of ten grid rows. channel2 is drawn with paint2 on a
     * baseline topGridNum + 6 rows down, and channel1 with paint3 ten rows lower. With topGridNum
     * 2, the bands are rows 2 to 12 and 12 to 22, and samples are clamped to their band.
     */
    private void drawChest() {
        int i;
        float y1, y2;

        int windowWidth = getMeasuredWidth();
        Canvas localCanvas = holder.lockCanvas();
        if (localCanvas == null) {
            return;
        }
        localCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        currentOrientation = getResources().getConfiguration().orientation;


        PointF ptA = new PointF(0, 0);
        PointF ptB = new PointF(0, 0);
        for (i = startIndex; i <= endIndex; i++) {
            // One sample per pixel column; the modulo maps the buffer index into the current
            // screen.
            float x = i % windowWidth;
            // Negated because canvas y grows downward, so positive samples rise above the
            // baseline.
            y1 = getMVValue(channel2.get()[i]) * -1;
            y2 = getMVValue(channel1.get()[i]) * -1;


            y1 += ECGConst.GRID_HEIGHT * (topGridNum + 6);
            y2 += ECGConst.GRID_HEIGHT * (topGridNum + 6) + ECGConst
                    .GRID_HEIGHT * 10;

            if (y1 < ECGConst.GRID_HEIGHT * (topGridNum + 0)) {
                y1 = ECGConst.GRID_HEIGHT * (topGridNum + 0);
            } else if (y1 > ECGConst.GRID_HEIGHT * (topGridNum + 10)) {
                y1 = ECGConst.GRID_HEIGHT * (topGridNum + 10);
            }
            if (y2 < ECGConst.GRID_HEIGHT * (topGridNum + 10)) {
                y2 = ECGConst.GRID_HEIGHT * (topGridNum + 10);
            } else if (y2 > ECGConst.GRID_HEIGHT * (topGridNum + 20)) {
                y2 = ECGConst.GRID_HEIGHT * (topGridNum + 20);
            }

            // The first point starts its segment at itself, so no line is drawn in from the
            // origin.
            if (i == startIndex) {
                ptA.x = x;
                ptA.y = y1;
                ptB.x = x;
                ptB.y = y2;
            }
            localCanvas.drawLine(ptA.x, ptA.y, x, y1, paint2);
            localCanvas.drawLine(ptB.x, ptB.y, x, y2, paint3);
            ptA.x = x;
            ptA.y = y1;
            ptB.x = x;
            ptB.y = y2;
        }
        holder.unlockCanvasAndPost(localCanvas);
    }

    /**
     * Draws three traces, top to bottom, with paint1, paint2 and paint3 in bands of
     * eachWaveHeightGridNum rows. Mode 1 shows channel1 minus channel2, then channel1, then
     * channel2; the other mode shows half-weighted combinations of the two channels.
     */
    private void drawLimb() {


        int windowWidth = getMeasuredWidth();
        Canvas localCanvas = holder.lockCanvas();


        if (localCanvas == null) {
            return;
        }
        localCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        float y1, y2, y3;
        int i;

        currentOrientation = getResources().getConfiguration().orientation;
        if (mode == 1) {
            PointF ptA = new PointF(0, 0);
            PointF ptB = new PointF(0, 0);
            PointF ptC = new PointF(0, 0);

            for (i = startIndex; i <= endIndex; i++) {
                float x = i % windowWidth;
                y1 = (getMVValue(channel1.get()[i])
                        - getMVValue(channel2.get()[i])) * -1;
                y2 = getMVValue(channel1.get()[i]) * -1;
                y3 = getMVValue(channel2.get()[i]) * -1;
                // With the defaults, the baselines fall at 6, 12 and 18 grid rows, each
                // beginPosGridNum rows below the top of its band.
                y1 += ECGConst.GRID_HEIGHT * (beginPosGridNum + topGridNum)
                        + ECGConst.GRID_HEIGHT * 0 * eachWaveHeightGridNum;
                y2 += ECGConst.GRID_HEIGHT * (beginPosGridNum + topGridNum)
                        + ECGConst.GRID_HEIGHT * 1 * eachWaveHeightGridNum;
                y3 += ECGConst.GRID_HEIGHT * (beginPosGridNum + topGridNum)
                        + ECGConst.GRID_HEIGHT * 2 * eachWaveHeightGridNum;

                // Clamping keeps each trace inside its band (2 to 8, 8 to 14 and 14 to 20 rows
                // with the defaults), so large samples flatten at the band edge instead of running
                // into the next trace.
                if (y1 < ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                        0)) {
                    y1 = ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                            0);
                } else if (y1 > ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                        1)) {
                    y1 = ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                            1);
                }
                if (y2 < ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                        1)) {
                    y2 = ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                            1);
                } else if (y2 > ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                        2)) {
                    y2 = ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                            2);
                }
                if (y3 < ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                        2)) {
                    y3 = ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                            2);
                } else if (y3 > ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                        3)) {
                    y3 = ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                            3);
                }

                if (i == startIndex) {
                    ptA.x = x;
                    ptA.y = y1;
                    ptB.x = x;
                    ptB.y = y2;
                    ptC.x = x;
                    ptC.y = y3;
                }
                localCanvas.drawLine(ptA.x, ptA.y, x, y1, paint1);
                localCanvas.drawLine(ptB.x, ptB.y, x, y2, paint2);
                localCanvas.drawLine(ptC.x, ptC.y, x, y3, paint3);
                ptA.x = x;
                ptA.y = y1;
                ptB.x = x;
                ptB.y = y2;
                ptC.x = x;
                ptC.y = y3;
            }
            holder.unlockCanvasAndPost(localCanvas);
        } else {

            PointF ptA = new PointF(0, 0);
            PointF ptB = new PointF(0, 0);
            PointF ptC = new PointF(0, 0);
            for (i = startIndex; i <= endIndex; i++) {
                float x = i % windowWidth;

                // y2 and y3 hold the negated raw channel values until they are overwritten below.
                // Example: if channel1 maps to 2 grid heights and channel2 to 0, the offsets
                // become +2, -1 and -1 grid heights.
                y2 = getMVValue(channel1.get()[i]) * -1;
                y3 = getMVValue(channel2.get()[i]) * -1;
                // Derived leads, each computed from the two raw channel values
                y1 = (y3 - y2 * 2f) * 0.5f + ECGConst.GRID_HEIGHT * (beginPosGridNum +
                        topGridNum);
                // y2 still holds the raw negated channel1 value here; the next line reads channel1
                // again because y2 has been overwritten by then.
                y2 = (y2 - y3 * 2f) * 0.5f + ECGConst.GRID_HEIGHT * (beginPosGridNum +
                        topGridNum) + ECGConst.GRID_HEIGHT * eachWaveHeightGridNum;
                y3 = (y3 + getMVValue(channel1.get()[i]) * -1) * 0.5f + ECGConst.GRID_HEIGHT * (beginPosGridNum +
                        topGridNum) + ECGConst.GRID_HEIGHT * 2 * eachWaveHeightGridNum;

                if (y1 < ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                        0)) {
                    y1 = ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                            0);
                } else if (y1 > ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                        1)) {
                    y1 = ECGConst.GRID_HEIGHT * (topGridNum + eachWaveHeightGridNum *
                            1);
                }
                // These two bands are clamped against beginPosGridNum rather than topGridNum: with
                // the defaults, 10 to 16 rows for y2 (baseline 12) and 16 to 22 for y3 (baseline
                // 18).
                if (y2 < ECGConst.GRID_HEIGHT * (beginPosGridNum + eachWaveHeightGridNum *
                        1)) {
                    y2 = ECGConst.GRID_HEIGHT * (beginPosGridNum + eachWaveHeightGridNum *
                            1);
                } else if (y2 > ECGConst.GRID_HEIGHT * (beginPosGridNum + eachWaveHeightGridNum *
                        2)) {
                    y2 = ECGConst.GRID_HEIGHT * (beginPosGridNum + eachWaveHeightGridNum *
                            2);
                }
                if (y3 < ECGConst.GRID_HEIGHT * (beginPosGridNum + eachWaveHeightGridNum *
                        2)) {
                    y3 = ECGConst.GRID_HEIGHT * (beginPosGridNum + eachWaveHeightGridNum *
                            2);
                } else if (y3 > ECGConst.GRID_HEIGHT * (beginPosGridNum + eachWaveHeightGridNum *
                        3)) {
                    y3 = ECGConst.GRID_HEIGHT * (beginPosGridNum + eachWaveHeightGridNum *
                            3);
                }

                if (i == startIndex) {
                    ptA.x = x;
                    ptA.y = y1;
                    ptB.x = x;
                    ptB.y = y2;
                    ptC.x = x;
                    ptC.y = y3;
                }
                localCanvas.drawLine(ptA.x, ptA.y, x, y1, paint1);
                localCanvas.drawLine(ptB.x, ptB.y, x, y2, paint2);
                localCanvas.drawLine(ptC.x, ptC.y, x, y3, paint3);
                ptA.x = x;
                ptA.y = y1;
                ptB.x = x;
                ptB.y = y2;
                ptC.x = x;
                ptC.y = y3;
            }
            holder.unlockCanvasAndPost(localCanvas);
        }
    }

    /**
     * Draws only channel1, with paint2, placed according to the current screen orientation.
     */
    private void drawSimpleLimb() {
        int i;
        float y1;

        int windowWidth = getMeasuredWidth();
        Canvas localCanvas = holder.lockCanvas();
        if (localCanvas == null) {
            return;
        }
        localCanvas.drawColor(0, PorterDuff.Mode.CLEAR);


        PointF ptA = new PointF(0, 0);
        for (i = startIndex; i <= endIndex; i++) {
            float x = i % windowWidth;

            y1 = getMVValue(channel1.get()[i]) * -1;

            // Orientation is read for every sample. Portrait puts the baseline at 12 rows and
            // clamps to 8 to 14. Landscape uses a baseline of 8 and a floor of 4 rows, and above
            // topGridNum + 2 + eachWaveHeightGridNum rows (10 with the defaults) it fixes y at 10
            // rows. Any other orientation draws the trace at y 0.
            currentOrientation = getResources().getConfiguration().orientation;
            switch (currentOrientation) {
                case Configuration.ORIENTATION_PORTRAIT: {


                    y1 += ECGConst.GRID_HEIGHT * 12;
                    if (y1 < ECGConst.GRID_HEIGHT * 8) {
                        y1 = ECGConst.GRID_HEIGHT * 8;
                    } else if (y1 > ECGConst.GRID_HEIGHT * (8 + 6)) {
                        y1 = ECGConst.GRID_HEIGHT * (8 + 6);
                    }
                }
                break;
                case Configuration.ORIENTATION_LANDSCAPE: {
                    y1 += ECGConst.GRID_HEIGHT * 8;

                    if (y1 < ECGConst.GRID_HEIGHT * 4) {
                        y1 = ECGConst.GRID_HEIGHT * 4;
                    } else if (y1 > ECGConst.GRID_HEIGHT * (topGridNum + 2 + eachWaveHeightGridNum)) {
                        y1 = ECGConst.GRID_HEIGHT * 10;
                    }
                }
                break;
                default:
                    y1 = 0;
                    break;
            }

            if (i == startIndex) {
                ptA.x = x;
                ptA.y = y1;
            }
            localCanvas.drawLine(ptA.x, ptA.y, x, y1, paint2);
            ptA.x = x;
            ptA.y = y1;
        }
        holder.unlockCanvasAndPost(localCanvas);
    }

}

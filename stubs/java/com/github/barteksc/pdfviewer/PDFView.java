/*
 * fromFile returns a Configurator that only records settings; load() then copies the page listener
 * and swipe flag into the view, counts pages, clamps the default page into range and calls the
 * load listener, then the page listener. Swipes go through showPage, which ignores pages out of
 * range or already shown.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for AndroidPdfViewer's PDFView: load() reads the file, counts its pages (the page
 * objects of the PDF, or else the largest page-tree count) and reports them to the load and
 * page-change listeners. It renders no page content: it draws a blank page with "page / count", and
 * a vertical swipe (when enabled) turns to the next or previous page.
 */
public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPageCount;
    private int mCurrentPage;
    private boolean mSwipeEnabled = true;
    private OnPageChangeListener mOnPageChangeListener;
    private float mDownY;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    private static int countPages(File file) throws IOException {
        byte[] bytes;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            bytes = new byte[(int) in.length()];
            in.readFully(bytes);
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a PDF file: " + file);
        }
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            Matcher count = COUNT.matcher(text);
            while (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        return pages;
    }

    private void showPage(int page) {
        if (page < 0 || page >= mPageCount || page == mCurrentPage) {
            return;
        }
        mCurrentPage = page;
        invalidate();
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChanged(mCurrentPage, mPageCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipeEnabled || mPageCount == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - mDownY;
            float threshold = 48 * getResources().getDisplayMetrics().density;
            if (dy < -threshold) {
                showPage(mCurrentPage + 1);
            } else if (dy > threshold) {
                showPage(mCurrentPage - 1);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount == 0) {
            return;
        }
        float margin = 8 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, mPaint);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        canvas.drawText((mCurrentPage + 1) + " / " + mPageCount, getWidth() / 2f, getHeight() / 2f, mPaint);
    }

    /** What fromFile returns: the load settings, applied by load(). */
    public class Configurator {
        private final File mFile;
        private int mDefaultPage;
        private OnPageChangeListener mPageChangeListener;
        private OnLoadCompleteListener mLoadCompleteListener;
        private boolean mSwipe = true;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            mLoadCompleteListener = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enabled) {
            mSwipe = enabled;
            return this;
        }

        public Configurator enableAntialiasing(boolean enabled) {
            mPaint.setAntiAlias(enabled);
            return this;
        }

        public void load() {
            mOnPageChangeListener = mPageChangeListener;
            mSwipeEnabled = mSwipe;
            try {
                // Reads and counts the whole file on the calling thread, whereas the library loads
                // in the background and calls loadComplete later.
                mPageCount = countPages(mFile);
            } catch (IOException e) {
                // A failed read leaves zero pages and tells no listener, where the library would
                // report it through its error listener.
                mPageCount = 0;
                invalidate();
                return;
            }
            mCurrentPage = Math.max(0, Math.min(mPageCount - 1, mDefaultPage));
            invalidate();
            if (mLoadCompleteListener != null) {
                mLoadCompleteListener.loadComplete(mPageCount);
            }
            if (mOnPageChangeListener != null && mPageCount > 0) {
                mOnPageChangeListener.onPageChanged(mCurrentPage, mPageCount);
            }
        }
    }
}

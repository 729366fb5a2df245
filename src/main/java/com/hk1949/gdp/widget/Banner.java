/*
 * Shows a horizontally paged row of images loaded from URLs, with one dot per image along the
 * bottom edge and optional timed advance to the next page. setImageUrls copies the URLs into
 * imageUrls, which the pager's adapter reads through the same list object, then rebuilds the image
 * views and dots and restarts the timer. A page change reported by the pager highlights the
 * matching dot. Auto-advance is a task that re-posts itself on a main-looper Handler; it is
 * cancelled on detach and posted again on attach.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends RelativeLayout {

    private static final String TAG = "Banner";

    private Context context;
    private ViewPager viewPager;
    private LinearLayout indicators;
    /**
     * Bound to the main looper so the auto-advance task runs on the UI thread, where the ViewPager
     * may be touched.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * The banner's own copy of the URLs. DataAdapter holds this same reference, so the list is
     * cleared and refilled in place and never replaced.
     */
    private List<String> imageUrls = new ArrayList<>();
    private AutoPlayRunnable autoPlayRunnable = new AutoPlayRunnable();
    private OnBannerClickListener onBannerClickListener;
    /**
     * Auto-advance delay in milliseconds, as passed to postDelayed. Zero, the default, or anything
     * less means no auto-advance.
     */
    private long autoPlayIntever;

    private PagerAdapter pagerAdapter;

    /**
     * Dot size, the gap on each side of a dot and the distance from the bottom edge, in pixels
     * from DensityUtil.fromDpToPx, cast to int where layout params are set.
     */
    private float indicatorSize = DensityUtil.fromDpToPx(10);
    private float indicatorInterver = DensityUtil.fromDpToPx(5);
    private float indicatorMarginBottom = DensityUtil.fromDpToPx(10);

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    private class AutoPlayRunnable implements Runnable {

        @Override
        public void run() {
            // Advances first and then re-posts itself, so pages keep turning each interval until
            // the interval drops to zero or the callback is removed.
            nextPage();
            if (autoPlayIntever > 0) {
                mainThreadHandler.postDelayed(autoPlayRunnable, autoPlayIntever);
            }
        }
    }

    public Banner(Context context) {
        super(context);
        init(context, null, 0);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    /**
     * initDisplay must run first because it creates viewPager and indicators, which the two add
     * methods then lay out. The pager is added before the dots so the dots are drawn over it.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        initDisplay();
        addViewPager();
        addIndicator();
    }

    private void addViewPager() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewPager.setLayoutParams(layoutParams);
        addView(viewPager);
    }

    private void addIndicator() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = (int) indicatorMarginBottom;
        indicators.setLayoutParams(layoutParams);
        addView(indicators);
    }

    private void initViewPager() {
        initViewPagerValue();
        initViewPagerEvent();
    }

    private void initViewPagerValue() {
        // The adapter and pager are created only on the first call. Later calls reuse them and
        // just refresh the adapter, which rebuilds its image views from the current URL list.
        if (pagerAdapter == null) {
            pagerAdapter = new DataAdapter(context, imageUrls);
        }
        if (viewPager == null) {
            viewPager = new ViewPager(context);
            viewPager.setAdapter(pagerAdapter);
        }
        pagerAdapter.notifyDataSetChanged();
    }

    private void initViewPagerEvent() {
        // Cleared first because initDisplay runs on every setImageUrls call; without this, each
        // call would add another listener.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void autoPlay(long intever) {
        this.autoPlayIntever = intever;
        // Removing any pending task before posting keeps at most one auto-advance chain alive. The
        // interval is stored before the empty check, so an empty banner keeps it and starts once
        // setImageUrls supplies URLs.
        mainThreadHandler.removeCallbacks(autoPlayRunnable);
        if (imageUrls.isEmpty()) {
            Log.w(TAG, "no image to diaplay!");
            return;
        }
        if (autoPlayIntever > 0) {
            mainThreadHandler.postDelayed(autoPlayRunnable, autoPlayIntever);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes with the stored interval after onDetachedFromWindow cancelled the pending task.
        if (autoPlayIntever > 0) {
            autoPlay(autoPlayIntever);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending advance so no page changes are posted while the view is detached.
        mainThreadHandler.removeCallbacks(autoPlayRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * 滚动到下一页
     */
    private void nextPage() {
        // Wraps to the first page: with 4 images on page 3, (3 + 1) % 4 = 0. With no images it
        // targets page 0.
        int position = viewPager.getCurrentItem();
        if (!imageUrls.isEmpty()) {
            position++;
            position = position % imageUrls.size();
        } else {
            position = 0;
        }
        viewPager.setCurrentItem(position);
    }

    private void selectIndicator(int position) {
        int count = indicators.getChildCount();
        // Returns without change when no dot exists for the position, including when there are no
        // dots at all.
        if (count <= position) {
            return;
        }
        // All dots are reset before the chosen one is highlighted, so exactly one dot shows as
        // selected.
        for (int i = 0; i < count; i++) {
            indicators.getChildAt(i).setBackgroundResource(R.drawable.bg_gray_2);
        }
        indicators.getChildAt(position).setBackgroundResource(R.drawable.bg_blue_6);;
    }

    /**
     * 准备导航小圆点
     */
    private void initIndicator() {
        // The container is created once. Its dots are rebuilt on every call so their count matches
        // imageUrls.size().
        if (indicators == null){
            indicators = new LinearLayout(context);
            indicators.setOrientation(LinearLayout.HORIZONTAL);
        }
        indicators.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.width = (int) indicatorSize;
            params.height = (int) indicatorSize;
            params.leftMargin = (int) indicatorInterver;
            params.rightMargin = (int) indicatorInterver;
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.bg_gray_2);
            indicators.addView(view);
        }
    }

    public void setImageUrls(List<String> imageUrls) {
        // The caller's list is copied, not kept; null leaves the banner empty.
        this.imageUrls.clear();
        if (imageUrls != null) {
            this.imageUrls.addAll(imageUrls);
        }
        initDisplay();
        // Restarts the timer with the stored interval, so the first advance comes a full interval
        // after the new images are set.
        autoPlay(autoPlayIntever);
    }

    private void initDisplay() {
        initViewPager();
        initIndicator();
        // Highlights the first dot. With no URLs there is no dot and selectIndicator returns
        // early.
        selectIndicator(0);
    }

    /**
     * viewPager适配器
     */
    private class DataAdapter extends PagerAdapter {

        /**
         * The constructor replaces this with the Banner's imageUrls list itself, so changes made
         * through setImageUrls show here without copying.
         */
        private List<String> urls = new ArrayList<>();
        /**
         * One ImageView per URL at the same index. The views are built ahead of time and reused by
         * instantiateItem rather than created per page.
         */
        private List<ImageView> imageViews = new ArrayList<>();
        private Context context;

        public DataAdapter(Context context, List<String> urls) {
            this.context = context;
            this.urls = urls;
            initImages();
        }

        @Override
        public void notifyDataSetChanged() {
            // The image views are rebuilt before the base call so getCount and getItemPosition
            // already see the new set when the pager queries them again.
            initImages();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // 必须实现
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Views from an earlier build are no longer in imageViews, so they report
            // POSITION_NONE and the pager drops those pages and instantiates them again.
            return imageViews.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        private void initImages() {
            imageViews.clear();
            for (int i = 0; i < urls.size(); i++) {
                ImageView imageView = new ImageView(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(R.drawable.default_shangpin);
                imageViews.add(imageView);
                // Copied to a final local so each click listener reports its own position.
                final int index = i;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBannerClickListener != null) {
                            onBannerClickListener.onBannerClick(index);
                        }
                    }
                });
            }
            loadImagesFromUrl();
        }

        private void loadImagesFromUrl(){
            // Both lists have the same length after initImages; the minimum only bounds the index.
            // The same placeholder drawable is passed to ImageLoader as its display option.
            int size = Math.min(urls.size(), imageViews.size());
            for (int i = 0; i < size; i++) {
                ImageLoader.displayImage(
                        urls.get(i),
                        imageViews.get(i),
                        ImageLoader.getCommon(R.drawable.default_shangpin));
            }
        }
    }
}

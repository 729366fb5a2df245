/*
 * Hosts a CircleImageViewPager that fills the frame, with a row of dot indicators in the
 * bottom-right corner, and adds timed auto-play. setPics passes the pictures to the pager,
 * rebuilds one dot per picture, registers this class's page listener and highlights the first dot.
 * Both the pager's internal listener and this one see each page change. Item clicks from the pager
 * are forwarded to this class's own listener. autoPlay schedules a runnable on the pager's message
 * queue that keeps advancing it while the stored interval is positive.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hk1949.gdp.R;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.utils.DensityUtil;

/**
 * 首页轮播图
 *
 */
public class CircleImageViewPagerLayout extends FrameLayout {

    CircleImageViewPager circleImageViewPager;
    LinearLayout layoutDots;

    public void setPics(String[] picPaths) {
        circleImageViewPager.setPics(picPaths);

        // Old dots are cleared so repeated calls leave exactly one dot per picture.
        layoutDots.removeAllViews();
        for (int i = 0; i < picPaths.length; i++) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.home_dot_item, null);
            // This starting background is replaced by fillIndicator at the end of setPics.
            v.setBackgroundDrawable(DrawableFactory.makeOvalDrawable(getContext().getResources().getColor(R.color.red_1), getContext().getResources().getColor(R.color.white)));
            // Each dot is 8 dp square with a 5 dp margin on every side, converted to pixels
            // through DensityUtil and truncated to int.
            Float dotWidthHeight = new Float(DensityUtil.fromDpToPx(8));
            Float dotMargin = new Float(DensityUtil.fromDpToPx(5));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotWidthHeight.intValue(), dotWidthHeight.intValue());
            layoutParams.leftMargin=dotMargin.intValue();
            layoutParams.rightMargin=dotMargin.intValue();
            layoutParams.topMargin=dotMargin.intValue();
            layoutParams.bottomMargin=dotMargin.intValue();
            layoutDots.addView(v,layoutParams);
        }

        // Removing before adding keeps the listener registered once across repeated setPics calls.
        circleImageViewPager.removeOnPageChangeListener(onPageChangeListener);
        circleImageViewPager.addOnPageChangeListener(onPageChangeListener);
        circleImageViewPager.setCurrentItem(1);
        // Pager position 1 is the first picture, so the first dot is highlighted.
        fillIndicator(1);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // 首尾两个辅助页不更新指示点
            if (position != 0 && position != layoutDots.getChildCount() + 1) {
                // Padding pages are 0 and dot count + 1. When the pager jumps off one, the nested
                // page change for the real position updates the dots first, and skipping the
                // padding position keeps that result instead of turning every dot gray. With 3
                // dots, selecting page 4 makes the pager jump to 1, and the first dot stays
                // highlighted.
                fillIndicator(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    protected void fillIndicator(int i) {
        // Pager positions are one ahead of dot indexes, so position 2 highlights dot 1; an index
        // outside 0 to count - 1 leaves every dot gray.
        i -= 1;
        for (int j = 0; j < layoutDots.getChildCount(); j++) {
            if (i == j) {
                layoutDots.getChildAt(j).setBackgroundDrawable(DrawableFactory.makeOvalDrawable(getContext().getResources().getColor(R.color.red_1), getContext().getResources().getColor(R.color.red_1)));
            } else {
                layoutDots.getChildAt(j).setBackgroundDrawable(DrawableFactory.makeOvalDrawable(getContext().getResources().getColor(R.color.gray_1), getContext().getResources().getColor(R.color.gray_1)));
            }
        }
    }

    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * @param position the real index of image, not the index of pager's current item
         */
        void onItemClick(int position);
    }

    public CircleImageViewPagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CircleImageViewPagerLayout(Context context) {
        super(context);
        init();
    }

    public CircleImageViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化轮播图及右下角的指示点布局
     */
    void init() {
        circleImageViewPager = new CircleImageViewPager(getContext());
        // Forwarded unchanged, since the pager already reports the real picture index.
        circleImageViewPager.setOnItemClickListener(new CircleImageViewPager.OnItemClickListener() {
            public void onItemClick(int position) {
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        ViewGroup.LayoutParams vapLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(circleImageViewPager, vapLayoutParams);

        layoutDots = new LinearLayout(getContext());
        LayoutParams dotLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dot row sits bottom-right with 5 dp margins and is drawn over the pager because it
        // is added after it.
        dotLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        dotLayoutParams.bottomMargin = (int) DensityUtil.fromDpToPx(5);
        dotLayoutParams.rightMargin = (int) DensityUtil.fromDpToPx(5);
        addView(layoutDots, dotLayoutParams);

    }

    /**
     * 自动播放的间隔时间
     */
    private int autoPlayInterval;
    private AutoPlayRunnable autoPlayRunnable;


    private class AutoPlayRunnable implements Runnable {

        @Override
        public void run() {
            // An interval set to zero or less ends the chain here, without advancing, the next
            // time a pending run fires.
            if (autoPlayInterval > 0) {
                circleImageViewPager.displayNext();
                // Reposting itself makes each run schedule the next, so pages advance once per
                // interval.
                circleImageViewPager.postDelayed(autoPlayRunnable, autoPlayInterval);
            }
        }
    }

    public void autoPlay(int autoPlayInterval) {
        this.autoPlayInterval = autoPlayInterval;
        if (autoPlayRunnable == null) {
            autoPlayRunnable = new AutoPlayRunnable();
        }
        if (this.autoPlayInterval > 0) {
            // Removing first keeps repeated autoPlay calls from stacking parallel chains. A
            // non-positive interval posts nothing, but an already posted run still fires once and
            // then stops.
            circleImageViewPager.removeCallbacks(autoPlayRunnable);
            circleImageViewPager.postDelayed(autoPlayRunnable, this.autoPlayInterval);
        }
    }
}

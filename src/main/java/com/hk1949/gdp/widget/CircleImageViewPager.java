/*
 * Turns a ViewPager into an endless carousel by padding the image list with one extra page at each
 * end and jumping off those padding pages without animation. setPics builds an ImagePagerAdapter,
 * starts on page 1 and registers the page listener, which relies on the adapter field set there.
 * The adapter creates every page view up front and loads each image through ImageLoader. Each page
 * gets a click handler that reports the real image index to onItemClickListener. displayNext
 * advances one page and leaves wrapping to the listener.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.ImageLoader;

/**
 * 首页轮播图
 *
 */
public class CircleImageViewPager extends ViewPager {

    ImagePagerAdapter adapter;

    /**
     * Null or empty arrays are ignored, leaving any previous adapter and listener in place.
     */
    public void setPics(String[] picPaths) {
        if (null != picPaths && picPaths.length != 0) {
            adapter = new ImagePagerAdapter(picPaths);
            setAdapter(adapter);
            // Page 1 is the first real image; page 0 is the copy of the last one.
            setCurrentItem(1);
            /**
             * 此处removeOnPageChangeListener或者不做防止加载多个onPageChangeListener
             * */
            removeOnPageChangeListener(onPageChangeListener);
            addOnPageChangeListener(onPageChangeListener);
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // With three pictures the count is 5: selecting page 0 jumps to page 3, the last
            // picture, and selecting page 4 jumps to page 1, the first; pages 1 to 3 need no jump.
            if (position < 1) { //首位之前，跳转到末尾（N）
                setCurrentItem(adapter
                        .getCount() - 2, false);
            } else if (position > (adapter.getCount() - 2)) { //末位之后，跳转到首位（1）
                setCurrentItem(1, false); //false:不显示跳转过程的动画
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private class ImagePagerAdapter extends PagerAdapter {

        String[] picPaths;
        View[] views;

        public ImagePagerAdapter(String[] picPaths) {
            this.picPaths = picPaths;
            // Two more slots than pictures hold the wrap-around copies at the two ends.
            views = new View[this.picPaths.length + 2];
            for (int i = 0; i < views.length; i++) {
                final int pageIndex = i;
                views[i] = LayoutInflater.from(getContext()).inflate(R.layout.home_image_item, null);
                views[i].setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(pageIndex);
                        }
                    }
                });

                ImageView imageView = (ImageView) views[i].findViewById(R.id.iv_image);
                // Slot 0 repeats the last picture and reports its index, so a tap during the brief
                // stay on the padding page matches the image shown.
                if (i == 0) {
                    ImageLoader.displayImage(picPaths[picPaths.length - 1], imageView, ImageLoader.getCommon(R.drawable.default_shangpin));

                    views[i].setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(picPaths.length - 1);
                            }
                        }
                    });
                } else if (i == views.length - 1) {
                    // The final slot repeats the first picture and reports index 0 for the same
                    // reason.
                    ImageLoader.displayImage(picPaths[0], imageView, ImageLoader.getCommon(R.drawable.default_shangpin));

                    views[i].setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(0);
                            }
                        }
                    });
                } else {
                    // Middle slots are shifted by one: slot i shows and reports picture i - 1, so
                    // slot 2 shows picture 1.
                    ImageLoader.displayImage(picPaths[i - 1], imageView, ImageLoader.getCommon(R.drawable.default_shangpin));
                    final int index = i;
                    views[i].setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(index - 1);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getCount() {
            // The count includes the two padding pages, which the bounds in onPageSelected depend
            // on.
            return views.length;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the prebuilt views, added and removed as the pager asks and never inflated
            // again; the returned view is its own key, which isViewFromObject checks by identity.
            container.addView(views[position]);
            return views[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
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

    public CircleImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageViewPager(Context context) {
        super(context);
    }

    public void displayNext() {
        // Moving past the last real picture lands on the padding copy of the first, which
        // onPageSelected then swaps for page 1.
        setCurrentItem(getCurrentItem() + 1, true);
    }
}

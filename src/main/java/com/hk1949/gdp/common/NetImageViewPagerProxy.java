/*
 * Fills a ViewPager with one page per image path. setPaths inflates an image view for each path
 * and starts loading the remote image with a default placeholder. It then attaches an adapter that
 * adds and removes those same prebuilt views. setViewPager must be called before setPaths, since
 * setPaths sets the adapter on that pager.
 */
package com.hk1949.gdp.common;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.ImageLoader;

public class NetImageViewPagerProxy {

    Activity mActivity;
    String[] paths;
    View[] views;
    MyPagerAdapter mPagerAdapter;
    ViewPager viewPager;

    public NetImageViewPagerProxy(Activity activity) {
        mActivity = activity;
    }

    private Activity getActivity() {
        return mActivity;
    }

    public void setViewPager(ViewPager view_pager) {
        viewPager = view_pager;
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
        // Every call rebuilds all views and creates a new adapter, so any earlier set of pages is
        // discarded.
        views = new View[paths.length];
        for (int i = 0; i < views.length; i++) {
            views[i] = getActivity().getLayoutInflater().inflate(R.layout.home_image_item, null);
            ImageView imageView = (ImageView) views[i]
                    .findViewById(R.id.iv_image);
            ImageLoader.displayImage(paths[i], imageView, ImageLoader.getCommon(R.drawable.default_shangpin));
        }
        mPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(1);
        mPagerAdapter.notifyDataSetChanged();
    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.removeView(views[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page view is built once in setPaths and serves as its own key object. That is
            // why isViewFromObject compares by identity and destroyItem only detaches the view.
            container.addView(views[position]);
            return views[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}

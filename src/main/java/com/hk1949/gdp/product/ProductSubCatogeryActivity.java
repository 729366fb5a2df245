/*
 * Shows a parent product category as swipeable tabs: page 0 lists the whole parent category, and
 * each further page lists one child category, each as a ProductListFragment. The parent and an
 * optional preselected child come from the intent extras, and a preselected child selects its
 * matching tab. The cart badge changes only through UpdateHomeShoppingCart events, received while
 * the activity is registered with EventBus between onCreate and onDestroy. onResume calls
 * ProductCount.sendDefaultRQ unless the app is in guide mode. Taps on search or the cart open
 * their activities.
 */
package com.hk1949.gdp.product;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.ProductClassBean;
import com.hk1949.gdp.event.UpdateHomeShoppingCart;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductSubCatogeryActivity extends BaseActivity implements View.OnClickListener {
    ProductClassBean parentBean;
    ProductClassBean subBean;
    ProductCount mProductCount;
    TextView tv_count;

    TextView et_search;
    View lay_shoppingcart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach this activity only during
        // its lifetime.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_product_sub_catogery);
        setLeftImageButtonListener(finishActivity);

        et_search = (TextView) findViewById(R.id.et_search);
        et_search.setOnClickListener(this);
        lay_shoppingcart = findViewById(R.id.lay_shoppingcart);
        lay_shoppingcart.setOnClickListener(this);
        tv_count = (TextView) findViewById(R.id.tv_count);
        GradientDrawable g = DrawableFactory.makeStrokeGradientDrawable(0xFFFFFFFF, Color.parseColor("#E0E0E0"));
        // White fill with a light grey stroke, drawn at 70% opacity behind the count.
        tv_count.setBackgroundDrawable(g);
        tv_count.setAlpha(0.7f);


        parentBean = (ProductClassBean) getIntent().getSerializableExtra("parentBean");
        subBean = (ProductClassBean) getIntent().getSerializableExtra("subBean");

        ProductViewPagerAdapter mPagerAdapter = new ProductViewPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(mPagerAdapter);

        TabLayout indicator = (TabLayout) findViewById(R.id.indicator);
        indicator.setupWithViewPager(pager);
        // The page index is the child index plus one, because page 0 is the all tab; for example,
        // a match at child index 2 selects page 3. If several children share the code, the last
        // match wins.
        if (subBean != null) {

            for (int i = 0; i < parentBean.getChildList().size(); i++) {
                ProductClassBean iBean = parentBean.getChildList().get(i);
                Logger.e("mars", "index " + i + " classCode " + iBean.getClassCode() + " className " + iBean.getClassName() + " subBeanCode " + subBean.getClassCode());
                if (subBean.getClassCode() == iBean.getClassCode()) {
                    pager.setCurrentItem(i + 1);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created once and reused on later resumes.
        if (mProductCount == null) {
            mProductCount = new ProductCount(getActivity());
        }

        if (!AppConfig.isGuideMode()) {
            mProductCount.sendDefaultRQ();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateHomeShoppingCart(UpdateHomeShoppingCart event) {
        // A positive count shows the number; zero or less hides the badge and clears its text.
        if (event.getCount() > 0) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("" + event.getCount());
        } else {
            tv_count.setVisibility(View.GONE);
            tv_count.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Both search views lead to the product search screen.
        if (v.getId() == R.id.et_search | v.getId() == R.id.ib_search) {
            startActivity(new Intent(getActivity(), SearchProductActivity.class));
        } else if (v.getId() == R.id.lay_shoppingcart) {
            Intent i = new Intent(getActivity(), ShoppingCartActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    class ProductViewPagerAdapter extends FragmentPagerAdapter {

        public ProductViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 passes a null sub-category, so that list queries by the parent's class
            // code.
            return ProductListFragment.newInstance(position == 0 ? null : parentBean.getChildList().get(position - 1), parentBean);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "全部" : parentBean.getChildList().get(position - 1).getClassName();
        }

        @Override
        public int getCount() {
            // One page per child, plus the leading all tab.
            return parentBean.getChildList().size() + 1;
        }
    }
}

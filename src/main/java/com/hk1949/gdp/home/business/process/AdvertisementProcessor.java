/*
 * Opens the detail screen that matches a clicked advertisement, chosen by the numeric code
 * returned by getAdType(). The three predicates compare that code against fixed values: 2 for the
 * physical exam check, 1 for the product check and 3 for the information check.
 * jumpFromAdvertisement tests the codes in that order and starts the matching activity, passing
 * the ad's item id or link as an intent extra.
 */
package com.hk1949.gdp.home.business.process;

import android.app.Activity;
import android.content.Intent;

import com.hk1949.gdp.bean.AdvertisementBean;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.product.ProductDetailActivity;
import com.hk1949.gdp.utils.StringUtil;

/**
 * 广告处理者
 */
public class AdvertisementProcessor {

    /**
     * 判断当前广告是否是体检广告
     *
     * @param advertisementBean 广告
     * @return 是体检广告返回true，否则返回false
     */
    public static boolean isPhysicalExamAdvertisement(AdvertisementBean advertisementBean) {
        // getAdType() is unboxed with intValue(), so the advertisement and its type must both be
        // non-null before any of these checks is called.
        return advertisementBean.getAdType().intValue() == 2;
    }

    /**
     * 判断当前广告是否是商品广告
     *
     * @param advertisementBean 广告
     * @return 是商品广告返回true，否则返回false
     */
    public static boolean isProductAdvertisement(AdvertisementBean advertisementBean) {
        return advertisementBean.getAdType().intValue() == 1;
    }

    /**
     * 判断当前广告是否是新闻推文广告
     *
     * @param advertisementBean 广告
     * @return 是新闻推文广告返回true，否则返回false
     */
    public static boolean isInformationAdvertisement(AdvertisementBean advertisementBean) {
        return advertisementBean.getAdType().intValue() == 3;
    }

    /**
     * 当点击了一则广告，应跳至广告详情页面
     *
     * @param currentActivity   当前的Activity
     * @param advertisementBean 所点击的广告
     */
    public static void jumpFromAdvertisement(Activity currentActivity, AdvertisementBean advertisementBean) {
        // A type code can match at most one branch; for any code other than 1, 2 or 3 the click
        // does nothing.
        if (isPhysicalExamAdvertisement(advertisementBean)) {
            Intent intent = new Intent(currentActivity, PhysicalExamDetailActivity.class);
            intent.putExtra("key_physical_package_id", advertisementBean.getItemId());
            currentActivity.startActivity(intent);
        } else if (isProductAdvertisement(advertisementBean)) {
            Intent intent = new Intent(currentActivity, ProductDetailActivity.class);
            intent.putExtra("productId", advertisementBean.getItemId());
            currentActivity.startActivity(intent);
        } else if (isInformationAdvertisement(advertisementBean)) {
            // An information ad with an empty or missing link opens nothing, so the web viewer is
            // never started without a URL.
            if (!StringUtil.isNull(advertisementBean.getLinkSite())) {
                Intent intent = new Intent(currentActivity, WebViewerActivity.class);
                intent.putExtra("URL", advertisementBean.getLinkSite());
                currentActivity.startActivity(intent);
            }
        }
    }

}

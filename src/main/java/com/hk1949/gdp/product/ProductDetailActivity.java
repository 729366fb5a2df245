/*
 * Shows one product's detail page: pictures, prices, a description web page, stock status for a
 * delivery area, a favorite toggle and the cart count, and adds the chosen quantity to the cart.
 * The product arrives either as a serialized "bean" extra or is fetched by a "productId" extra,
 * and only then are the views bound. Next, if logged in, the favorite status and cart count are
 * requested. Location permission then leads to an AMap fix, a province/city/county list lookup, a
 * county code in zoneCode and finally a stock-status query; every failure on that path falls back
 * to zoneCode's default. In guide mode the buy button sends the user to login, and LoginReceiver
 * rebuilds the requests and retries the cart add once the login broadcast arrives.
 */
package com.hk1949.gdp.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.basework.RequestCitiesNetWork;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.bean.County;
import com.hk1949.gdp.bean.PickUpLocationBean;
import com.hk1949.gdp.bean.ProductBean;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.data.model.Province;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.pay.PayProduct;
import com.hk1949.gdp.product.business.process.ProductProcessor;
import com.hk1949.gdp.product.pickupbyself.PickUpLocationActivity;
import com.hk1949.gdp.pub.Drawable;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.widget.ChooseCityDialog2;
import com.hk1949.gdp.widget.IntegerAddSubTextView;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.gdp.widget.ProductNumInputDialog;
import com.hk1949.gdp.widget.ScrollViewContainer;
import com.hk1949.gdp.widget.mall.ShoppingCart;
import com.hk1949.map.GetLocationAmap;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the cart icon, the pickup row and the product name; other
 * views get their own listeners in initViews and its helpers.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Quantity stepper limited to 1..Integer.MAX_VALUE; its value is sent as buyNumber when adding
     * to the cart.
     */
    private IntegerAddSubTextView productNum;
    private ProductNumInputDialog productNumInputDialog;
    /**
     * Product shown on this page; stays null until the intent extra or the detail response
     * supplies it, and initViews and onResume read it only after that.
     */
    ProductBean bean;
    ViewPager viewpager;
    TextView tv_origin_price, tv_now_price, tv_picIndicator,tv_status;
    WebView webview;
    Button btn_buy;
    TextView tv_area;
    ShoppingCart shoppingCart;
    CheckBox cb_collection;
    /**
     * Favorite state passed to updateCollected: 1 collected, 2 not collected, anything else
     * disables the checkbox.
     */
    int collectedStat = 0;

    int productId;

    private IntentFilter loginReceiverFilter;
    private BroadcastReceiver loginSuccessReceiver;

    /**
     * Favorite record id from the server, needed in the cancel-favorite URL; -1 while the product
     * is not collected.
     */
    int dataId = -1;
    ProductCount productCount;


    /**
     * County code sent to the stock-status query on every fallback path (permission denied,
     * location failed, area list failed, no match); replaced by the matched county's code.
     */
    private String zoneCode = "110101";

    ScrollView sv1;
    TextView tvPull;
    ScrollViewContainer mScrollViewContainer;

    /**
     * Self-pickup row; while visible the cart request is flagged as self-carry, provided a pickup
     * location was picked.
     */
    View lay_ziti;
    ImageView iv_ziti;
    /**
     * Pickup location returned by PickUpLocationActivity under request code 2; null until the user
     * picks one.
     */
    PickUpLocationBean mPickUpLocationBean;
    TextView tv_pickup_address;

    ChooseCityDialog2 dialog;

    JsonRequestProxy rq_save_cart;//加入购物车
    JsonRequestProxy rq_status;
    JsonRequestProxy rqProductDetail;
    JsonRequestProxy rq_add;
    /**
     * rq_cancel_collect starts with an empty URL because its URL embeds dataId and is set just
     * before each send.
     */
    JsonRequestProxy rq_collect, rq_cancel_collect, rq_is_collected;

    /** 省市区 接口 */
    RequestCitiesNetWork mRequestCitiesNetWork;

    /** 定位 */
    GetLocationAmap mGetLocationAmap;
    /** 定位的位置信息 */
    AMapLocation mLocatedAMapLocation;

    /**
     * Click handler for the buy button, which adds to the cart rather than ordering directly.
     */
    private View.OnClickListener saveToCart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(AppConfig.isGuideMode()){
                // Hides the first choice so the dialog offers only the single acknowledge button.
                final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
                dialog.getBtn_choice1().setVisibility(View.GONE);
                dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // Registers the login receiver at most once per activity; onDestroy
                        // unregisters it only if it was created here.
                        if (loginSuccessReceiver == null) {
                            loginSuccessReceiver = new LoginReceiver();
                            loginReceiverFilter = new IntentFilter("action_login_success");
                            registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                        }
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                        startActivityForResult(intent, REQ_CODE_LOGIN);
                    }
                });
            }else{
                // Blocks the add while pickup is switched on but the address text still holds the
                // placeholder, i.e. no location was picked yet.
                if (lay_ziti.getVisibility() == View.VISIBLE && tv_pickup_address.getText().equals("请选择自提地点")) {
                    ToastFactory.showToast(getActivity(), "请选择自提地址！");
                    return;
                }
                rqSaveToCart();
            }
        }

    };

    /** 已登录时刷新收藏状态和购物车数量 */
    @Override
    protected void onResume() {
        super.onResume();

        if(AppConfig.isGuideMode()){
            return;
        }

        // bean is null while the detail request is still pending, so these requests wait until the
        // response path sends them.
        if (bean != null){
            rqIsCollected();
            productCount.sendDefaultRQ();
        }
    }

    /**
     * Builds one cart item and posts it, cancelling any add still in flight first. isSelfCarry is
     * true only when the pickup row is visible and a pickup location was picked; selfGetPosition
     * is the displayed address text. Requires bean, productNum and tv_pickup_address, so it must
     * run after initViews.
     */
    private void rqSaveToCart() {
        rq_save_cart.cancel();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("buyNumber", productNum.getValue());
            jsonObject.put("isChosen", true);
            jsonObject.put("isGift", 0);
            jsonObject.put("isInOrder", false);
            if (lay_ziti.getVisibility() == View.VISIBLE) {
                if (mPickUpLocationBean != null) {
                    jsonObject.put("isSelfCarry", true);
                    jsonObject.put("selfGetPosition", tv_pickup_address.getText());
                } else {
                    jsonObject.put("isSelfCarry", false);
                }
            } else {
                jsonObject.put("isSelfCarry", false);
            }
            jsonObject.put("personIdNo", mUserManager.getPersonId());
            jsonObject.put("productIdNo", productId);
            jsonObject.put("stockIdNo", bean.getStockIdNo());
            sendRQ(rq_save_cart, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The collect and is-collected URLs embed the user token read at this moment, which is why
     * LoginReceiver rebuilds them through initRQs after login.
     */
    private void initCollectRQs() {
        rq_collect = new JsonRequestProxy(URL.collect(CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Product), mUserManager.getToken()));
        rq_collect.setJsonResponseListener(commonCollectResponse);

        rq_cancel_collect = new JsonRequestProxy("");
        rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);

        rq_is_collected = new JsonRequestProxy(URL.isCollected(CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Product), mUserManager.getToken()));
        rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);

    }

    /**
     * Cancels any pending detail request before posting; the progress dialog is hidden by the
     * response listener's base class or by later calls.
     */
    private void rqProductById() {
        rqProductDetail.cancel();
        rqProductDetail.post();
        showProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail2);


        // At this point productId is still 0, so the detail URL built here is rebuilt below once
        // the real id is known.
        initRQs();

        bean = (ProductBean) getIntent().getSerializableExtra("bean");



        /** 定位相关 初始化 */
        mGetLocationAmap = new GetLocationAmap(getActivity());
        // On a fix, stores the location, loads the area list whose callback matches it, then stops
        // locating so only one fix is processed. On failure the stock query uses the default zone.
        mGetLocationAmap.setOnGetLocation(new GetLocationAmap.OnGetLocation() {
            @Override
            public void onSuccess(AMapLocation location) {
                mLocatedAMapLocation = location;

                showProgressDialog();
                mRequestCitiesNetWork.sendDefaultRQ();

                mGetLocationAmap.stopAndClearListener();
            }

            @Override
            public void onStart() {

                showProgressDialog();
            }

            @Override
            public void onFailed() {

                hideProgressDialog();

                rqStatus(zoneCode);
                // 定位失败 默认 北京市
                tv_area.setText("北京市 北京市 东城区");

            }
        });


        productCount = new ProductCount(getActivity());
        productCount.setProductCountListener(new ProductCount.IProductCount() {
            @Override
            public void getCount(int count) {
                shoppingCart.setCartCount(count);
            }
        });

        // Two entry paths. Without a bean, the id extra must be a decimal string and the product
        // is fetched. With a bean, the page is bound at once.
        if (bean == null) {
            productId = Integer.valueOf(getIntent().getStringExtra("productId"));
            // Rebuilds every request so the detail URL now carries the parsed productId.
            initRQs();
            rqProductById();
        } else {
            // The bean carries its id as a string, parsed to the int used in every request body.
            productId = Integer.parseInt(bean.getProductIdNo());
            initViews();
            //已登录再请求
            if (!AppConfig.isGuideMode()) {
                rqIsCollected();
                productCount.sendDefaultRQ();
            }

            // Locating needs the AMap permissions; if they are refused, stock is queried for the
            // default zone and the default area text is shown.
            checkPermissionForAndroidM(GetLocationAmap.permissions, new PermissionCallBack() {
                @Override
                public void onSuccess() {
                    showProgressDialog("正在定位当前城市...",true);

                    mGetLocationAmap.startLocating();
                }

                @Override
                public void onFailed() {

                    hideProgressDialog();
                    rqStatus(zoneCode);
                    tv_area.setText("北京市 北京市 东城区");
                }
            });
        }
    }

    /**
     * Creates every request proxy and its listener. It runs in onCreate, again once productId is
     * parsed, and again after a login broadcast, so URLs that embed the id or token are rebuilt
     * with current values. Each call replaces the previous proxies in the fields.
     */
    private void initRQs() {
        rqProductDetail = new JsonRequestProxy(URL.queryProductById(productId));
        rqProductDetail.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject result) {
                if (result != null) {
                    try {
                        // The "data" object is mapped onto ProductBean with Gson, then the same
                        // sequence as the bean-extra path in onCreate follows.
                        JSONObject jsonArray = result.getJSONObject("data");
                        Gson gson = new Gson();
                        bean = gson.fromJson(jsonArray.toString(), ProductBean.class);

                        initViews();
                        //已登录再请求
                        if (!AppConfig.isGuideMode()) {
                            rqIsCollected();
                            productCount.sendDefaultRQ();
                        }

                        checkPermissionForAndroidM(GetLocationAmap.permissions, new PermissionCallBack() {
                            @Override
                            public void onSuccess() {
                                showProgressDialog("正在定位当前城市...",true);
                                mGetLocationAmap.startLocating();
                            }

                            @Override
                            public void onFailed() {

                                hideProgressDialog();
                                rqStatus(zoneCode);
                                tv_area.setText("北京市 北京市 东城区");
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        initCollectRQs();


        /** 省市区 */
        mRequestCitiesNetWork = new RequestCitiesNetWork(getActivity());
        mRequestCitiesNetWork.setCallBack(new RequestCitiesNetWork.IGetProvince() {
            @Override
            public void getProvinces(ArrayList<Province> list) {

                hideProgressDialog();

                // The list request is only sent from the location success callback, so a null
                // location here means there is nothing to match against.
                if(mLocatedAMapLocation == null){
                    return;
                }

                String city = mLocatedAMapLocation.getCity();
                String district = mLocatedAMapLocation.getDistrict();

                Logger.e("高德找到位置 "  + city + " " + district);

                boolean isFound = false;

                // The labelled break leaves all three loops as soon as a county has been chosen
                // and its stock query sent.
                break_3: for (Province province : list) {
                    // province
                    for (City tmpCity : province.getCitys()) {
                        // city
                        if (tmpCity.getCityName().contains(city) || city.contains(tmpCity.getCityName())) {

                            for (County tmpCounty : tmpCity.getCountys()) {
                                if(tmpCounty.getCountyName().contains(district) || district.contains(tmpCounty.getCountyName())){
                                    // Found
                                    isFound = true;

                                    Logger.e("匹配精准的区域 " + tmpCity.getCityName() + " " + tmpCounty.getCountyName());

                                    // then Select this
                                    tv_area.setText( province.getProvinceName() + " " + tmpCity.getCityName() + " " + tmpCounty.getCountyName());
                                    zoneCode = tmpCounty.getCountyCode();
                                    rqStatus(zoneCode);
                                    break break_3;
                                }
                            }

                            // The city matched but no county did, so the first county of that city
                            // is used; a matched city with no counties lets the search go on to
                            // later cities.
                            if(!isFound){
                                // 若未找到 则使用这个地址的第一个区
                                if(!tmpCity.getCountys().isEmpty()){
                                    County tmpCounty = tmpCity.getCountys().get(0);
                                    tv_area.setText( province.getProvinceName() + " " + tmpCity.getCityName() + " " + tmpCounty.getCountyName());
                                    isFound = true;
                                    Logger.e("未匹配精准的区域 " + tmpCity.getCityName() + " " + tmpCounty.getCountyName());
                                    zoneCode = tmpCounty.getCountyCode();
                                    rqStatus(zoneCode);
                                    break break_3;
                                }
                            }

                        }
                    }
                }


                // Reached when no city matched, or every matched city had an empty county list.
                if(!isFound){
                    // 未匹配到城市 默认 北京市
                    tv_area.setText("北京市 北京市 东城区");
                    rqStatus(zoneCode);
                }
            }

            @Override
            public void onError() {
                hideProgressDialog();

                rqStatus(zoneCode);
                // 省市区请求失败 默认 北京市
                tv_area.setText("北京市 北京市 东城区");

            }
        });


        // The cart URL embeds the token read now; after login, LoginReceiver rebuilds it before
        // retrying.
        rq_save_cart = new JsonRequestProxy(URL.addProductToCart(getToken()));
        rq_save_cart.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String result) {
                // On success the cart badge is refreshed through productCount, whose listener
                // updates shoppingCart.
                if (getSussessJSON(result) != null) {
                    ToastFactory.showToast(getActivity(), "商品已加入购物车！");
                    productCount.sendDefaultRQ();
                }
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });

        rq_status = new JsonRequestProxy(URL.queryProductStatus());
        rq_status.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String result) {
                JSONObject jsonObject = getSussessJSON(result);
                if (jsonObject != null) {
                    try {
                        // "0" shows out of stock and "1" in stock; any other value leaves the
                        // label unchanged, which stays empty after initViews.
                        String value = jsonObject.getString("data");
                        if ("0".equals(value)) {
                            tv_status.setText("无货");
                        } else if ("1".equals(value)) {
                            tv_status.setText("有货");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });

        // Creates an order. On success the payment screen gets the bean, temp_amount and the new
        // orderIdNo under request code 1, and onActivityResult finishes this screen when payment
        // returns RESULT_OK.
        rq_add = new JsonRequestProxy(URL.addProductOder(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject result = getSussessJSON(response);
                if (result != null) {
                    try {
                        JSONObject jsonObject = result.getJSONObject("data");

                        Intent intent = new Intent(getActivity(), PayProduct.class);
                        intent.putExtra("bean", bean);
                        intent.putExtra("count", temp_amount);
                        intent.putExtra("orderIdNo", jsonObject.getString("orderIdNo"));
                        startActivityForResult(intent, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the payment screen and closes this one. Request 2
        // is the pickup picker. Request REQ_CODE_LOGIN (login) is handled by LoginReceiver instead.
        if (requestCode == 1 && RESULT_OK == resultCode) {
            finish();
        } else if (requestCode == 2 && RESULT_OK == resultCode) {
            // The picker returns the location bean and a "place" prefix; the label shows place
            // followed by the street address.
            mPickUpLocationBean = (PickUpLocationBean) data.getSerializableExtra("bean");
            String place = data.getStringExtra("place");
            tv_pickup_address.setText(place + mPickUpLocationBean.getStreetAddress());
        }
    }

    /**
     * Quantity used by the direct order request and passed to the payment screen; starts at 1.
     */
    int temp_amount = 1;

    /**
     * Totals use BigDecimal to avoid binary floating-point rounding. charge = deal price ×
     * temp_amount + postage; for example a deal price of 12.50, an amount of 2 and postage of 5
     * give 25.00 + 5 = 30.00. productsMoney holds the unit deal price, not the product subtotal.
     */
    private void rqAdd() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("personIdNo", mUserManager.getPersonId());
        BigDecimal sub = new BigDecimal(ProductProcessor.getDealPrice(bean));
        BigDecimal mul = sub.multiply(BigDecimal.valueOf(temp_amount));
        BigDecimal add = mul.add(new BigDecimal(bean.getPostage()));
        param.put("charge", add.toPlainString());
        param.put("orderDateTime", System.currentTimeMillis());
        param.put("productsMoney", sub.toPlainString());
        param.put("freightCost", bean.getPostage());

        JSONArray array = new JSONArray();

        JSONObject child = new JSONObject();
        child.put("personIdNo", mUserManager.getPersonId());
        child.put("productIdNo", productId);
        child.put("productCode", bean.getProductCode());
        child.put("productName", bean.getProductName());
        child.put("priceSell", ProductProcessor.getDealPrice(bean));
        child.put("priceOrigin", bean.getPriceOrigin());
        child.put("buyNum", temp_amount);
        child.put("charge", add.toPlainString());

        array.put(child);
        param.put("productOrderDetailList", array);
        sendRQ(rq_add, param);
    }

    /**
     * Cancels any pending status query first, so a newer area choice replaces an older one still
     * in flight; JSON errors are only logged.
     */
    private void rqStatus(String zoneCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productIdNo", productId);
            jsonObject.put("countyCode", zoneCode);
            rq_status.cancel();
            rq_status.post(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the bean to the views and wires their listeners; bean must be non-null. It runs once
     * per load, from onCreate or from the detail response.
     */
    private void initViews() {
        setTitle("详情");
        setLeftImageButtonListener(finishActivity);

        initProductPicsViewPager();
        initCountLay();
        initZiTi();

        sv1 = (ScrollView) findViewById(R.id.sv1);
        tvPull = (TextView) findViewById(R.id.tvPull);
        mScrollViewContainer = (ScrollViewContainer) findViewById(R.id.scrollViewContainer);


        shoppingCart = (ShoppingCart) findViewById(R.id.shoppingCart);
        shoppingCart.setOnClickListener(this);

        TextView tvLabels = (TextView) findViewById(R.id.tv_labels);
        TextView tvHint = (TextView) findViewById(R.id.tv_hint);
        TextView tvName = (TextView) findViewById(R.id.tv_name);

        tvName.setOnClickListener(this);

        TextView tvPostFee = (TextView) findViewById(R.id.tv_post_fee);
        TextView tvServiceDesc = (TextView) findViewById(R.id.tv_service_desc);
        tv_origin_price = (TextView) findViewById(R.id.tv_origin_price);
        tv_now_price = (TextView) findViewById(R.id.tv_now_price);
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_status = (TextView) findViewById(R.id.tv_status);
        cb_collection = (CheckBox) findViewById(R.id.cb_collection);

        tvName.setText(bean.getProductName());

        tvPostFee.setText(bean.getPostageDesc());
        tvServiceDesc.setText(bean.getServiceDesc());
        tv_now_price.setText(NumberUtil.formatValue(ProductProcessor.getDealPrice(bean)));
        tv_origin_price.setText(NumberUtil.formatValue(bean.getPriceOrigin()));
        // Strike-through marks the original price as superseded by the deal price shown beside it.
        tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_origin_price.getPaint().setAntiAlias(true);

        //商品内部标签
        tvLabels.setText(bean.getProductSpec());

        // The area dialog is created on first tap and reused afterwards. Name changes update the
        // label, and code changes query stock for the chosen county code.
        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null) {
                    dialog = new ChooseCityDialog2(getActivity(), R.style.dialog_warn);
                    dialog.setOnDataChangedListener(new ChooseCityDialog2.OnDataChangedListener() {
                        @Override
                        public void onDataChanged(String province, String city, String county) {
                            Logger.e(" " + province + " " + city + " " + county);
                            tv_area.setText(province + " " + city + " " + county);
                        }

                        @Override
                        public void onCodeChanged(String province, String city, String county) {
                            Logger.e(" " + province + " " + city + " " + county);
                            rqStatus(county);
                        }
                    });
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });

        tvHint.setText(bean.getPromptDesc());
        // Cleared so no stale status shows before the first status response arrives.
        tv_status.setText("");
        // The product description field is treated as a URL and loaded into the web view.
        webview.loadUrl(bean.getProductDesc());

        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_buy.setTextColor(Drawable.getButtonYellowText(getActivity()));
        btn_buy.setBackgroundDrawable(Drawable.getRecButtonYellow(getActivity()));
        btn_buy.setOnClickListener(saveToCart);

        // Looked up last, but before any click can reach saveToCart or rqSaveToCart, both of which
        // read it.
        tv_pickup_address = (TextView) findViewById(R.id.tv_pickup_address);
    }

    /**
     * The pickup row starts hidden. The icon toggles its visibility and swaps the tick image, and
     * tapping the row opens the pickup picker through onClick.
     */
    private void initZiTi() {
        iv_ziti = (ImageView) findViewById(R.id.iv_ziti);
        lay_ziti = findViewById(R.id.lay_ziti);

        lay_ziti.setVisibility(View.GONE);


        iv_ziti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lay_ziti.getVisibility() == View.VISIBLE) {
                    lay_ziti.setVisibility(View.GONE);
                    iv_ziti.setImageResource(R.drawable.gouxuan_ziti);
                } else {
                    lay_ziti.setVisibility(View.VISIBLE);
                    iv_ziti.setImageResource(R.drawable.gouxuan_ziti_on);
                }

            }
        });

        lay_ziti.setOnClickListener(this);
    }

    /**
     * A typed quantity from the input dialog is pushed into the stepper, which is limited to a
     * minimum of 1; tapping the stepper's value opens the dialog.
     */
    private void initCountLay() {
        productNumInputDialog = new ProductNumInputDialog(this);
        productNumInputDialog.setOnProductNumChangedListener(new ProductNumInputDialog.OnProductNumChangedListener() {
            @Override
            public void onProductNumChanged(int productNum) {
                ProductDetailActivity.this.productNum.setValue(productNum);
            }
        });

        productNum = (IntegerAddSubTextView) findViewById(R.id.product_num);
        productNum.setMax(Integer.MAX_VALUE);
        productNum.setMin(1);
        productNum.setOnEventListener(new IntegerAddSubTextView.OnEventListener() {
            @Override
            public void onValueEditTextClick() {
                productNumInputDialog.show();
            }
        });
    }

    /**
     * The pager is sized to a third of the screen height and holds only the thumbnail, so the
     * indicator starts and stays at "1/1".
     */
    private void initProductPicsViewPager() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tv_picIndicator = (TextView) findViewById(R.id.tv_picIndicator);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewpager.getLayoutParams();
        params.height = ScreenUtil.getScreenMetrics(getWindowManager()).heightPixels / 3;
        viewpager.setLayoutParams(params);
        final ArrayList<String> pics = new ArrayList<>();
        pics.add(bean.getProductThumbPic());
        ProductPicAdapter productPicAdapter = new ProductPicAdapter(pics);
        viewpager.setAdapter(productPicAdapter);
        tv_picIndicator.setText("1/" + pics.size());
        tv_picIndicator.setVisibility(View.VISIBLE);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so page 0 shows as "1/n".
                tv_picIndicator.setText((position + 1) + "/" + pics.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Inflates one ImageView per picture up front and reuses it. instantiateItem adds it and loads
     * the image; destroyItem removes the same view. isViewFromObject compares by identity because
     * each page's key object is its own view.
     */
    private class ProductPicAdapter extends PagerAdapter {

        ArrayList<String> pics;
        ArrayList<ImageView> images;

        public ProductPicAdapter(ArrayList<String> pics) {
            super();
            this.pics = pics;
            images = new ArrayList<>();
            for (int i = 0; i < pics.size(); i++) {
                ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.imageview, null);
                images.add(imageView);
            }
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(images.get(position));
            // A default product image is shown while loading or when the load fails.
            ImageLoader.displayImage(pics.get(position), images.get(position), ImageLoader.getCommon(R.drawable.default_shangpin));
            return images.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(images.get(position));
        }
    }

    /**
     * Shows a progress dialog that commonIsCollectedResponse hides; parameter errors only show a
     * toast and leave the dialog to later calls.
     */
    private void rqIsCollected() {
        showProgressDialog();
        rq_is_collected.cancel();
        JSONObject jsonObjectIsCollected = new JSONObject();
        try {
            jsonObjectIsCollected.put("productIdNo", productId);
            jsonObjectIsCollected.put("personIdNo", mUserManager.getPersonId());
            rq_is_collected.post(jsonObjectIsCollected);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    /**
     * Sets the checked state before attaching the listener, so the programmatic change sends no
     * request. Each listener detaches itself on its first tap, which ignores further taps until
     * the response calls this method again.
     */
    private void updateCollected(int isCollected) {
        if (isCollected == 1) {
            cb_collection.setEnabled(true);
            cb_collection.setChecked(true);
            cb_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_collection.setOnCheckedChangeListener(null);
                    rqCancelCollect("" + dataId);
                }
            });
        } else if (isCollected == 2) {
            cb_collection.setEnabled(true);
            cb_collection.setChecked(false);
            cb_collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_collection.setOnCheckedChangeListener(null);
                    rqCollect();
                }
            });
        } else {
            cb_collection.setEnabled(false);
            ToastFactory.showToast(getActivity(), "未知错误");
        }
    }

    /**
     * The response is handled in commonCollectResponse, which stores the new favorite id.
     */
    private void rqCollect() {
        showProgressDialog();
        rq_collect.cancel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productIdNo", productId);
            jsonObject.put("modifyDateTime", System.currentTimeMillis());
            jsonObject.put("personIdNo", mUserManager.getPersonId());
            rq_collect.post(jsonObject);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    /**
     * The cancel URL carries the favorite record id and the token; the body is an empty JSON
     * object.
     */
    private void rqCancelCollect(String dataId) {
        showProgressDialog();
        rq_cancel_collect.setURL(URL.cancelCollect(CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Product), dataId, mUserManager.getToken()));
        rq_cancel_collect.cancel();
        JSONObject jsonObject = new JSONObject();
        rq_cancel_collect.post(jsonObject);
    }

    /**
     * All handling is in onResult. Success stores the returned favorite id and marks the product
     * collected. A failed or unparsable response re-queries the status, so the checkbox and its
     * listener are restored to match the server.
     */
    private JsonRequestProxy.JsonResponseListener commonCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResponseSuccess(String data) {
        }

        @Override
        public void onResponseLocal(String data) {
        }

        @Override
        public void onResult(String data) {
            hideProgressDialog();
            JSONObject result = JsonUtil.getSuccess(getActivity(), data);
            if (result != null) {
                try {
                    JSONObject jsonObject = result.getJSONObject("data");
                    dataId = jsonObject.getInt("favroriteIdNo");
                    collectedStat = 1;

                    ToastFactory.showToast(getActivity(), "收藏成功");
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    e.printStackTrace();
                    rqIsCollected();
                }
            } else {
                rqIsCollected();
            }
        }

        @Override
        public void onResponseError(String data) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), data, "网络异常");
        }
    };
    /**
     * Success clears dataId and marks the product not collected; otherwise the status is
     * re-queried to resync the checkbox.
     */
    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResponseSuccess(String data) {
        }

        @Override
        public void onResponseLocal(String data) {
        }

        @Override
        public void onResult(String data) {
            hideProgressDialog();
            JSONObject result = JsonUtil.getSuccess(getActivity(), data);
            if (result != null) {
                dataId = -1;
                collectedStat = 2;
                updateCollected(collectedStat);
                ToastFactory.showToast(getActivity(), "已取消收藏");
            } else {
                rqIsCollected();
            }
        }

        @Override
        public void onResponseError(String data) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), data, "网络异常");
        }
    };
    /**
     * An integer in data is the favorite record id and means collected. Missing or non-numeric
     * data throws and means not collected. A failed response or a network error gives state 0,
     * which disables the checkbox.
     */
    private JsonRequestProxy.JsonResponseListener commonIsCollectedResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResponseSuccess(String data) {
        }

        @Override
        public void onResponseLocal(String data) {
        }

        @Override
        public void onResult(String data) {
            hideProgressDialog();
            JSONObject result = JsonUtil.getSuccess(getActivity(), data);
            if (result != null) {
                try {
                    dataId = result.getInt("data");
                    collectedStat = 1;
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    collectedStat = 2;
                    updateCollected(collectedStat);
                }
            } else {
                collectedStat = 0;
                updateCollected(collectedStat);
            }
        }

        @Override
        public void onResponseError(String data) {
            hideProgressDialog();
            collectedStat = 0;
            updateCollected(collectedStat);
            ToastFactory.showToast(getActivity(), data, "网络异常");
        }
    };

    /**
     * In guide mode refuseGuide stops the cart icon from opening the cart. The pickup row opens
     * the picker with request code 2. The name scrolls the container to its second, detail layer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shoppingCart:
                if (refuseGuide()) {
                    break;
                }
                startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                break;
            case R.id.lay_ziti:
                startActivityForResult(new Intent(getActivity(), PickUpLocationActivity.class), 2);
                break;
            case R.id.tv_name:
                mScrollViewContainer.scrollToSecondLay();
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loginSuccessReceiver != null){
            unregisterReceiver(loginSuccessReceiver);
        }
    }

    /**
     * On the login broadcast, rebuilds every request so URLs carry the new token, then retries the
     * cart add that the guide-mode dialog interrupted.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if("action_login_success".equals(intent.getAction())){
                initRQs();
                rqSaveToCart();
            }
        }
    }
}

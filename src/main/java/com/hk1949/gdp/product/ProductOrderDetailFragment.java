/*
 * Runs the order checkout screen for a shopping-cart bean read from the host activity's intent
 * extra "datas". It shows the product or products, the shipping address, the receipt, the bonus
 * coupons, the cloud-currency deduction and the final amount, then submits the order. initViews
 * builds the views and the CloudPayViewHolder; onActivityCreated then fires the address query, the
 * held cloud count lookup and the cloud-price query. Their callbacks fill selectedAddress,
 * mCouldCount and cloudPrice, which the holder combines with totalPrice and bonusTotalPrice to cap
 * the deduction and show the payable sum. The sub-screens report back through onActivityResult
 * under codes 0x0a, 0x0b and 0x0c, and the pay button posts the assembled order JSON through
 * rq_add.
 */
package com.hk1949.gdp.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.AddressEntity;
import com.hk1949.gdp.bean.ProductBean;
import com.hk1949.gdp.bean.ShoppingCartBean;
import com.hk1949.gdp.bean.ShoppingCartResBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.address.activity.MyAddressActivity;
import com.hk1949.gdp.mine.wallet.activity.GetCloudBusiness;
import com.hk1949.gdp.pay.CommonPayActivity;
import com.hk1949.gdp.pay.PaySuccessActivity;
import com.hk1949.gdp.product.business.process.ProductProcessor;
import com.hk1949.gdp.product.receipt.ReceiptActivity;
import com.hk1949.gdp.product.ui.activity.SelectBonusActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.AddSubEditText;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrderDetailFragment extends BaseFragment implements View.OnClickListener {
  private static final int PHYSICAL_EXAM_TYPE = 2;
  LinearLayout lay_products;
  View layout_order, lay_multi_order;
  TextView tv_person_name, tv_mobilephone, tv_address;
  View lay_address;
  Button btn_pay;
  TextView tv_transport, tv_transport_des;
  /**
   * Receipt fields returned by ReceiptActivity, replaced whole on each return. It stays empty
   * until then, so every get returns null and the receipt branch of sendPayRequest is skipped.
   * Keys are used exactly as spelled, including "recepitContent" and "invoviceTaxNumber".
   */
  HashMap<String, String> receiptParams;
  ShoppingCartResBean mShoppingCartResBean;
  LinearLayout lay_receipt;
  private TextView tv_receipt_type_name, tv_receipt_header, tv_receipt_content;
  EditText et_leavemsg;
  private TextView tvReducePrice;
  private TextView tv_postage;
  private TextView tv_total_price;
  private TextView tv_total_cost;
  private TextView tvSelectReceipt;
  private View layoutReceiptInfo;
  /**
   * Goods total plus postage, set by setPriceAndPostage; calShowCloudCount divides what remains of
   * it after bonuses by the cloud price.
   */
  private double totalPrice;
  private TextView tvBonusPrice;
  private LinearLayout layBonus;
  private TextView tvSelectBonus;
  /**
   * Sum of the selected bonuses, taken from SelectBonusActivity. It stays 0 until a selection
   * comes back and is subtracted from both the cloud cap and the payable cost.
   */
  private double bonusTotalPrice;
  /**
   * Ids of the chosen bonuses, sent as "bonusIdNos". It stays null until a bonus result arrives,
   * in which case an empty array is sent.
   */
  private int[] bonusNoIdArr;
  private TextView tvCloundPrice;
  /**
   * Stays null until the address query finds a default entry or the user picks one; sendPayRequest
   * will not submit while it is null.
   */
  private AddressEntity selectedAddress;
  private DecimalFormat df = new DecimalFormat("0.00");

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without cart data no requests are sent; initViews has already asked the activity to finish
    // in that case.
    if (getCartData() == null) {
      return;
    }
    // These three requests run independently and may complete in any order. Each callback updates
    // its own fields and dereferences mCloudPayViewHolder, so initViews must have created the
    // holder first.
    rqAddress();
    mGetCloudBusiness.sendDefaultRQ();
    rqQuery();
  }

  private void rqQuery() {
    // Cancelling first keeps a repeated call from leaving two cloud-price queries in flight. The
    // body is empty because the URL already carries the token.
    rq_query.cancel();
    HashMap<String, String> params = new HashMap<>();
    rq_query.post(params);
  }

  /**
   * Reads the serializable extra once and caches it. It returns null when the extra is absent,
   * which is why callers check before using it.
   */
  private ShoppingCartResBean getCartData() {
    if (mShoppingCartResBean == null) {
      mShoppingCartResBean = (ShoppingCartResBean) getActivity().getIntent().getSerializableExtra("datas");
    }
    return mShoppingCartResBean;
  }

  @Override
  public void initViews() {
    setRootView(inflate(R.layout.fragment_product_order));
    lay_multi_order = findViewById(R.id.lay_multi_order);
    layout_order = findViewById(R.id.layout_order);
    btn_pay = (Button) findViewById(R.id.btn_pay);
    lay_products = (LinearLayout) findViewById(R.id.lay_products);
    tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephone);
    tv_address = (TextView) findViewById(R.id.tv_address);
    tv_person_name = (TextView) findViewById(R.id.tv_person_name);
    lay_address = findViewById(R.id.lay_address);
    tv_transport = (TextView) findViewById(R.id.tv_transport);
    tv_transport_des = (TextView) findViewById(R.id.tv_transport_des);
    lay_receipt = (LinearLayout) findViewById(R.id.lay_receipt);
    tv_receipt_content = (TextView) findViewById(R.id.tv_receipt_content);
    tv_receipt_header = (TextView) findViewById(R.id.tv_receipt_header);
    tv_receipt_type_name = (TextView) findViewById(R.id.tv_receipt_type_name);
    tvReducePrice = (TextView) findViewById(R.id.tv_reduce_price);
    et_leavemsg = (EditText) findViewById(R.id.et_leavemsg);
    tv_total_price = (TextView) findViewById(R.id.tv_total_price);
    tv_postage = (TextView) findViewById(R.id.tv_postage);
    tv_total_cost = (TextView) findViewById(R.id.tv_total_cost);
    tvSelectReceipt = (TextView) findViewById(R.id.tv_select_receipt);
    layoutReceiptInfo = findViewById(R.id.layout_receipt_info);

    layBonus = (LinearLayout) findViewById(R.id.lay_bonus);
    tvSelectBonus = (TextView) findViewById(R.id.tv_select_bonus);

    tvCloundPrice = (TextView) findViewById(R.id.tv_clound_price);
    tvBonusPrice = (TextView) findViewById(R.id.tv_bonus_price);


    btn_pay.setOnClickListener(this);
    lay_receipt.setOnClickListener(this);
    lay_address.setOnClickListener(this);
    layBonus.setOnClickListener(this);


    // Finishes the activity when there is no cart data, so the return below only stops the rest of
    // the setup from touching a null cart.
    initProductPicHorScrollView();
    if (getCartData() == null) {
      return;
    }

    String defaultTransportDes = "由商家选择合作快递为您配送";
    String selfGetPosition = "";
    boolean hasSelfCarry = false;
    // Only the first cart item marked self-carry is used, and its pick-up position replaces the
    // transport description. With none marked, the layout's own transport text stays.
    for (ShoppingCartBean cartBean : getCartData().getProductCartList()) {
      boolean isSelfCarrySelected = cartBean.isSelfCarry();
      if (isSelfCarrySelected) {
        hasSelfCarry = true;
        selfGetPosition = cartBean.getSelfGetPosition();
        break;
      }
    }
    if (hasSelfCarry) {
      tv_transport.setText("自提");
      tv_transport_des.setText(selfGetPosition);
    }
    initReceipt();
    setPriceAndPostage();

    // clound
    mCloudPayViewHolder = new CloudPayViewHolder();
    mCloudPayViewHolder.initViews(rootView);
    mCloudPayViewHolder.setTBEnable(true);
    mCloudPayViewHolder.setTotalCouldCount(mCouldCount);

  }

  /**
   * The value currently in the add/sub editor, sent as "cloudNum" with the order.
   */
  private double getCloudUsedCount() {
    return mCloudPayViewHolder.getCloudCount();
  }

  /**
   * Fills the price rows from the cart bean. The bonus row shows bonusTotalPrice, which is 0 on
   * first display, and the cloud row starts at zero. For example, a final total of 100 with
   * postage 10 gives totalPrice 110.
   */
  private void setPriceAndPostage() {
    // total price
    tv_total_price.setText("¥" + NumberUtil.formatValue(getCartData().getFinalTotalPrice()));
    tvReducePrice.setText("-¥" + NumberUtil.formatValue(getCartData().getReducedPrice()));
    // 邮费
    tv_postage.setText("¥" + NumberUtil.formatValue(getCartData().getFinalPostage()));
    // 优惠券
    tvBonusPrice.setText("-¥" + NumberUtil.formatValue(bonusTotalPrice)); // 默认没有0
    tvCloundPrice.setText("-¥0.00");
    // total price = 商品总价 + 邮费
    totalPrice = getCartData().getFinalTotalPrice() + getCartData().getFinalPostage();

  }

  private String getLeaveMSG() {
    return et_leavemsg.getText().toString();
  }

  /**
   * Starts with an empty map so later gets return null instead of failing on a null map.
   */
  private void initReceipt() {
    receiptParams = new HashMap<>();
  }

  private void updateReceiptViews() {
    // 展示 receipt info
    tv_receipt_type_name.setText(receiptParams.get("receiptTypeName"));
    tv_receipt_header.setText(receiptParams.get("receiptHeader"));
    tv_receipt_content.setText(receiptParams.get("recepitContent"));
  }

  /**
   * With more than one cart item, a row of 50dp thumbnails with 10dp margins is shown. Otherwise
   * the single-item layout shows name, count and a red deal price. That branch reads element 0, so
   * the list must not be empty.
   */
  private void initProductPicHorScrollView() {
    if (getCartData() == null) {
      getActivity().finish();
      return;
    }

    if (getCartData().getProductCartList().size() > 1) {
      // multi
      layout_order.setVisibility(View.GONE);
      lay_multi_order.setVisibility(View.VISIBLE);
      ImageView imageView = null;
      for (ShoppingCartBean productBean : getCartData().getProductCartList()) {
        imageView = getProductImageView();
        ImageLoader.displayImage(productBean.getProductInfo().getProductThumbPic(), imageView, R.drawable.default_shangpin);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) DensityUtil.fromDpToPx(50), (int) DensityUtil.fromDpToPx(50));
        parms.leftMargin = (int) DensityUtil.fromDpToPx(10);
        parms.bottomMargin = (int) DensityUtil.fromDpToPx(10);
        parms.rightMargin = (int) DensityUtil.fromDpToPx(10);
        parms.topMargin = (int) DensityUtil.fromDpToPx(10);
        lay_products.addView(imageView, parms);
      }

    } else {
      layout_order.setVisibility(View.VISIBLE);
      lay_multi_order.setVisibility(View.GONE);
      ShoppingCartBean productBean = getCartData().getProductCartList().get(0);
      ImageView productImage = (ImageView) layout_order.findViewById(R.id.iv_pic);
      TextView tvName = (TextView) layout_order.findViewById(R.id.tv_name);
      TextView tvPrice = (TextView) layout_order.findViewById(R.id.tv_money);
      TextView tvCount = (TextView) layout_order.findViewById(R.id.tv_count);
      ImageLoader.displayImage(productBean.getProductInfo().getProductThumbPic(), productImage, ImageLoader.getCommon(R.drawable.default_shangpin));
      tvName.setText(productBean.getProductInfo().getProductName());
      SpannableString dealPrice = new SpannableString("¥" + NumberUtil.formatValue(ProductProcessor.getDealPrice(productBean.getProductInfo())));
      dealPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_1)), 0, dealPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      SpannableString unit = new SpannableString("元");
      tvCount.setText("x" + productBean.getBuyNumber());
      // The price is appended to whatever text the layout already holds, followed by the unit
      // string.
      tvPrice.append(dealPrice);
      tvPrice.append(unit);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request codes pair with the launches: 0x0a is address, 0x0b is receipt and 0x0c (written
    // 0x0C below, the same value) is bonus. Results other than RESULT_OK are ignored.
    if (requestCode == 0x0a && resultCode == Activity.RESULT_OK) {
      AddressEntity addressEntity = (AddressEntity) data.getSerializableExtra("addressEntity");
      // A missing address extra keeps the earlier selection unchanged.
      if (addressEntity == null) {
        Logger.e("null");
        return;
      }
      Logger.e(addressEntity.address + " ");

      selectedAddress = addressEntity;
      setSelectedAddress();
    } else if (requestCode == 0x0b && resultCode == Activity.RESULT_OK) {
      // select receipt

      receiptParams = (HashMap<String, String>) data.getSerializableExtra("receipt_params");
      Logger.e("gjj ^^^^^ test", " header= " + receiptParams.get("receiptHeader")
          + " type " + receiptParams.get("receiptType") + " content= " + receiptParams.get("recepitContent") +
          " typeName= " + receiptParams.get("receiptTypeName"));
      layoutReceiptInfo.setVisibility(View.VISIBLE);
      tvSelectReceipt.setVisibility(View.GONE);
      updateReceiptViews();

    } else if (requestCode == 0x0C && resultCode == Activity.RESULT_OK) {
      // 选择优惠券
      int bonusNum = (Integer) data.getSerializableExtra("bonusNum");
      bonusTotalPrice = (Double) data.getSerializableExtra("bonusTotalPrice");
      bonusNoIdArr = (int[]) data.getSerializableExtra("bonusNoId");
      if (bonusNum > 0) {
        tvSelectBonus.setText("已选" + bonusNum + "个红包");
      } else {
        tvSelectBonus.setText("选择优惠券");
      }
      tvBonusPrice.setText("-¥" + NumberUtil.formatValue(bonusTotalPrice));

      if (mCloudPayViewHolder.tb_colorcloud_checked.isChecked()){
        mCloudPayViewHolder.calShowCloudCount();
      }else {
        mCloudPayViewHolder.addSubEditText.setValue(0);
      }
      mCloudPayViewHolder.updateCloudDes();
    }

  }

  /**
   * 请求个人地址
   */
  private void rqAddress() {
    // The address query is posted with an empty JSON body; the person id and token travel in the
    // URL.
    sendRQ(rq_address, "{}");
  }

  @Override
  public void initRQs() {
    // Queries the value of one cloud-currency unit. The result becomes cloudPrice, which drives
    // both the cap and the deduction shown.
    rq_query = new JsonRequestProxy(URL.queryCloudInfo(1, mUserManager.getToken()));
    rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
      @Override
      public void onResponseSuccess(String response) {

      }

      @Override
      public void onResult(String result) {
        hideProgressDialog();
          queryResponse(result);
      }

      private void queryResponse(String result) {
        // Continues only when JsonUtil yields a JSON object for the result. A missing "data"
        // object throws inside the try, which disables the cloud toggle.
        JSONObject json = JsonUtil.getSuccess(getActivity(), result);
        if (json != null) {
          try {
            json = json.getJSONObject("data");
            if (json != null) {
              double price = -1;
              mCloudPayViewHolder.setTBEnable(true);
              price = json.optDouble("virtualCurrencyValue");
              cloudPrice = price;
              BigDecimal cloudDec = new BigDecimal(cloudPrice);
              mCloudPayViewHolder.setCloudPrice(cloudPrice);
            }
          } catch (Exception e) {
            mCloudPayViewHolder.setTBEnable(false);
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onResponseError(String e) {
        hideProgressDialog();
        ToastFactory.showToast(getBaseActivity(), e, "网络错误");
      }

      @Override
      public void onResponseLocal(String hkLog) {

      }

    });

    mGetCloudBusiness = new GetCloudBusiness((BaseActivity) getActivity());
    // Receives the user's held cloud count. Negative counts are ignored. A count of 0 unchecks the
    // toggle, whose listener zeroes and disables the editor. A positive count checks it, and
    // getCloudMax then recomputes explicitly, because setChecked on an already checked toggle
    // fires no change event.
    mGetCloudBusiness.setListener(new GetCloudBusiness.IGetCloudCount() {
      @Override
      public void getCloudCount(double count) {
        if (count < 0) {
          return;
        }

        mCouldCount = count;
        mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
        mCloudPayViewHolder.setCloudPrice(cloudPrice);

        if (mCouldCount == 0) {
          mCloudPayViewHolder.tb_colorcloud_checked.setChecked(false);
        } else {
          mCloudPayViewHolder.tb_colorcloud_checked.setChecked(true);
          mCloudPayViewHolder.getCloudMax();
        }
      }
    });

    rq_add = new JsonRequestProxy(URL.addProductOder(mUserManager.getToken()));
    // Reads data.priceInfo.finalTotalPrice and data.orderIdNo. A zero amount opens
    // PaySuccessActivity; anything else opens CommonPayActivity with the order number and amount.
    // Either path finishes this screen, while a JSON error leaves it open.
    rq_add.setJsonResponseListener(new CommonJsonResponseListener2((BaseActivity) getActivity()) {
      @Override
      public void onResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
          try {
            JSONObject obj = jsonObject.getJSONObject("data");

            // 需要支付的钱
            JSONObject priceObj = obj.getJSONObject("priceInfo");
            double shouldPay = priceObj.getDouble("finalTotalPrice");
            String orderIdNo = obj.getString("orderIdNo");

            if (shouldPay == 0){
              // 不需要支付
              Intent it = new Intent(getActivity(), PaySuccessActivity.class);
              it.putExtra("type", 1);
              startActivity(it);
            }else {
              Intent it = new Intent(getActivity(), CommonPayActivity.class);
              it.putExtra("type", 1);
              it.putExtra("orderIdNo", orderIdNo);
              it.putExtra("finalTotalPrice", shouldPay);
              it.putExtra("hint",true);
              startActivity(it);
            }
            getActivity().finish();
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });

    rq_address = new JsonRequestProxy(URL.queryAllAddress(String.valueOf(mUserManager.getPersonId()), mUserManager.getToken()));
    // Only the first entry of the returned list is examined, and it is selected only when its
    // defaultSign is true. setSelectedAddress runs even for an empty list, showing the current
    // selection or blanks.
    rq_address.setJsonResponseListener(new CommonJsonResponseListener2((BaseActivity) getActivity()) {

      @Override
      public void onResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
          try {
            JSONArray array = jsonObject.getJSONArray("data");
            if (array.length() > 0) {
              JSONObject obj = array.getJSONObject(0);

              String addrId = String.valueOf(obj.getInt("addressIdNo"));
              String name = obj.getString("consignee");
              String province = obj.getString("province");
              String city = obj.getString("city");
              String county = obj.getString("county");
              String address = obj.getString("streetAddress");
              String zipcode = obj.getString("zipCode");
              String phone = obj.getString("mobilePhone");

              Boolean defaultAddress = obj.getBoolean("defaultSign"); // 是否为默认地址
              AddressEntity entity = new AddressEntity();
              entity.address = address;
              entity.phone = phone;
              entity.province = province;
              entity.city = city;
              entity.county = county;
              entity.zipcode = zipcode;
              entity.name = name;
              entity.id = addrId;
              entity.defaultSign = defaultAddress;

              if (defaultAddress) {
                selectedAddress = entity;
              }
            }
            setSelectedAddress();
          } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "请求失败！");
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Shows the selected address, or clears the three fields when none is selected. The address line
   * joins province, city, county and street with no separators.
   */
  private void setSelectedAddress() {
    if (selectedAddress != null) {
      // 展示该地址
      tv_person_name.setText("收货人: " + selectedAddress.name);
      tv_mobilephone.setText(selectedAddress.getPhone());
      tv_address.setText(selectedAddress.getProvince() + selectedAddress.getCity() + selectedAddress.getCounty() + selectedAddress.getAddress());
    } else {
      // 展示空白
      tv_person_name.setText("");
      tv_mobilephone.setText("");
      tv_address.setText("");
    }
  }

  /**
   * Inflates a fresh ImageView on each call, so each thumbnail added to lay_products is its own
   * view.
   */
  public ImageView getProductImageView() {
    return (ImageView) inflate(R.layout.product_order_detail_imageview);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.lay_address:
        selectAddress();
        break;
      case R.id.lay_receipt:
        selectReceipt();
        break;
      case R.id.btn_pay:
        // A JSON failure while building the order is only logged, and no request is sent.
        try {
          sendPayRequest();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case R.id.lay_bonus:
        // 选择优惠券
        try {
          selectBonus();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Pre-fills ReceiptActivity from the current map so an earlier choice can be edited. The
   * registered name, address and phone are space-joined only when all three are present; otherwise
   * an empty string is passed.
   */
  private void selectReceipt() {
    Intent it = new Intent(getActivity(), ReceiptActivity.class);
    it.putExtra("key_mail", receiptParams.get("getInvoiceEmail"));
    it.putExtra("key_receipt_type", 2);
    String invoiceName = "";
    if (receiptParams.get("registeredPersonName") != null && receiptParams.get("registeredAddress") != null && receiptParams.get("registeredPhone") != null) {
      invoiceName = receiptParams.get("registeredPersonName") + " " + receiptParams.get("registeredAddress") + " " + receiptParams.get("registeredPhone");
    }
    it.putExtra("key_address", invoiceName);
    it.putExtra("key_receipt_head", receiptParams.get("receiptHeader"));
    it.putExtra("key_content", receiptParams.get("recepitContent"));
    it.putExtra("type", receiptParams.get("receiptType"));
    it.putExtra("key_tax_number", receiptParams.get("invoviceTaxNumber"));
    it.putExtra("key_send_way", receiptParams.get("sendWay"));
    startActivityForResult(it, 0x0b);
  }

  private void selectAddress() {
    Intent it = new Intent(getActivity(), MyAddressActivity.class);
    // Opens the address list in choose-and-use mode; the pick comes back under code 0x0a.
    it.putExtra("choose", true);
    it.putExtra("key_work_mode", MyAddressActivity.WorkMode.CHOOSE_AND_USE);
    startActivityForResult(it, 0x0a);
  }

  /**
   * Serializes each cart product with Gson, adds its id, class, promotion price and buy count, and
   * strips the descriptive fields. The list then goes to SelectBonusActivity as a JSON string in
   * "proList"; the result returns under code 0x0c.
   */
  private void selectBonus() throws JSONException {
    Intent it = new Intent();
    JSONArray array = new JSONArray();
    Gson gson = new Gson();

    for (ShoppingCartBean productBean : getCartData().getProductCartList()) {
      ProductBean pb = productBean.getProductInfo();

      String s = gson.toJson(pb);
      JSONObject object = new JSONObject(s);

      object.put("productIdNo", pb.getProductIdNo());
      object.put("productClass",pb.getProductClass());
      object.put("pricePromote", pb.getPricePromote());
      object.put("buyNum", productBean.getBuyNumber());
      object.remove("currentStatus");
      object.remove("notSalesArea");
      object.remove("postage");
      object.remove("postageDesc");
      object.remove("priceOrigin");
      object.remove("priceSale");
      object.remove("productCode");
      object.remove("productDesc");
      object.remove("productName");
      object.remove("productPic");
      object.remove("productSpec");
      object.remove("productThumbPic");
      object.remove("productUnit");
      object.remove("promoteDesc");
      object.remove("promptDesc");
      object.remove("providerName");
      object.remove("providerIdNo");
      object.remove("serviceDesc");
      array.put(object);
    }

    Log.e("WR", array.toString());
    it.putExtra("proList", array.toString());
    it.setClass(getActivity(), SelectBonusActivity.class);
    startActivityForResult(it, 0x0c);
  }

  /**
   * Inner class that reads and writes the fragment's cloudPrice, mCouldCount, totalPrice and
   * bonusTotalPrice. It keeps the toggle, the add/sub editor, the deduction text, the cloud price
   * row and the payable total in step. initViews must run before any other method is called.
   */
  public class CloudPayViewHolder {
    TextView tv_colorcloud_des, tv_colorcloud_count;
    public ToggleButton tb_colorcloud_checked;
    boolean isChecked = false;
    AddSubEditText addSubEditText;

    public void setTotalCouldCount(double count) {
      tv_colorcloud_count.setText("" + NumberUtil.formatValue(count));
    }

    /**
     * Writes the fragment's cloudPrice. The cap is recomputed only while the toggle is checked;
     * the deduction and cost are always refreshed.
     */
    public void setCloudPrice(double prize) {
      cloudPrice = prize;
      if (tb_colorcloud_checked.isChecked()) {
        calShowCloudCount();
      }
      updateCloudDes();
    }

    /**
     * Marks the editor selected, then fills it with the largest usable count and refreshes the
     * totals.
     */
    public void getCloudMax() {
      addSubEditText.setSelected(true);
      calShowCloudCount();
      updateCloudDes();
    }


    /**
     * Deduction is the unit price times the count in the editor. For example, price 0.5 and count
     * 20 give 10. The payable cost is the goods plus postage minus that deduction minus bonuses,
     * floored at 0, so 110 - 10 - 10 shows 90.
     */
    private void updateCloudDes() {
      double cost = -1.0;
      double totalCloudPrice = cloudPrice * getCloudCount();
      Log.e("WR CLOUND", "totalCloudPrice:" + totalCloudPrice + " cloudPrice:" + cloudPrice);
      tv_colorcloud_des.setText("抵用" + NumberUtil.formatValue(totalCloudPrice) + "元");
      tvCloundPrice.setText("-¥" + NumberUtil.formatValue(totalCloudPrice));
      cost = getTotalFee() - totalCloudPrice - bonusTotalPrice;
      cost = cost < 0 ? 0 : cost;
      tv_total_cost.setText(NumberUtil.formatValue(cost));
    }

    /**
     * Recomputed from the cart each time with the same formula as totalPrice.
     */
    public double getTotalFee() {
      return getCartData().getFinalTotalPrice() + getCartData().getFinalPostage();
    }

    public void setTBEnable(boolean b) {
      tb_colorcloud_checked.setEnabled(b);
    }

    /**
     * Returns the toggle's checked state, not whether the toggle is enabled.
     */
    public boolean isEnable() {
      return tb_colorcloud_checked.isChecked();
    }


    public double getCloudCount() {
      return addSubEditText.getValue();
    }

    public void initViews(View rootView) {
      addSubEditText = (AddSubEditText) rootView.findViewById(R.id.add_sub_edittext);

      tv_colorcloud_des = (TextView) rootView.findViewById(R.id.tv_colorcloud_des);
      tv_colorcloud_count = (TextView) rootView.findViewById(R.id.tv_colorcloud_count);
      tb_colorcloud_checked = (ToggleButton) rootView.findViewById(R.id.tb_colorcloud_checked);
      setListener();
    }

    /**
     * The count needed to pay off the remainder, capped by the count the user holds and floored at
     * 0. For example, with total 110, bonus 10 and price 0.5 it needs 200; holding 150 sets the
     * max and value to 150. With cloudPrice still 0 a positive remainder divides to Infinity, so
     * the held count is used.
     */
    public void calShowCloudCount() {
      // 还要减去优惠券
      double count = (totalPrice * 1.0d - bonusTotalPrice) / cloudPrice;
      count = count < 0 ? 0 : count;
      Log.e("WR cal", "count:" + count + " mCouldCount:" + mCouldCount);
      if (mCouldCount < count) {
        addSubEditText.setMax(mCouldCount);
        addSubEditText.setValue(mCouldCount);
      } else {
        addSubEditText.setMax(count);
        addSubEditText.setValue(count);
      }


    }

    private void setListener() {
      // Checking enables the editor and fills it to the cap; unchecking zeroes and disables it.
      // Both paths refresh the totals.
      tb_colorcloud_checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            addSubEditText.setEnabled(true);
            calShowCloudCount();
            updateCloudDes();
          } else {
            addSubEditText.setValue(0);
            addSubEditText.setEnabled(false);
            updateCloudDes();
          }
        }
      });

      // Every change in the editor, including programmatic setValue calls, refreshes the deduction
      // and payable cost.
      addSubEditText.setOnValueChangedListener(new AddSubEditText.OnValueChangedListener() {
        @Override
        public void onValueChanged(double newValue) {
          // 云币减免价格变化
          updateCloudDes();
        }
      });
    }
  }

  CloudPayViewHolder mCloudPayViewHolder;
  /**
   * Cloud currency the user holds, as reported by GetCloudBusiness. It stays 0 until then.
   */
  double mCouldCount = 0;
  /**
   * Value of one cloud unit from the cloud-info query. It stays 0 until that response arrives.
   */
  double cloudPrice = 0;
  GetCloudBusiness mGetCloudBusiness;

  private JsonRequestProxy rq_add, rq_address, rq_query;

  /**
   * Builds and posts the order. Without an address the user is told to pick one and the picker
   * opens instead of submitting. The body holds the consignee fields, the cloud count, the receipt
   * block, the message, the bonus ids and the product list.
   */
  private void sendPayRequest() throws JSONException {
    // 网络请求
    if (selectedAddress == null) {
      ToastFactory.showToast(getActivity(), "请选择收货地址");
      selectAddress();
      return;
    }
    JSONObject obj = new JSONObject();
    obj.put("consignee", selectedAddress.getName());
    obj.put("consigneeAddress", selectedAddress.getProvince() + selectedAddress.getCity() + selectedAddress.getCounty() + selectedAddress.getAddress());
    obj.put("consigneePhone", selectedAddress.getPhone());
    obj.put("cloudNum", getCloudUsedCount());
    obj.put("personIdNo", mUserManager.getPersonId());

    JSONObject receiptObj = new JSONObject();
    receiptObj.put("personIdNo", mUserManager.getPersonId());
    // Receipt fields are added only after a receipt type has been chosen. Types 1, 2 and 3 each
    // send their own key set, while other values add only the type name and content.
    if (!StringUtil.isNull(receiptParams.get("receiptType"))) {
      receiptObj.put("invoiceType", receiptParams.get("receiptTypeName"));
      receiptObj.put("invoiceContent", receiptParams.get("recepitContent"));
      int recepitType = Integer.parseInt(receiptParams.get("receiptType"));
      switch (recepitType) {
        case 1: {
          receiptObj.put("invoicePayee", receiptParams.get("receiptHeader"));
          receiptObj.put("registeredAddress", receiptParams.get("registeredAddress"));
          receiptObj.put("registeredPhone", receiptParams.get("registeredPhone"));
          receiptObj.put("registeredPersonName", receiptParams.get("registeredPersonName"));
          receiptObj.put("sendWay", receiptParams.get("sendWay"));
          receiptObj.put("invoviceTaxNumber", receiptParams.get("invoviceTaxNumber"));

        }
        break;
        case 2: {
          receiptObj.put("invoicePayee", receiptParams.get("receiptHeader"));
          receiptObj.put("getInvoicePhone", receiptParams.get("phone"));
          receiptObj.put("getInvoiceEmail", receiptParams.get("getInvoiceEmail"));
        }
        break;
        case 3: {
          receiptObj.put("company", receiptParams.get("orgName"));
          receiptObj.put("taxpayerId", receiptParams.get("taxCode"));
          receiptObj.put("registeredAddress", receiptParams.get("regAddress"));
          receiptObj.put("registeredPhone", receiptParams.get("regPhone"));
          receiptObj.put("depositBank", receiptParams.get("bankName"));
          receiptObj.put("bankAccount", receiptParams.get("bankAccount"));
        }
        break;
        default:
          break;
      }

      obj.put("invoiceInfo", receiptParams.get("receiptTypeName") + "," + receiptParams.get("receiptHeader") + "," + receiptParams.get("recepitContent"));
    }
    // Always sent, holding at least the person id even when no receipt was chosen.
    obj.put("productOrderBilling", receiptObj);

    obj.put("message", getLeaveMSG());

    JSONArray bonusNoIdArray = new JSONArray();
    if (bonusNoIdArr != null) {
      for (int i = 0; i < bonusNoIdArr.length; i++) {
        bonusNoIdArray.put(bonusNoIdArr[i]);
      }
    }

    obj.put("bonusIdNos", bonusNoIdArray);
    JSONArray array = new JSONArray();
    Gson gson = new Gson();

    // Each product is serialized with Gson and then given its stock id, buy count and thumbnail as
    // "productPic". Putting null for "currentStatus" removes that key under org.json.
    for (ShoppingCartBean productBean : getCartData().getProductCartList()) {
      ProductBean pb = productBean.getProductInfo();

      String s = gson.toJson(pb);
      JSONObject object = new JSONObject(s);
      object.put("stockIdNo", productBean.getStockIdNo());
      object.put("buyNum", productBean.getBuyNumber());
      object.put("productPic", productBean.getProductInfo().getProductThumbPic());
      object.put("currentStatus", null);
      object.remove("productThumbPic");
      object.remove("sellOutSum");
      object.remove("brandIdNo");
      array.put(object);
    }
    obj.put("productOrderDetailList", array);
    // The response is handled by rq_add's listener, which opens either the pay screen or the
    // success screen.
    sendRQ(rq_add, obj);
  }

}

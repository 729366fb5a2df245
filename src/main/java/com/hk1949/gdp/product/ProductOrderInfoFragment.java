/*
 * Displays one product order taken from the hosting activity's intent: header fields, a payment
 * label, the invoice parts, the price breakdown, a status line and one inflated row per ordered
 * product. It also draws a QR code of "product_" plus the order number, with a logo in the centre.
 * initViews runs a fixed sequence: view lookup, QR generation, init, initValue, initEvent,
 * initRequest. The first getOrderBean call caches the bean in mProductOrderBean, and later code
 * and the click listeners read that field directly. Tapping pay opens the payment screen for a
 * result; tapping the shipping row queries shipping details and opens them in another screen.
 */
package com.hk1949.gdp.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.ProductOrderBean;
import com.hk1949.gdp.bean.ProductOrderDetailBean;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.pay.CommonPayActivity;
import com.hk1949.gdp.product.business.request.ProductRequester;
import com.hk1949.gdp.product.business.response.OnProductOrderTransportListener;
import com.hk1949.gdp.product.data.mode.OrderDetailTransport;
import com.hk1949.gdp.product.data.mode.ProductOrderTransport;
import com.hk1949.gdp.product.ui.activity.OrderTransportActivity;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.PictureHelper;
import com.hk1949.gdp.utils.StringUtil;

import java.util.Hashtable;

public class ProductOrderInfoFragment extends BaseFragment {
    /**
     * Request code passed to startActivityForResult when the pay button opens the payment screen.
     */
    protected int PAYING = 11;
    // 图片宽度,是一般宽度(单位:像素)的一半
    private static final int IMAGE_HALFWIDTH = (int) DensityUtil.fromDpToPx(30);// 单位dip

    private ProductOrderBean mProductOrderBean;

    private View layoutTransport;

    private TextView tvOrderIdNo, tvTime, tvPersonName, tvMobilePhone, tvAddress, tvPaySource, tvReceiptTypeName,
            tvReceiptHeader, tvReceiptContent, tvTotalPrice, tvCloudPrice, tvBonusPrice, tvPostage;
    private TextView tvStatus;
    private TextView goToPay;

    private ImageView twoDimensionalCode;

    private LinearLayout lay_products;

    private OrderDetailTransport transport;
    private ProductRequester productRequester;

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_product_order_info);

        lay_products = (LinearLayout) findViewById(R.id.lay_products);
        tvOrderIdNo = (TextView) findViewById(R.id.tvOrderIdNo);
        tvPersonName = (TextView) findViewById(R.id.tvPersonName);
        tvMobilePhone = (TextView) findViewById(R.id.tvMobilePhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvPaySource = (TextView) findViewById(R.id.tvPaySource);
        tvReceiptTypeName = (TextView) findViewById(R.id.tvReceiptTypeName);
        tvReceiptHeader = (TextView) findViewById(R.id.tvReceiptHeader);
        tvReceiptContent = (TextView) findViewById(R.id.tvReceiptContent);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tvCloudPrice = (TextView) findViewById(R.id.tvCloudPrice);
        tvBonusPrice = (TextView) findViewById(R.id.tvBonusPrice);
        tvPostage = (TextView) findViewById(R.id.tvPostage);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        goToPay = (TextView) findViewById(R.id.go_to_pay);
        tvTime = (TextView) findViewById(R.id.tvTime);
        twoDimensionalCode = (ImageView) findViewById(R.id.two_dimensional_code);
        layoutTransport = findViewById(R.id.layout_transport);


        // QR generation runs first and calls getOrderBean, so the bean is cached before init and
        // initValue read it. A WriterException only leaves the image empty, and the rest of setup
        // still runs.
        try {
            twoDimensionalCode.setImageBitmap(generateTwoDimensionCode());
        } catch (WriterException e) {
            e.printStackTrace();
        }
        init();
        initValue();
        initEvent();
        // productRequester is created last, but the shipping-row listener set in initEvent only
        // reads it when tapped, which is after setup has finished.
        initRequest();

    }

    /**
     * Each row is inflated without a parent; the caller adds it to lay_products.
     */
    private View getProductItemView() {
        return getActivity().getLayoutInflater().inflate(R.layout.product_order_info_item, null);
    }

    private boolean isSingle() {
        return getOrderBean().getProductOrderDetailList().size() == 1;
    }

    private void init() {
        tvOrderIdNo.setText(getOrderBean().getOrderIdNo());
        tvPersonName.setText(getOrderBean().getConsignee());
        tvMobilePhone.setText(getOrderBean().getConsigneePhone());
        tvAddress.setText(getOrderBean().getConsigneeAddr());
        Logger.test(getOrderBean().getTradeType() + "");
        int tradeType = getOrderBean().getTradeType();
        String s_string;
        // Maps the trade type to a payment label. For types 1 to 3, a positive account payment
        // selects the combined label with the balance part. For example, type 2 with
        // accountPayment 5.0 gives the combined label, and with 0 gives the single one.
        switch (tradeType) {
            case 1:
                s_string = getOrderBean().getAccountPayment() > 0 ? "银联/彩云支付"
                        : "银联";
                break;
            case 2:
                s_string = getOrderBean().getAccountPayment() > 0 ? "支付宝/彩云支付"
                        : "支付宝";
                break;
            case 3:
                s_string = getOrderBean().getAccountPayment() > 0 ? "微信/彩云支付"
                        : "微信";
                break;
            // Any other trade type decides from the amounts alone. An account payment above 0 with
            // charge 0 means balance only; both above 0 means a balance deduction plus another
            // method; anything else, for example both 0, means no method was chosen.
            default:
                s_string = getOrderBean().getAccountPayment() > 0
                        && getOrderBean().getCharge() == 0 ? "彩云支付"
                        : (getOrderBean().getAccountPayment() > 0 && getOrderBean().getCharge() > 0) ? "彩云抵扣/其他"
                        : "未选择支付方式";
                break;
        }
        tvPaySource.setText(s_string);
        String info = getOrderBean().getInvoiceInfo();
        // Invoice info is a comma-separated triple of type name, header and content. If it is
        // empty, or splits into any count other than three, the three fields keep their layout
        // text. For example, "A,B,C" fills all three, while "A,B" fills none.
        if (!StringUtil.isNull(info)) {
            String infos[] = info.split(",");
            if (infos != null && infos.length == 3) {
                String typeName = infos[0];
                String header = infos[1];
                String content = infos[2];
                tvReceiptTypeName.setText(typeName);
                tvReceiptHeader.setText(header);
                tvReceiptContent.setText(content);
            }
        }
        // Each amount is shown as a yuan sign followed by NumberUtil's formatting of the value.
        tvTotalPrice.setText("¥" + NumberUtil.formatValue(getOrderBean().getProductsMoney()));
        tvCloudPrice.setText("¥"
                + NumberUtil.formatValue(getOrderBean().getAccountPayment()));
        tvBonusPrice.setText("¥"
                + NumberUtil.formatValue(getOrderBean().getBonus()));
        tvPostage.setText("¥"
                + NumberUtil.formatValue(getOrderBean().getFreightCost()));
        // All three status texts are built up front, and currentStatus below picks which one, if
        // any, is shown.
        SpannableString waitPay = new SpannableString("等待付款");
        waitPay.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.red_1)), 0, waitPay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString realPayment = new SpannableString("实付款:¥"
                + NumberUtil.formatValue(getOrderBean().getCharge()));
        // The "实付款:" prefix is grey, and the amount after it is red and 1.2 times larger. Both
        // spans split at the prefix length.
        realPayment.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.gray_4)),
                0, "实付款:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        realPayment.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.red_1)), "实付款:".length(), realPayment.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        realPayment.setSpan(new RelativeSizeSpan(1.2f), "实付款:".length(),
                realPayment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString tradeclose = new SpannableString("交易关闭");
        tradeclose.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.gray_4)), 0, waitPay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Status 1 hides the status text and shows the pay button in its place.
        if (getOrderBean().getCurrentStatus() == 1) {// 等待付款
            tvStatus.setTextSize(18);
            tvStatus.setText(waitPay);
            tvStatus.setVisibility(View.GONE);
            goToPay.setVisibility(View.VISIBLE);
            goToPay.setBackgroundDrawable(DrawableFactory
                    .makeStrokeGradientDrawable(Color.WHITE, getResources()
                            .getColor(R.color.blue_1)));
            goToPay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener reads mProductOrderBean directly, relying on getOrderBean
                    // having cached it earlier. It passes the charge, the order number and type 1
                    // to the payment screen.
                    Intent intent = new Intent(ProductOrderInfoFragment.this.getActivity(),
                            CommonPayActivity.class);
                    intent.putExtra("finalTotalPrice",
                            mProductOrderBean.getCharge())
                            .putExtra("orderIdNo",
                                    mProductOrderBean.getOrderIdNo())
                            .putExtra("type", 1);
                    startActivityForResult(intent, PAYING);
                }
            });
        } else {
            // Statuses below 1 and from 2 to 6 show the paid amount, and 9 shows the closed text.
            // Statuses 7, 8 or above 9 leave the status view as the layout defines it.
            if (getOrderBean().getCurrentStatus() <= 6) {
                tvStatus.setTextSize(16);
                tvStatus.setText(realPayment);
            } else if (getOrderBean().getCurrentStatus() == 9) {
                tvStatus.setTextSize(16);
                tvStatus.setText(tradeclose);
            }
        }
        // The order timestamp is shown with the full date and time down to seconds.
        tvTime.setText(DateUtil.getFormatDate(getOrderBean().getOrderDateTime(),
                "yyyy-MM-dd HH:mm:ss"));
        // One row is inflated per order detail and appended to lay_products; an empty list adds no
        // rows.
        for (ProductOrderDetailBean bean : getOrderBean()
                .getProductOrderDetailList()) {
            View view = getProductItemView();
            TextView tvName = (TextView) view.findViewById(R.id.tvName), tvMoney = (TextView) view
                    .findViewById(R.id.tvMoney);
            TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
            ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);//显示产品图片
            ImageLoader.displayImage(bean.getProductPic(), iv_pic,
                    ImageLoader.getCommon(R.drawable.default_shangpin));
            tvName.setText(bean.getProductName());
            SpannableString price = new SpannableString("¥"
                    + NumberUtil.formatValue(bean.getPriceOrigin()));
            price.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.red_1)), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString yuan = new SpannableString("元");
            tvCount.setText("x" + bean.getBuyNum());
            // append adds to whatever text the inflated tvMoney already holds, giving the red
            // price followed by the unstyled unit character.
            tvMoney.append(price);
            tvMoney.append(yuan);
            lay_products.addView(view);
        }
    }

    private void initValue() {

        // The shipping row is shown only when the order carries transport data, so its click
        // handler reaches requestTransport only with a non-null transport.
        if(mProductOrderBean.getProductOrderTransport() == null) {
            layoutTransport.setVisibility(View.GONE);
        } else {
            layoutTransport.setVisibility(View.VISIBLE);
        }

    }

    private void initRequest(){
        productRequester = new ProductRequester();
    }

    private void initEvent() {
        layoutTransport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestTransport();
            }
        });
    }

    /**
     * 生成二维码图片
     */
    private Bitmap generateTwoDimensionCode() throws WriterException {
        // 设置 Logo
        Bitmap logo = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.logo_1)).getBitmap();
        // The logo is scaled to a square with sides of twice IMAGE_HALFWIDTH, which is the window
        // that createTwoDimenCodeBitmap copies into the centre of the code.
        logo = PictureHelper.zoomImage(logo, IMAGE_HALFWIDTH * 2,
                IMAGE_HALFWIDTH * 2);
        Logger.test("logo 宽 " + logo.getWidth() + " 高 " + logo.getHeight());
        // The encoded content is the order number with the "product_" prefix.
        return createTwoDimenCodeBitmap("product_" + getOrderBean().getOrderIdNo(), logo);
    }

    /**
     * 生成中间带Logo的二维码Bitmap
     *
     * @param str 二维码内容
     * @param logo 居中绘制的Logo
     */
    public Bitmap createTwoDimenCodeBitmap(String str, Bitmap logo)
            throws WriterException {
        Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
        // Error correction level H, the highest, keeps the code readable even though the logo
        // overwrites the modules in its centre.
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码的字符编码
        hst.put(EncodeHintType.MARGIN, 1); // 设置二维码的边距
        // The requested size is 300dp converted to pixels; the loop below uses the matrix's own
        // width and height.
        int QR_CODE_LENGTH = (int) DensityUtil.fromDpToPx(300);//单位:像素
        Logger.e("gjj orderCheck", " str " + str + " QR_CODE " + BarcodeFormat.QR_CODE + " length " + QR_CODE_LENGTH + " hints " + hst);
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, QR_CODE_LENGTH,
                QR_CODE_LENGTH, hst);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 取二维码图片中间位置坐标
        int midX = width / 2;
        int midY = height / 2;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The strict comparisons give a window of 2*IMAGE_HALFWIDTH-1 pixels per axis, so
                // logo indices run from 1 to 2*IMAGE_HALFWIDTH-1 and stay inside the scaled logo.
                // For example, with IMAGE_HALFWIDTH 60 and midX 300, x runs from 241 to 359 and
                // maps to logo x 1 to 119.
                if (x > midX - IMAGE_HALFWIDTH && x < midX + IMAGE_HALFWIDTH
                        && y > midY - IMAGE_HALFWIDTH
                        && y < midY + IMAGE_HALFWIDTH) {
                    pixels[y * width + x] = logo.getPixel(x - midX
                            + IMAGE_HALFWIDTH, y - midY + IMAGE_HALFWIDTH);// 图片要居中，所以坐标要减去中间点的坐标
                    // 还要加上logo要画在图片中的坐标
                } else {
                    // Outside the logo window, set modules become opaque black and unset ones
                    // opaque white, stored row by row at index y * width + x.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;// 点
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }

                }
            }
        }
        // setPixels with a stride of width copies the row-ordered array into the ARGB_8888 bitmap
        // in one call.
        Bitmap bitmap = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 从Intent中获得ProductOrderBean
     */
    public ProductOrderBean getOrderBean() {
        // Reads the Serializable "bean" extra from the hosting activity's intent on the first call
        // and caches it, so the fragment must be attached then. Later calls return the cached
        // object without touching the intent.
        if (mProductOrderBean == null) {
            mProductOrderBean = (ProductOrderBean) getActivity().getIntent()
                    .getSerializableExtra("bean");
        }
        return mProductOrderBean;
    }

    /***
     * 查询物流信息
     */
    private void requestTransport(){
        // The progress dialog is hidden on both the success path and the failure path.
        showProgressDialog("请稍后...");
        ProductOrderTransport productOrderTransport = getOrderBean().getProductOrderTransport();
        productRequester.queryProductOrderTransport(productOrderTransport, new OnProductOrderTransportListener() {
            @Override
            public void onProductOrderTransportSuccess(OrderDetailTransport result) {
                hideProgressDialog();
                // The result is kept in the transport field and sent, together with the order
                // bean, to the shipping screen.
                transport = result;
                Intent intent = new Intent(getActivity(), OrderTransportActivity.class);
                intent.putExtra("key_transport",transport);
                intent.putExtra("key_product_order",mProductOrderBean);
                startActivity(intent);
            }

            @Override
            public void onProductOrderTransportFail(Exception result) {
                hideProgressDialog();
                // The exception's message is shown as a short toast.
                Toast.makeText(getActivity(),result.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initRQs() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initRequest has run.
        if(productRequester != null) productRequester.cancelAllRequest();
    }

}

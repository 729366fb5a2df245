/*
 * Lets the user rate and comment on one ordered product passed in through the launch intent.
 * onCreate reads and checks that product, then wires the title bar's right button to a
 * confirmation dialog. Confirming checks that a rating was chosen, shows a progress dialog and
 * sends the rating and text through ProductRequester. On success the product is marked with status
 * 1, posted on the default EventBus and the screen closes; on failure the error message is shown
 * and the screen stays open.
 */
package com.hk1949.gdp.product.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.ProductOrderDetailBean;
import com.hk1949.gdp.product.business.request.ProductRequester;
import com.hk1949.gdp.product.business.response.OnSaveProductAppraiseListener;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.gdp.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;

public class SingleGoodsEvaluateActivity extends NewBaseActivity {

    /**
     * Extra key under which the launcher must put a Serializable ProductOrderDetailBean; without
     * it the activity closes at once.
     */
    public static final String KEY_GOODS = "key_goods";
    private ProductOrderDetailBean product;
    private ProductRequester productRequester = new ProductRequester();

    private CommonTitle title;
    private ImageView icon;
    private EditText comment;
    private RatingBar ratingBar;
    private CommonTipDialog submitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_goods_evaluate);
        // The init steps run only when a product is present, since initValue and save both read
        // its fields; the order matters because initEvent attaches listeners to the title and
        // dialog that initView creates.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(this, "启动参数缺失", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        productRequester.cancelAllRequest();
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        // A missing extra yields null, which sends onCreate down its toast-and-finish path.
        product = (ProductOrderDetailBean) intent.getSerializableExtra(SingleGoodsEvaluateActivity.KEY_GOODS);
        return product != null;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        icon = (ImageView) findViewById(R.id.icon);
        comment = (EditText) findViewById(R.id.comment);
        ratingBar = (RatingBar) findViewById(R.id.rating);

        submitDialog = new CommonTipDialog(this);
        submitDialog.setTitle("是否提交评价？");
    }

    @Override
    protected void initValue() {
        ImageLoader.displayImage(product.getProductPic(), icon, R.drawable.default_shangpin);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                submitDialog.show();
            }
        });

        submitDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Confirming without a rating only shows a toast, and cancelling does nothing, so
                // in both cases no request is sent.
                if (checkInput()) {
                    showProgressDialog("提交...");
                    save();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private boolean checkInput() {
        // A RatingBar reports 0 when no star is set, so the rating is the only required input; the
        // comment text may be empty.
        if (ratingBar.getRating() == 0) {
            Toast.makeText(SingleGoodsEvaluateActivity.this, "请先评分", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private void save() {
        // The product id is sent as its decimal string, so 42 becomes "42", and the rating goes as
        // the bar's float value.
        productRequester.saveProductAppraise(
                mUserManager.getToken(),
                String.valueOf(product.getProductIdNo()),
                product.getOrderIdNo(),
                ratingBar.getRating(),
                comment.getText().toString(),
                new OnSaveProductAppraiseListener() {
                    @Override
                    public void onSaveProductAppraiseSuccess() {
                        hideProgressDialog();
                        // Status 1 is the value SingleGoodsAdapter treats as already evaluated, so
                        // a list holding this posted object can show the item as done.
                        product.setCurrentStatus(1);
                        EventBus.getDefault().post(product);
                        finish();
                    }

                    @Override
                    public void onSaveProductAppraiseFail(Exception e) {
                        hideProgressDialog();
                        // The progress dialog is hidden first so the user can retry from the
                        // still-open screen.
                        Toast.makeText(SingleGoodsEvaluateActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    @Override
    protected void initRequest() {

    }
}

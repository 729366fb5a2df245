/*
 * Hosts the payment fragment for one order and handles the screen around it: the title, the close
 * icon, the back confirmation and the delivery of payment results. The order id, type, "hint" flag
 * and order-manager flag are all read from the launching intent each time they are needed.
 * getBindFragment creates the fragment and keeps a reference to it, which onActivityResult later
 * uses to report success or failure. Pressing the close icon and pressing back take the same path,
 * so the abandon-payment dialog guards both.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragmentActivity;
import com.hk1949.gdp.doctor.PrivateDoctorOrderManagerActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.ui.fragment.PhysicalOrderPayFragment;
import com.hk1949.gdp.product.NewProductOrderManager;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ViewBackgroupUtil;
import com.hk1949.gdp.widget.NormalTitleContentDialog;

public class PhysicalOrderPayActivity extends BaseFragmentActivity
		implements
			OnClickListener {

	/**
	 * Boolean intent extra; when it is true, abandoning payment just finishes this page instead of
	 * reopening the package list.
	 */
	public static final String TYPE_ORDER_MANAGER = "type_order_manager";

	/**
	 * Set in getBindFragment; onActivityResult calls into it, so it must be bound before a payment
	 * result arrives.
	 */
	PhysicalOrderPayFragment mPhysicalOrderPayFragment;

	@Override
	public Fragment getBindFragment() {
		mPhysicalOrderPayFragment = new PhysicalOrderPayFragment();
		return mPhysicalOrderPayFragment;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent does not call setIntent, so getOrderIdNo still reads the original intent; a
		// different order id only shows a warning and the new order is not shown.
		if (!intent.getStringExtra("orderIdNo").equals(getOrderIdNo())) {
			ToastFactory.showWarnToast(getActivity(), "请先完成当前订单支付");
		}
	}

	private boolean isTypeOrderManager() {
		return getActivity().getIntent().getBooleanExtra(TYPE_ORDER_MANAGER,
				false);
	}

	private String getOrderIdNo() {
		return getActivity().getIntent().getStringExtra("orderIdNo");
	}

	private String getOrderName() {
		return getActivity().getIntent().getStringExtra("orderName");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("支付方式");
		ImageView imageView = (ImageView) findViewById(R.id.iv_top_left);
		// The close icon replaces the usual back arrow; its clicks reach onClick, which routes
		// them to onBackPressed so the same confirmation applies.
		imageView.setImageResource(R.drawable.close_page);
		setLeftImageButtonListener(this);
	}

	private void setRightText() {
		// Only types 1 to 3 have an order centre; any other value, including the default 0, leaves
		// the title without a right-hand button.
		if (getType() > 3 || getType() < 1) {
			return;
		}
		setRightText("订单中心", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// CLEAR_TOP brings an existing order list to the front and closes the activities
				// above it; cases 1 and 3 also finish this page explicitly.
				switch (getType()) {
					case 1 :// 产品
						Intent productIntent = new Intent(getActivity(),
								NewProductOrderManager.class);
						productIntent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清空栈中已有的activity
						startActivity(productIntent);
						finish();
						break;
					case 2:// 体检
						Intent physicalIntent = new Intent(getActivity(),
								PhysicalExamOrderManagerActivity.class);
						physicalIntent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(physicalIntent);
						break;
					case 3:// 服务
						Intent serviceIntent = new Intent(getActivity(),
								PrivateDoctorOrderManagerActivity.class);
						serviceIntent
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(serviceIntent);
						finish();
						break;
					default :
						break;
				}
			}
		});
	}

	/**
	 * Returns 0 when the launching intent has no "type" extra.
	 */
	public int getType() {
		return getActivity().getIntent().getIntExtra("type", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_left_layout :
				onBackPressed();
				break;
			default :
				break;
		}
	}

	public boolean needBackHint() {
		return getIntent().getBooleanExtra("hint", false);
	}

	@Override
	public void onBackPressed() {
		// The "hint" extra defaults to false, in which case back behaves normally with no dialog.
		if (needBackHint()) {
			final NormalTitleContentDialog dialog = DialogFactory
					.showTitleContentDialog(getActivity());
			dialog.setTitle("确定要放弃付款?");

			dialog.setContent("该订单将在生成起7天内被取消,请尽快完成支付");

			dialog.getButton1().setText("继续支付");
			ViewBackgroupUtil.setReverseCornerBackGroup(dialog.getButton1(),
					Color.WHITE, getResources().getColor(R.color.gray_4),
					DensityUtil.fromDpToPx(5));
			dialog.getButton1().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.getButton2().setText("放弃付款");
			ViewBackgroupUtil.setReverseCornerBackGroup(dialog.getButton2(),
					getResources().getColor(R.color.blue_1), Color.WHITE,
					DensityUtil.fromDpToPx(5));
			dialog.getButton2().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When launched from an order manager, finishing is enough to return there;
					// otherwise the package list is reopened with CLEAR_TOP, dropping the pages
					// stacked above it.
					if (!isTypeOrderManager()) {
						Intent intent = new Intent(getActivity(),
								PhysicalPackageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清空栈中已有的activity
						startActivity(intent);
					}

					dialog.dismiss();
					finish();
				}
			});

		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing to report when the payment screen returns without data; requestCode and
		// resultCode are not checked.
		if (data == null) {
			return;
		}
		// Only "success" and "fail" notify the fragment; "cancel" shows a toast only, and any
		// other string is ignored because the match is case-insensitive but exact.
		String result = data.getExtras().getString("pay_result");
		// 结果result_code为"success"、"fail"、"cancel" 分别代表"支付成功"，"支付失败"，"支付取消"
		if (result.equalsIgnoreCase("success")) {
			ToastFactory.showToast(getActivity(), "支付成功！");

			mPhysicalOrderPayFragment.paySuccess();

		} else if (result.equalsIgnoreCase("fail")) {
			ToastFactory.showToast(getActivity(), "支付失败！");

			mPhysicalOrderPayFragment.payFailed();

		} else if (result.equalsIgnoreCase("cancel")) {
			ToastFactory.showToast(getActivity(), "已取消支付");
		}
	}

}

/*
 * Screen that lets the user set sex and age, prefilled from the "age" and "sex" extras of the
 * starting intent and sent back through setResult with RESULT_OK when the right title text "确定" is
 * tapped. Taps on the male and female labels go through changeSex, which restyles both labels and
 * rewrites the sex field. Tapping the age row opens an AgeNumberPickerPopWindow and dims the
 * window to alpha 0.5. Confirming, cancelling or dismissing the popup restores alpha 1, and
 * confirming also stores the chosen age and relabels it.
 */
package com.hk1949.gdp.id.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.AgeNumberPickerPopWindow;

public class UpdateInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView peopleAge;
	private TextView male;
	private TextView female;
	private RelativeLayout layoutAge;
	/**
	 * Selected sex, where true means male; it is kept in step with the sex string by changeSex.
	 */
	private Boolean bool=true;
	View root;
	private LinearLayout layoutImg;

	//用户选择设置的信息
	private String sex;
	/**
	 * Replaced in initView by the "age" extra, which defaults to 0 when absent.
	 */
	int age=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_info);
		
		initView();
		setListeners();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("智能诊断");
		root=findViewById(R.id.root);
		peopleAge=(TextView) findViewById(R.id.tv_age);
		male = (TextView) findViewById(R.id.male);
		female = (TextView) findViewById(R.id.female);
		layoutAge=(RelativeLayout) findViewById(R.id.layout_age);
		layoutImg = (LinearLayout) findViewById(R.id.layout_ivcolor);
		Intent intent=getIntent();
		age = intent.getIntExtra("age", 0);
		sex = intent.getStringExtra("sex");
		Logger.e("TAG","传过来的值：AGE+SEX"+age+"==="+sex);
		// The "sex" extra must be present, because equals is called on it. Any value other than
		// "男" selects female.
		if(sex.equals("男")){
			bool = true;
			changeSex(bool);
		}else{
			bool = false;
			changeSex(bool);
		}
		male.setOnClickListener(new MyListeners());
		female.setOnClickListener(new MyListeners());
		// Only ages 1 to 100 are shown. For example, the default 0 leaves the label at its layout
		// text, while 35 shows "35岁".
		if(age>0&& age <= 100){
			setPeopleAge(age + "岁");
		}
		
		// Returns the current fields, so the age is the picker's last confirmed value or the
		// incoming extra, even if that is 0.
		setRightText("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Logger.e("Tag","年龄和性别："+age+"==="+sex);
				intent.putExtra("age", age);
				intent.putExtra("sex", sex);
				UpdateInfoActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		
	
	}
	/**
	 * The selected label turns white (255) and the other grey (102), and a background drawable
	 * marks the side. The sex field is rewritten here, so it always matches the last choice.
	 */
	private boolean changeSex(Boolean bool){
		if(!bool){
			//女
			layoutImg.setBackgroundResource(R.drawable.bg_zhinengwenzhen_xinbie01);
			male.setTextColor(Color.rgb(102, 102, 102));//102,102,102
			female.setTextColor(Color.rgb(255, 255, 255));//255,255,255
			sex = "女";
		}else{
			layoutImg.setBackgroundResource(R.drawable.bg_zhinengwenzhen_xinbie02);
			male.setTextColor(Color.rgb(255, 255, 255));//255,255,255
			female.setTextColor(Color.rgb(102, 102, 102));//102,102,102
			sex = "男";
		}
		return bool;
		
		
	}
	/**
	 * 设置监听器
	 */
	private void setListeners() {
		layoutAge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_age:
				choosePeopleAge(root);
				break;
			default:
				break;
		}
	}
	private void choosePeopleAge(View root) {
		// The picker is seeded with the current age so it opens at the existing value.
		final AgeNumberPickerPopWindow popWindow = new AgeNumberPickerPopWindow(getActivity(), age);
		final WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.alpha = 0.5f;
		getWindow().setAttributes(attributes);
		popWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);

		// Restores full opacity however the popup closes, including a tap outside it.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams attributes = getWindow().getAttributes();
				attributes.alpha = 1f;
				getWindow().setAttributes(attributes);
			}
		});
		popWindow.setCallBack(new AgeNumberPickerPopWindow.Callback() {
			@Override
			public void yes() {
				WindowManager.LayoutParams attributes = getWindow().getAttributes();
				attributes.alpha = 1f;
				getWindow().setAttributes(attributes);
				popWindow.dismiss();
				// The picked number is stored even when it falls outside 1 to 100. In that case
				// updatePeopleAge leaves the label unchanged, yet the number is still returned.
				AgeNumberPickerPopWindow.NumberPickBean number = popWindow.getNumber();
				age = number.number;
				updatePeopleAge();
			}

			@Override
			public void cancel() {
				WindowManager.LayoutParams attributes = getWindow().getAttributes();
				attributes.alpha = 1f;
				getWindow().setAttributes(attributes);
				popWindow.dismiss();
			}
		});
	}
	/**
	 * 设置用户年龄
	 */

	private void updatePeopleAge() {

		if(age>0&& age <= 100){
			setPeopleAge(age + "岁");
		}
	}
	/**
	 * 根据参数设置用户年龄
	 */
	private void setPeopleAge(String peopleAge) {
		this.peopleAge.setText(peopleAge);
	}
	/**
	 * Shared handler for the male and female labels; each initView call registers a separate
	 * instance of it.
	 */
	private class MyListeners implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.male:
				bool = true;
				changeSex(bool);
				break;

			case R.id.female:
				bool = false;
				changeSex(bool);
				break;
			default:
				break;
			}
		}
		
	}
}

/*
 * Collects paper-invoice details (who the invoice is for, either a person or an organisation, plus
 * header, taxpayer number, mailing method and mailing address) and hands them back through getters
 * that throw IllegalStateException with a user-facing message when a required field is empty.
 * Before the view is built, the host passes initial values in through the public setters, and
 * initViews reads them to set the selection, text fields and mailing label. The address row opens
 * the address chooser for a result, and the mailing row opens a one-column picker over the two
 * fixed mailing types.
 */
package com.hk1949.gdp.product.receipt;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.AddressEntity;
import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.mine.address.activity.MyAddressActivity;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.OneColumnPickDialog;

import java.util.ArrayList;
import java.util.List;

public class PaperReceiptFragment extends BaseFragment {
	
	//纸质发票
	private EditText et_receit_person_head,et_receit_company_head,etTaxNumber;
	private TextView tvReceiptAddress,tvReceiptType;
	private RelativeLayout layoutPerson,layoutCompany;
	private RelativeLayout layoutReceiptAddress,layoutSendReport;
	private ImageView ivCompany,ivPerson;
	
	/**
	 * Default address text shown in the address row when the view is built; it is plain text and
	 * does not set reciveAddress.
	 */
	private String address;//自定义，非选择的地址
	private String receiptHeadStr;
	private String taxNumber;//纳税人识别号
	private String taxWayNo;//发票邮寄方式：1，挂号信邮寄；2，快递
	
	/**
	 * Picker options filled by initReceiptData; each typeId is the same code that is stored in
	 * taxWayNo.
	 */
	private List<ReceiptType> receiptTypes = new ArrayList<>();
	private static final int REQ_CODE_CHOOSE_ADDRESS = 1;
	public static final int RECEIPT_PERSON = 1;//个人发票
	public static final int RECEIPT_COMPANY = 2;//单位发票
	/**
	 * Only RECEIPT_PERSON and RECEIPT_COMPANY are handled: setReceiptOwnerInfo changes nothing for
	 * other values, while getReceiptHeader treats any non-person value as company.
	 */
	private int receiptObject = RECEIPT_PERSON;//开票对象，个人/单位
	/**
	 * Set only from the address chooser's result, so it stays null until the user picks an
	 * address.
	 */
	private AddressEntity reciveAddress;
	
	@Override
	public void initViews() {
		setRootView(inflate(R.layout.fragment_receipt_paper));
		et_receit_person_head = (EditText) findViewById(R.id.et_receit_person_head);
		et_receit_company_head = (EditText) findViewById(R.id.et_receit_company_head);
		etTaxNumber = (EditText) findViewById(R.id.et_receipt_no);
		tvReceiptAddress = (TextView) findViewById(R.id.tv_receipt_address);
		tvReceiptType = (TextView) findViewById(R.id.tv_receipt_type);
		ivCompany = (ImageView) findViewById(R.id.iv_company);
		ivPerson = (ImageView) findViewById(R.id.iv_person);
		layoutPerson = (RelativeLayout) findViewById(R.id.layout_person);
		layoutCompany = (RelativeLayout) findViewById(R.id.layout_company);
		layoutSendReport = (RelativeLayout) findViewById(R.id.layout_send_report);
		layoutReceiptAddress = (RelativeLayout) findViewById(R.id.layout_receipt_address);
		layoutReceiptAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the address list in choose mode; the picked address comes back through
				// onActivityResult under REQ_CODE_CHOOSE_ADDRESS.
				Intent address = new Intent(getActivity(),MyAddressActivity.class);
				address.putExtra("choose", true);
				address.putExtra("key_work_mode", MyAddressActivity.WorkMode.CHOOSE_AND_USE);
				startActivityForResult(address,REQ_CODE_CHOOSE_ADDRESS);
			}
		});
		layoutSendReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseReceiptType();
			}
		});
		// These steps read values the host passed through the setters, so those setters must be
		// called before the view is built; initReceiptData also has to run before the picker
		// opens, because the picker indexes receiptTypes.
		initValue();
		initEvent();
		initReceiptData();
		initTaxWay();
		tvReceiptAddress.setText(address);
	}
	
	@Override
	public void initRQs() {
	}
	
	private void initValue() {
		ivPerson.setSelected(true);
		ivCompany.setSelected(false);
		// Restores the header given to setReceiptHead into the field that matches the current
		// target; the taxpayer number is prefilled only for organisations.
		if (getReceiptObject() == RECEIPT_PERSON) {
			ivPerson.setSelected(true);
			ivCompany.setSelected(false);
			setReceiptOwnerInfo();
			et_receit_person_head.setText(receiptHeadStr);
		}else {
			ivPerson.setSelected(false);
			ivCompany.setSelected(true);
			setReceiptOwnerInfo();
			et_receit_company_head.setText(receiptHeadStr);
			etTaxNumber.setText(taxNumber);
		}
	}
	
	private void initEvent() {
		layoutPerson.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching target only toggles visibility, so text already typed in the hidden
				// field is kept and reappears if the user switches back.
				ivPerson.setSelected(true);
				ivCompany.setSelected(false);
				setReceiptObject(RECEIPT_PERSON);
				setReceiptOwnerInfo();
			}
		});
		layoutCompany.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ivCompany.setSelected(true);
				ivPerson.setSelected(false);
				setReceiptObject(RECEIPT_COMPANY);
				setReceiptOwnerInfo();
			}
		});
	}
	
	/**
	 * Shows the person-name field alone, or the organisation-name field together with the
	 * taxpayer-number field, according to receiptObject.
	 */
	private void setReceiptOwnerInfo() {
		if (receiptObject == RECEIPT_PERSON) {
			et_receit_person_head.setHint("请填写个人姓名");
			et_receit_person_head.setVisibility(View.VISIBLE);
			et_receit_company_head.setVisibility(View.GONE);
			etTaxNumber.setVisibility(View.GONE);
		}else if (receiptObject == RECEIPT_COMPANY) {
			et_receit_company_head.setVisibility(View.VISIBLE);
			et_receit_company_head.setHint("请填写单位名称");
			et_receit_person_head.setVisibility(View.GONE);
			etTaxNumber.setVisibility(View.VISIBLE);
		}
	}
	
	//发票寄送方式
	private void initTaxWay() {
		// An empty mailing code falls back to registered mail; a code other than 1 or 2 leaves the
		// label as the layout set it.
		if (StringUtil.isNull(getTaxWayNo())) {
			//默认是挂号信
			setTaxWayNo("1");
		}
		if (getTaxWayNo().equals("1")) {
			tvReceiptType.setText("挂号信寄送");
		}else if (getTaxWayNo().equals("2")) {
			tvReceiptType.setText("快递寄送");
		}
	}
	
	private void chooseReceiptType() {
		OneColumnPickDialog<ReceiptType> dialog = new OneColumnPickDialog<>(getActivity());
		dialog.setData(receiptTypes);
		dialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
			
			@Override
			public void onPick(int which) {
				// which is an index into receiptTypes, so index 1 stores code 2 and shows the
				// express label.
				ReceiptType type = receiptTypes.get(which);
				setTaxWayNo(type.getTypeId());
				tvReceiptType.setText(type.getTypeName());
			}
		});
		dialog.setDisplayer(new OneColumnPickDialog.Displayer() {
			
			@Override
			public CharSequence display(int which) {
				return receiptTypes.get(which).getTypeName();
			}
		});
		dialog.show();
	}
	
	/**
	 * 获取发票抬头
	 * @throws IllegalStateException
	 */
	public String getReceiptHeader() throws IllegalStateException {
		// Reads the visible field for the current target, not receiptHeadStr, so the result is
		// whatever the user has typed now.
		if (receiptObject == RECEIPT_PERSON) {
			if (TextUtils.isEmpty(et_receit_person_head.getText().toString())) {
				throw new IllegalStateException("请填写个人姓名");
			} else {
				return et_receit_person_head.getText().toString();
			}
		}else {
			if (TextUtils.isEmpty(et_receit_company_head.getText().toString())) {
				throw new IllegalStateException("请填写单位名称");
			} else {
				return et_receit_company_head.getText().toString();
			}
		}
	}
	
	/**
	 * 获取发票邮寄地址
	 */
	public AddressEntity getReceiptAddressObj() {
		// The check is on the displayed text, which may come from setAddress, while the object
		// returned is only what the address chooser delivered.
		if (StringUtil.isNull(tvReceiptAddress.getText().toString())) {
			throw new IllegalStateException("发票寄送地址不能为空");
		}
		return reciveAddress;
	}

	public int getReceiptObject() {
		return receiptObject;
	}

	public void setReceiptObject(int receiptObject) {
		this.receiptObject = receiptObject;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the address request is handled; cancellations and other
		// request codes leave the current address as it was.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_CHOOSE_ADDRESS:
				reciveAddress = (AddressEntity) data.getSerializableExtra("key_choosed_address");
				displayReceiptAddress();
				break;
			}
		}
	}
	
	private void displayReceiptAddress() {
		if(reciveAddress == null) {
			return;
		}

		// Builds two lines: name and phone joined by a space, then province, city, county and
		// street with no separator, e.g. name N, phone 123, province P, city C, county D, street S
		// gives "N 123" then "PCDS".
		String str = reciveAddress.getName() + " " + reciveAddress.getPhone() + "\n" + reciveAddress.getProvince() + reciveAddress.getCity() + reciveAddress.getCounty() + reciveAddress.getAddress();
		tvReceiptAddress.setText(str);
	}

	/**
	 * 设置默认邮寄地址
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * 设置开票单位纳税人识别号
	 * @param taxNumber 纳税人识别号
	 */
	public void setTaxNumber(String taxNumber) {
		this.taxNumber = taxNumber;
	}
	
	/**
	 * 获取开票单位纳税人识别号
	 * @throws IllegalStateException 未填写纳税人识别号
	 */
	public String getTaxNumber() throws IllegalStateException {
		// Does not look at receiptObject, so for a person invoice it still throws when the hidden
		// taxpayer field is empty.
		if (StringUtil.isNull(etTaxNumber.getText().toString())) {
			throw new IllegalStateException("请填写纳税人识别号");
		} else {
			return etTaxNumber.getText().toString();
		}
		
	}
	
	/**
	 * 获取发票寄送方式
	 */
	public String getTaxWayNo() {
		return taxWayNo;
	}
	
	/**
	 * 设置发票寄送方式
	 * @param taxWayNo 发票寄送方式，1，挂号信邮寄；2，快递
	 */
	public void setTaxWayNo(String taxWayNo) {
		this.taxWayNo = taxWayNo;
	}

	/**
	 * 设置发票抬头
	 * @param receiptHead 个人姓名或者单位名称
	 */
	public void setReceiptHead(String receiptHead) {
		this.receiptHeadStr = receiptHead;
	}
	
	private void initReceiptData() {
		// Clearing first keeps the list at exactly two entries if initViews runs again.
		receiptTypes.clear();
		ReceiptType type = new ReceiptType();
		type.setTypeId("1");
		type.setTypeName("挂号信寄送");
		receiptTypes.add(type);
		
		type = new ReceiptType();
		type.setTypeId("2");
		type.setTypeName("快递寄送");
		receiptTypes.add(type);
	}
	
	/**
	 * Non-static inner class, so each instance holds a reference to the fragment; it pairs a
	 * mailing code with its display label.
	 */
	public class ReceiptType extends DataModel{
		
		private String typeId;
		private String typeName;
		public String getTypeId() {
			return typeId;
		}
		public void setTypeId(String typeId) {
			this.typeId = typeId;
		}
		public String getTypeName() {
			return typeName;
		}
		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}
		
	}
	
}

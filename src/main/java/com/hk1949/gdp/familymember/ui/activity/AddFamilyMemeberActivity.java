/*
 * Screen that adds a family member, or edits one when a Person arrives in the intent extra.
 * onCreate finds the views, fills the fields from that Person, wires the listeners and builds the
 * add request. The pickers for relation, sex, birth date, height and avatar write into shared
 * fields (selectedRelation, sSex, memberBirthDate, height, picPath). VertifyInfo reads those
 * fields when the save text is tapped, then either posts a new member through rq_add or calls
 * familyMemberRequester.updateFamilyMember; both success paths post RefreshMember on EventBus and
 * finish. Avatar images from the camera, or from the album after clipping, are uploaded with
 * AliUploader, and the resulting URL becomes picPath.
 */
package com.hk1949.gdp.familymember.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.config.file.FileConfig;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.request.VerifyCodeRequester;
import com.hk1949.gdp.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.gdp.alioss.AliUploader;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.event.RefreshMember;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.familymember.business.request.FamilyMemberRequester;
import com.hk1949.gdp.familymember.business.response.OnGetRelationsListener;
import com.hk1949.gdp.familymember.business.response.OnUpdateFamilyMemeberListener;
import com.hk1949.gdp.familymember.data.model.Relation;
import com.hk1949.gdp.mine.business.request.UpdateIconRequester;
import com.hk1949.gdp.mine.business.response.OnUpdatePersonIconListener;
import com.hk1949.gdp.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.IDCardValidateUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.utils.ToastUtil;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.gdp.widget.DatePickerPopWindow2;
import com.hk1949.gdp.widget.HeightNumberPickerPopWindow;
import com.hk1949.gdp.widget.OneColumnPickDialog;
import com.hk1949.gdp.widget.SexPickerPopWindow;
import com.hk1949.request.JsonRequestProxy;
import com.third.clipimage.ClipImageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener: setListener routes the date, sex, relation and save views to
 * onClick, while initEvent attaches anonymous listeners to the other clickable views.
 */
public class AddFamilyMemeberActivity extends BaseActivity implements View.OnClickListener {
	private View layoutRight;
	private UserManager mUserManager;
	private JsonRequestProxy rq_add;
	private EditText etName;
	private EditText etID;
	private TextView tvGetVerifyCode;
	private EditText etPhone;
	private EditText etVerifyCode;
	private CommonTipDialog verifyTipDialog;
	/**
	 * ID number text read from etID at validation time; when it is empty the ID check is skipped.
	 */
	private String verID;
	/**
	 * Sex label exactly as shown in tvSex; it is seeded from the layout text in initView, replaced
	 * by updateSex, and sent unchanged in both save requests.
	 */
	private String sSex;
	private String sBirth;
	private String sPhone;
	private Button btnConfirm;
	private RelativeLayout layoutRelation;
	private RelativeLayout layoutSex;
	private RelativeLayout layoutDate;
	private RelativeLayout layoutIcon;
	private RelativeLayout layoutHeight;
	private ImageView ivIcon;
	private TextView tvDate;
	private TextView tvHeight;
	private TextView tvRelation;
	private TextView tvSex;
	private UpdateIconRequester updateIconRequester;
	private DatePickerPopWindow2.DatePickBean dateBean;
	/**
	 * Compact yyyyMMdd form, so initDatas can cut year, month and day at fixed offsets.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private FamilyMemberRequester familyMemberRequester;
	
	private VerifyCodeRequester verifyCodeRequester;
	/**
	 * Member being edited; null means add mode, and that null check decides the title, the initial
	 * field values, whether the verification row starts hidden, and which save request VertifyInfo
	 * sends.
	 */
	private Person familyMember;
	/**
	 * Intent extra key under which callers pass the Person to edit.
	 */
	public static String KEY_FAMILY_MEMBER = "key_family_member";
	/**
	 * Height in cm from the picker; it stays 0 until a pick is made, and only rqAdd sends it.
	 */
	private int height = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_family_member);
		mUserManager = UserManager.getInstance(getActivity());
		familyMemberRequester = new FamilyMemberRequester();
		verifyCodeRequester = new VerifyCodeRequester();
		// Read before initView and initValue, because initValue branches on whether this is null.
		familyMember = (Person) getIntent().getSerializableExtra(KEY_FAMILY_MEMBER);
		initView();
		
		// Must run before initEvent, which registers a listener on mPickImageTypeDialog, created
		// here.
		initValue();
		initEvent();

		// Creates updateIconRequester, which the upload success callback uses.
		initRequest();
		setListener();
		// Builds rq_add, which needs mUserManager from above for the token.
		initRQs();
		initDatas();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels outstanding requests on each requester; updateIconRequester is null-checked
		// before its cancel.
		familyMemberRequester.cancelAllRequest();
		verifyCodeRequester.cancelAllRequest();
		if(updateIconRequester!=null)
			updateIconRequester.cancelAllRequest();
	}

	private void initEvent() {
		// Attached after initValue has filled etPhone, so the prefilled number in edit mode does
		// not reopen the row initValue hid; any later edit does.
		etPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// VertifyInfo demands a code only while this row is visible, so clearing the phone
				// also removes that requirement.
				if(s.toString().length() == 0) {
					rlVerifyCode.setVisibility(View.GONE);
				} else {
					rlVerifyCode.setVisibility(View.VISIBLE);
				}
			}
		});
		tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVerifyCode();
			}
		});
		layoutHeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseHeight();
			}
		});
		layoutIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPickImageTypeDialog.show();
			}
		});
		// Index 0 is the first entry added in initValue and leads to the camera, index 1 to the
		// album; any other index does nothing.
		mPickImageTypeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {

			@Override
			public void onPick(int index) {
				if(index == 0) {
					chooseFromTakePicture();
				}
				else if(index == 1) {
					chooseFromAlbum();
				}
			}
		});
	}

	private void initRequest() {
		updateIconRequester = new UpdateIconRequester();
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		layoutRight = findViewById(R.id.lay_right_text);
		etName = (EditText) findViewById(R.id.et_input_name);
		etID = (EditText) findViewById(R.id.et_input_id);
		etPhone = (EditText) findViewById(R.id.et_input_phone);
		rlVerifyCode = (RelativeLayout) findViewById(R.id.rl_verify_code);
		tvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
		etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
		// Verification notice dialog; setCancelable(false) means the back key cannot dismiss it.
		verifyTipDialog = new CommonTipDialog(this, R.style.dialog_warn);
		verifyTipDialog.setCancelable(false);
		tvHeight = (TextView) findViewById(R.id.tv_height);
		layoutHeight = (RelativeLayout) findViewById(R.id.layout_height);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		layoutSex = (RelativeLayout) findViewById(R.id.layout_sex);
		layoutDate = (RelativeLayout) findViewById(R.id.layout_date);
		layoutRelation = (RelativeLayout) findViewById(R.id.layout_relation);
		tvRelation = (TextView) findViewById(R.id.tv_relation);
		layoutIcon = (RelativeLayout) findViewById(R.id.layout_icon);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		// Seeds sSex with whatever the layout shows, so an untouched sex field is sent with that
		// text.
		sSex = tvSex.getText().toString();
	}
	
	private void initValue() {
		mPickImageTypeDialog = new OneColumnPickDialog<>(this);
		mPickImageType = new ArrayList<>();
		mPickImageType.add("拍照");
		mPickImageType.add("相册");
		mPickImageTypeDialog.setData(mPickImageType);
		if (familyMember != null) {
			tvRelation.setText(familyMember.getRelation());
			etName.setText(familyMember.getPersonName());
			if (!StringUtil.isNull(familyMember.getIdNo())) {
				etID.setText(familyMember.getIdNo());
			}
			if (!StringUtil.isNull(familyMember.getMobilephone())) {
				etPhone.setText(familyMember.getMobilephone());
			}
			updateSex(familyMember.getSex());
			// Birth date is shown as yyyy-MM-dd from its millisecond value; memberBirthDate stays
			// 0, which updateFamilyMember reads as "keep the stored date".
			tvDate.setText(DateUtil.getFormatDate(familyMember.getDateOfBirth().longValue(), "yyyy-MM-dd"));
			// Written with a cm suffix; updateFamilyMember strips the last two characters to get
			// the number back.
			tvHeight.setText(familyMember.getHeight()+"cm");
			ImageLoader.displayImage(familyMember.getPicPath(), ivIcon, ImageLoader.getCommon(R.drawable.p_default_mine_pic));
			setTitle("编辑家庭成员");
			// Edit mode starts with the verification row hidden, so saving without touching the
			// phone asks for no code.
			rlVerifyCode.setVisibility(View.GONE);
		}
		else {
			setTitle("添加家庭成员");
		}
		// The right-hand text (layoutRight) is the save control; its click reaches VertifyInfo
		// through onClick.
		setRightText("保存");
		aliUploader = new AliUploader(getActivity());
		aliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
			
			@Override
			public void onSuccess(Vector<String> arrPicPaths) {
				
				// Uses only the first uploaded path, converted by getPublicSignUrl with the same
				// "hkfs" name passed to uploadFiles; the result is what both save requests send as
				// picPath.
				picPath = aliUploader.getPublicSignUrl("hkfs", arrPicPaths.get(0));
				Logger.e("gjj picPath", " picPath value:" + picPath);
				updatePersonIcon(picPath);
			}
			
			@Override
			public void onFailed() {
				hideProgressDialog();
				// Wrapped in runOnUiThread, so the toast is shown on the main thread whichever
				// thread delivers the failure.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastFactory.showToast(getActivity(), "上传图片失败，请重试!");
					}
				});
			}
		});
	}

	/**
	 * Sends a code to the current phone text as typed; the phone format is checked only later, in
	 * VertifyInfo.
	 */
	private void requestVerifyCode() {
		showProgressDialog();
		verifyCodeRequester.sendAddFamilyMemberVerifyCode(etPhone.getText().toString(),
				new OnSendVerifyCodeListener() {
					@Override
					public void onSendVerifyCodeSuccess() {
						hideProgressDialog();
						verifyTipDialog.setTitle("已向 " + etPhone.getText().toString() + " 手机发送了一条验证码，请查收！");
						verifyTipDialog.show();
					}

					@Override
					public void onSendVerifyCodeFail(Exception e) {
						hideProgressDialog();
						Toast.makeText(AddFamilyMemeberActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Queries the relation list on every tap of the relation row and opens the picker only from
	 * the success callback; on failure, an empty exception message falls back to a fixed text.
	 */
	private void requestAllRelations() {
		showProgressDialog();
		familyMemberRequester.queryFamilyRelations(mUserManager.getToken(), new OnGetRelationsListener() {
			@Override
			public void onGetRelationsSuccess(List<Relation> relations) {
				hideProgressDialog();
				AddFamilyMemeberActivity.this.relations = relations;
				chooseRelation();
			}

			@Override
			public void onGetRelationsFail(Exception e) {
				hideProgressDialog();
				Toast.makeText(
						AddFamilyMemeberActivity.this,
						StringUtil.isNull(e.getMessage()) ? "获取与本人关系信息失败"
								: e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: relation, name, ID
	 * number, phone format, verification code, birth date, height. Only when all of them pass does
	 * it choose add or update based on familyMember.
	 */
	private void VertifyInfo() {
		if (TextUtils.isEmpty(tvRelation.getText().toString())) {
			ToastFactory.showToast(getActivity(), "请选择与本人关系");
			return;
		}
		verID = etID.getText().toString();
		sPhone = etPhone.getText().toString().trim();
		// Spaces are removed only for the emptiness check, so a name of only spaces is rejected,
		// but rqAdd and updateFamilyMember send the raw text.
		String sName = etName.getText().toString().replace(" ", "");

		if (StringUtil.isNull(sName)) {
			ToastFactory.showToast(getActivity(), "请输入姓名");
			return;
		}

		// ID number is optional; when it is present, a non-empty message from IDCardValidate is
		// the error shown.
		if (!StringUtil.isNull(verID)) {
			String message = IDCardValidateUtil.IDCardValidate(verID);
			if(!StringUtil.isNull(message)) {
				ToastFactory.showToast(getActivity(), message);
				return;
			}
		}

		if (!StringUtil.isNull(sPhone)) {
			// Phone is optional; when given it must be a 1 followed by exactly ten digits, so
			// 13800000000 passes while 23800000000 or a ten-digit number fails.
			Boolean isPhone = Pattern
					.matches("[1]\\d{10}", sPhone);
			if (!isPhone) {
				ToastUtil.showToast(getActivity(), "请输入正确的手机号码!");
				return;
			}
			if (rlVerifyCode.getVisibility() == View.VISIBLE) {
				if (etVerifyCode.getText().toString().length() == 0) {
					ToastUtil.showToast(getActivity(), "请输入验证码!");
					return;
				}
			}
		}
		
		// memberBirthDate is 0 until a date is picked, so this only rejects a picked date that is
		// later than now.
		if (memberBirthDate > System.currentTimeMillis()) {
			ToastFactory.showToast(getActivity(), "您选择的日期不合法，请重新选择出生日期");
			return;
		}
		if (StringUtil.isNull(tvHeight.getText().toString())) {
			ToastFactory.showToast(getActivity(), "请选择身高");
			return;
		}
		// picPath is still null here if no upload has succeeded.
		if(familyMember == null) {
			rqAdd(picPath);
		} else {
			updateFamilyMember(picPath);
		}
	}

	private void initDatas() {
		// ---------------为DatePickPopWindow构造生日-----------------------------------
		dateBean = new DatePickerPopWindow2.DatePickBean();
		// Offsets 0–4, 4–6 and 6–8 of the yyyyMMdd text give year, month and day; Integer.valueOf
		// drops leading zeros, so a month of 03 becomes 3.
		String today = sdf.format(new Date());
		int[] initdata = new int[3];
		initdata[0] = Integer.valueOf(today.substring(0, 4));
		initdata[1] = Integer.valueOf(today.substring(4, 6));
		initdata[2] = Integer.valueOf(today.substring(6, 8));
		dateBean.year = initdata[0];
		dateBean.month = initdata[1];
		dateBean.day = initdata[2];

		// ---------------为view赋值-----------------------------------
		if (familyMember == null) {
			// Add mode only: the date row starts at today, while edit mode keeps the date
			// initValue wrote.
			updateDate();
		}
	}

	/**
	 * Milliseconds of the picked birth date; 0 means nothing was picked in this session.
	 */
	private long memberBirthDate;
	private RelativeLayout rlVerifyCode;
	/**
	 * Set only by the relation picker; rqAdd reads its label.
	 */
	private Relation selectedRelation;
	/**
	 * List from the last successful relation query; the picker's display and pick callbacks index
	 * into it.
	 */
	private List<Relation> relations;
	private List<String> mPickImageType;
	private OneColumnPickDialog<String> mPickImageTypeDialog;
	/**
	 * The three request codes tell album, camera and clip results apart in onActivityResult.
	 */
	private static final int REQUEST_IMAGE = 0x02;
	private static final int REQUEST_TAKE_PICTURE = 0x03;
	private static final int REQUEST_CLIP_IMAGE = 0x04;
	/**
	 * Last album selection, passed back as default_list so the selector opens with it marked.
	 */
	private ArrayList<String> mSelectPath;
	private AliUploader aliUploader;
	/**
	 * URL of the uploaded avatar; it is null until an upload succeeds and is sent unchanged by
	 * either save.
	 */
	private String picPath;
	/**
	 * Timestamp that names the camera output file; onActivityResult rebuilds the same path from
	 * it, so it must not change between launching the camera and receiving the result.
	 */
	private long mTakePictureTime;
	private void displayDate(String date) {
		tvDate.setText(date);
	}

	private String getDate(int year, int month, int day) {
		// No zero padding: a month of 5 and a day of 7 end the text in -5-7.
		return year + "-" + month + "-" + day;
	}

	private void chooseDate() {
		// The dialog opens at today's date, reformatted from yyyy-MM-dd through
		// DateUtil.getFormatDate.
		String today = getTodayDate();

		final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(
				getActivity(), R.style.dialog_warn, DateUtil.getFormatDate(today,
						"yyyy-MM-dd", "yyyyMMdd"));
		datePickerDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {

			@Override
			public void onDataChanged(int year, int month, int day) {
				// Reads the dialog's current time rather than the callback arguments and keeps its
				// milliseconds for the future-date check and the update request.
				MyDatePickerDialog.DatePickBean bean = datePickerDialog.getCurrentTime();
				memberBirthDate = bean.getTime().getTime();

				displayDate(getDate(bean.year, bean.month,
						bean.day));
			}

		});
		datePickerDialog.show();
	}

	private String getTodayDate() {
		return DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
	}

	private void updateDate() {
		tvDate.setText(dateBean.year + "-" + dateBean.month + "-"
				+ dateBean.day);
		// Mirrors the shown date into sBirth.
		sBirth = tvDate.getText().toString();
	}

	private void updateSex(String sex) {
		// Keeps sSex equal to the text on screen, which is what gets sent.
		tvSex.setText(sex);
		sSex = tvSex.getText().toString();
	}

	private void chooseHeight() {
		final HeightNumberPickerPopWindow mPopWindow = new HeightNumberPickerPopWindow(
				getActivity(), 160, 50, 250);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window while the popup is open; the dismiss, yes and cancel paths each restore
		// alpha to 1.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		mPopWindow.showAtLocation((View) findViewById(R.id.layout_root),
				Gravity.BOTTOM, 0, 0);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		mPopWindow.setCallBack(new HeightNumberPickerPopWindow.Callback() {

			@Override
			public void yes() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mPopWindow.dismiss();

				HeightNumberPickerPopWindow.NumberPickBean bean = mPopWindow.getNumber();
				// Stores the pick in the field rqAdd sends and shows it with the cm suffix.
				height = bean.number;
				updateHeight(height);
			}

			@Override
			public void cancel() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mPopWindow.dismiss();
			}
		});
	}

	private void chooseSex() {
		final SexPickerPopWindow pop = new SexPickerPopWindow(getActivity());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		pop.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		pop.setCallBack(new SexPickerPopWindow.Callback() {
			@Override
			public void chooseSex(int type) {
				// Types 1 and 2 map to the two labels; any other type leaves the sex unchanged.
				if (1 == type) {
					updateSex("男");
				} else if (2 == type) {
					updateSex("女");
				}
			}

		});
	}

	private void initRQs() {
		// The URL embeds the token read once here, so every add from this screen uses that token.
		rq_add = new JsonRequestProxy(URL.addFamilyMember(mUserManager
				.getToken()));
		rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResponseSuccess(String response) {
			}

			@Override
			public void onResponseLocal(String response) {
			}

			@Override
			public void onResult(String response) {
				// Only onResult is acted on; addResponse decides from the body whether the add
				// succeeded.
				addResponse(response);
			}

			@Override
			public void onResponseError(String response) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), "保存失败");
			}

		});
	}

	private void rqAdd(String picPath) {
		rq_add.cancel();
		// Keys are the request's field names; the birth date is parsed back to milliseconds from
		// tvDate's text, and numbers are sent as strings.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("personIdNo", mUserManager.getPersonId() + "");
		map.put("personName", etName.getText().toString());
		map.put("idNo", verID);
		map.put("mobilephone", sPhone);
		map.put("sex", sSex);
		map.put("height", height + "");
		map.put("dateOfBirth", DateUtil.getTimeInMills(
				tvDate.getText().toString(), "yyyy-MM-dd") + "");
		map.put("phoneAuthCode", etVerifyCode.getText().toString());
		map.put("picPath", picPath);
		map.put("relation", selectedRelation.getLabel());
		rq_add.post(map);
	}

	private void addResponse(String response) {
		hideProgressDialog();
		// A null from JsonUtil.getSuccess means the body did not report success; then only the
		// progress dialog is hidden and the screen stays open.
		if (JsonUtil.getSuccess(getActivity(), response) != null) {
			ToastFactory.showToast(getActivity(), "为您关注家人成功");
			EventBus.getDefault().post(new RefreshMember());
			finish();
		}
	}

	
	/**
	 * Called from the upload success callback with the new URL; on success the avatar view reloads
	 * from that URL.
	 */
	private void updatePersonIcon(final String picPath) {
		updateIconRequester.updatePersonIcon(
				"",
				picPath,
				mUserManager.getToken(getActivity()),
				new OnUpdatePersonIconListener() {
					
					@Override
					public void onUpdatePersonIconSuccess() {
						Logger.e("gjj O_OOO" , " picPath value:" + picPath);
						ImageLoader.displayImage(picPath, ivIcon, ImageLoader.getCommon(R.drawable.p_default_mine_pic));
					}
					
					@Override
					public void onUpdatePersonIconFail(Exception e) {
						Toast.makeText(getActivity(),
								StringUtil.isNull(e.getMessage()) ? "图片更新失败"
										: e.getMessage(), Toast.LENGTH_SHORT).show();
						return;
					}
				});
	}
	
	
	private void updateFamilyMember(String picPath) {
		familyMember.setPersonIdNo(mUserManager.getPersonId());
		familyMemberRequester.updateFamilyMember(
				mUserManager.getToken(),
				mUserManager.getPersonId(), 
				familyMember.getFamilyIdNo(), 
				etName.getText().toString(),
				sSex, 
				tvRelation.getText().toString(),
				verID, 
				sPhone, 
				memberBirthDate == 0 ? familyMember.getDateOfBirth().longValue() : memberBirthDate,
				tvHeight.getText().toString().substring(0, tvHeight.getText().toString().length()-2), 
				etVerifyCode.getText().toString(), 
				picPath, 
				new OnUpdateFamilyMemeberListener() {
			
			@Override
			public void onUpdateFamilyMemeberSuccess() {
				hideProgressDialog();
				Toast.makeText(getActivity(), "更新家庭成员信息成功", Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new RefreshMember());
				finish();
			}
			
			@Override
			public void onUpdateFamilyMemeberFail(Exception e) {
				Toast.makeText(getActivity(), "更新家庭成员信息失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_right_text:
			VertifyInfo();
			break;
		case R.id.layout_date:// 选择生日
			// Hides the keyboard for all three text inputs before a picker opens.
			KeyBoardUtil.hideKeyBoard(getActivity(), etName);
			KeyBoardUtil.hideKeyBoard(getActivity(), etID);
			KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);
			chooseDate();
			break;
		case R.id.layout_sex:// 选择性别
			KeyBoardUtil.hideKeyBoard(getActivity(), etName);
			KeyBoardUtil.hideKeyBoard(getActivity(), etID);
			KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);
			chooseSex();
			break;
		case R.id.layout_relation: 
			KeyBoardUtil.hideKeyBoard(getActivity(), etName);
			KeyBoardUtil.hideKeyBoard(getActivity(), etID);
			KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);
			// The relation row always queries the server first; the picker opens from that
			// callback.
			requestAllRelations();
			break;
		}
	}

	private void chooseRelation() {
		if(relations == null) {
			requestAllRelations();
		}
		OneColumnPickDialog<Relation> dialog = new OneColumnPickDialog<Relation>(this);
		dialog.setData(relations);
		dialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
			
			@Override
			public void onPick(int index) {
				selectedRelation = relations.get(index);
				tvRelation.setText(selectedRelation.getLabel());
			}
		});
		dialog.setDisplayer(new OneColumnPickDialog.Displayer() {
			
			@Override
			public CharSequence display(int index) {
				return relations.get(index).getLabel();
			}
		});
		dialog.show();
	}

	private void chooseFromTakePicture() {
		// Saved first, because the result handler rebuilds the file path from this time.
		mTakePictureTime = System.currentTimeMillis();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// "output" is the value of MediaStore.EXTRA_OUTPUT, so the camera writes the image to this
		// file path.
		intent.putExtra("output", Uri.parse("file://" + getTakePicturePath(mTakePictureTime)));
		Log.i("O_O", getTakePicturePath(mTakePictureTime));
		startActivityForResult(intent, REQUEST_TAKE_PICTURE);
	}

	private void chooseFromAlbum() {
		Intent intent = new Intent(getActivity(),MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", true);
		// 最大图片选择数量
		intent.putExtra("max_select_count", 1);
		// 设置模式为单选
		intent.putExtra("select_count_mode", 0);
		// 默认选择
		if ((mSelectPath != null) && (mSelectPath.size() > 0)) {
			intent.putExtra("default_list", mSelectPath);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	private String getTakePicturePath(long mTakePictureTime) {
		// Named by the time formatted to the second, so two shots within one second share a path.
		return FileConfig.PATH_TAKE_PICTURE + "/" + DateUtil.getFormatDate(mTakePictureTime, "yyyy-MM-dd HH:mm:ss") + ".jpg";
	}

	private void updateHeight(int height) {
		// A negative height gives empty text, which VertifyInfo treats as no height chosen.
		tvHeight.setText(height < 0 ? "" : (height + "cm"));
	}

	private void setListener() {
		// Only these four views use this activity as their click listener; the others get
		// listeners in initEvent.
		layoutDate.setOnClickListener(this);
		layoutSex.setOnClickListener(this);
		layoutRight.setOnClickListener(this);
		layoutRelation.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    // Results other than RESULT_OK, such as a cancelled picker, are ignored.
	    if(resultCode == RESULT_OK) {
	        if(requestCode == REQUEST_IMAGE) {
		        mSelectPath = data.getStringArrayListExtra("select_result");
		        StringBuilder sb = new StringBuilder();
		        // An empty or missing selection stops here without starting the clipper.
		        if ((mSelectPath == null) || mSelectPath.isEmpty()) {
		        	return;
		        }
		        String picture = mSelectPath.get(0);
		        String[] s = mSelectPath.get(0).split("/");
				for(String ss : s) {
					Logger.e("gjj 0000000" , " s value:" + ss);
				}
				Logger.e("gjj 11111" , " s value:" + s[s.length-1]);
				
				
				// Album picks go through ClipImageActivity first; its crop_image result is what
				// gets uploaded.
				Intent intent = new Intent(getActivity(), ClipImageActivity.class);
				intent.putExtra("path", picture);
				startActivityForResult(intent, REQUEST_CLIP_IMAGE);
	        }
	        if( requestCode == REQUEST_CLIP_IMAGE) {
	        	if(resultCode == RESULT_OK ) {
	        		uploadPic(data.getStringExtra("crop_image"));
	        	}
	        }
	        // Camera shots are uploaded directly from the rebuilt path, without clipping.
	        if( requestCode == REQUEST_TAKE_PICTURE) {
	        	getTakePicturePath(mTakePictureTime).split("/");
	        	uploadPic(getTakePicturePath(mTakePictureTime));
	        }
	    }
	}

	private void uploadPic(String picPath) {
		List<String> list = new ArrayList<>();
		list.add(picPath);
		// Uploads one file under Avatar/ plus the person id; success and failure arrive through
		// the listener set in initValue.
		aliUploader.uploadFiles(list, "Avatar/" + mUserManager.getPersonId(), "hkfs");
	}
}

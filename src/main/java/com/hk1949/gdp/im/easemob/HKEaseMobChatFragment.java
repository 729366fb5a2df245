/*
 * Runs the chat screen on top of EaseChatFragment and also acts as its own helper, so bubble
 * clicks, long presses and outgoing message attributes come back into this class. onCreate reads
 * the launch arguments, and setUpView sends typed text through HKEaseMobUtil along with the chat
 * type, customer-service flag and token. Extra extend-menu items either send a message at once or
 * open an activity for result; onActivityResult turns the returned intent into a URL or cloud
 * message. Bubble clicks are routed by message kind to activities or to network lookups that show
 * a progress dialog. While the screen is visible, the app-wide message listener is detached, and
 * onPause attaches it again.
 */
package com.hk1949.gdp.im.easemob;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.ui.activity.AssessReportActivity;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.doctor.NewDoctorDetailInfoActivity;
import com.hk1949.gdp.doctor.data.net.DoctorUrl;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.followup.data.model.FollowUpDetailBean;
import com.hk1949.gdp.followup.ui.activity.NewFollowPlanActivity;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.home.healthactivity.ui.activity.HealthActivityDetailActivity;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineRecordActivity;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.im.data.model.ChatPerson;
import com.hk1949.gdp.im.data.model.UrlMessage;
import com.hk1949.gdp.im.extend.cloud.ui.activity.PresentCloudActivity;
import com.hk1949.gdp.im.extend.patientinfo.ui.activity.PatientBasicInfoActivity;
import com.hk1949.gdp.im.extend.report.ui.activity.PhysicalReportMsgActivity;
import com.hk1949.gdp.info.VideoPlayerListActivity;
import com.hk1949.gdp.mine.collection.activity.MyCollectionActivity;
import com.hk1949.gdp.physicalexam.business.request.ReportRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.ui.activity.AddReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.DisplayPaperReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.HospitalFileReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.HospitalReportActivity;
import com.hk1949.gdp.utils.ClipUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;
import com.hk1949.request.JsonRequestProxy;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HKEaseMobChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult. Each menu item
	 * has its own code, so a result comes back to the right extension attribute; for example, a
	 * HUANZHEQINGKUANG result is sent with attribute 10.
	 */
	private static final int CAIYUN = 1010;
	private static final int HUANZHEQINGKUANG = 66;
	private static final int SHOUCANG = 1111;
	private static final int TIJIANBAOGAO = 77;
	private static final int YONGYAOJILU = 99;

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that window.
	 * The send helpers in HKEaseMobUtil receive it.
	 */
	private static  HKEaseMobChatFragment instance;
	private AlertDialog menuDialog;
	/**
	 * Assigned on every bubble long press, before the copy dialog can appear; copyText reads it
	 * and expects that assignment.
	 */
	private EMMessage currentOperateMessage;
	/**
	 * Read from the same "userId" argument as chatWithID, once with getString and once with
	 * getSerializable.
	 */
	private String chartId;
	/**
	 * A value of 1 is treated as private chat and 2 as group chat by menu registration, calls and
	 * the text watcher; other values get none of those branches.
	 */
	private int chartType;
	private String chatWithID;//聊天对象ID
	private String token;

	private ChatPerson chatPerson;//聊天对象信息

	private int myPersonId;	// 自己的personId
	private DataParser mDataParser = DataParserFactory.getDataParser();
	private JsonRequestProxy rq_doctor;
	/**
	 * Replaced on each showProgressDialog and set to null when hidden, so at most one loading
	 * dialog is tracked at a time.
	 */
	private BaseLoadingProgressDialog mProressDialog;
	private ReportRequester reportRequester;
	private boolean isCustomerService;

	private ChatPerson localPerson;
    private List<ChatPerson> doctorTeams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Needs non-null fragment arguments that carry "key_chat_with_person", because the log
		// line below dereferences chatPerson.
		getLaunchParams();
	}


	@Override
	public void onResume() {
		// The listener removal here pairs with the re-add in onPause; changing one without the
		// other leaves the global listener off, or attached while this chat is in front.
		super.onResume();
		// 聊天界面可见时屏蔽全局接收
		EMClient.getInstance().chatManager().removeMessageListener(IMEaseMobImpl.getInstance(getActivity()).getGlobalMessageListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static reference stops getInstance from handing out a destroyed fragment.
		instance = null;
	}
	
	@Override
	protected void initView() {
		// The superclass runs first, so the inherited views exist before the dialog is built and
		// the title bar is hidden; initRequest creates the requester that report bubble clicks
		// later use.
		super.initView();

		initMenuDialog();
		hideTitleBar();

		initRequest();
	}

	private void initMenuDialog() {
		// The dialog has a single item, so position 0 is the copy action. It is built once and
		// reused for every long press.
		menuDialog = new AlertDialog.Builder(getActivity()).setItems(new String[] { "复制" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {// 复制
							copyText();
						}
					}
				}).create();
	}

	private void getLaunchParams() {
		Bundle data = getArguments();
		chatPerson = (ChatPerson) data.getSerializable("key_chat_with_person");
		chatWithID = (String) data.getSerializable("userId");
		localPerson = IMUtil.getLocalPersonInfo();
		isCustomerService = data.getBoolean("key_is_customer_service");

		chartId = data.getString("userId");
		token = data.getString("token");
		// The token is passed on before the remaining arguments are read; the same field is later
		// sent with every message and request.
		initToken(token);
		chartType = data.getInt("chatType");
		myPersonId = data.getInt("myPersonId");
		// This is an unchecked cast, and Bundle.getSerializable returns null when the key is
		// absent.
		doctorTeams = (List<ChatPerson>) data.getSerializable("key_group_member");

		Logger.e("dev fragment OO_OO #####################"," chartId value:"+chartId+" chartType value:"+chartType+" chatPerson id value:"+chatPerson.getPersonId());
	}

	private void initRequest() {
		reportRequester=new ReportRequester();
	}

	@Override
	protected void setUpView() {
		super.setUpView();
		// Registering this class as the helper is what makes the base fragment call
		// onSetMessageAttributes, onMessageBubbleClick and onMessageBubbleLongClick here.
		setChatFragmentListener(this);

		// This replaces the input-menu listener, so typed text goes through HKEaseMobUtil with
		// chartType, the customer-service flag and the token. Voice and big-expression sends go to
		// the inherited send methods.
		inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {

			@Override
			public void onSendMessage(String content) {
				// toChatUsername ==> chartId
				Logger.e("dev HKEaseMobChatFragment OO_OO line 122"," toChatUsername value:"+toChatUsername);
				HKEaseMobUtil.sendHKTextMessage(getInstance(), toChatUsername,chartType, content,isCustomerService,token);
				Logger.e("dev HKEaseMobChatFragment OO_OO line 124"," 发送的信息 content value:"+content.toString());
			}
			@Override
			public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
				// The recorder calls back once recording finishes, passing the file path and
				// length to the inherited voice send.
				return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
						sendVoiceMessage(voiceFilePath, voiceTimeLength);
					}
				});
			}
			@Override
			public void onBigExpressionClicked(EaseEmojicon emojicon) {
				sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
			}
		});

		// 群聊
		if (chartType == 2) {
			inputMenu.getPrimaryMenu().getEditText().addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (count == 1 && "@".equals(String.valueOf(s.charAt(start)))) {
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	@Override
	protected void registerExtendMenuItem() {
		// 筛选掉居民端
		if(!chatWithID.startsWith("person_")){
			menuHuanZheQingKuang();
			menuTiJianBaoGao();
			menuJianKangJianCe();
			menuYongYaoJiLu();
		}

		super.registerExtendMenuItem();

		// 私聊
		if (chartType == 1) {
			// Item 10 is added only for private chats.
			menuCaiYun();
		}

		// Item 11 is added for every chat type.
		menuShouCang();
	}

	private void menuVideo(){
		// Each listener checks its own item id again before acting; this one uses id 5.
		inputMenu.registerExtendMenuItem("视频通话", R.drawable.video_icon, 5, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
			@Override
			public void onClick(int itemId, View view) {
				if (itemId == 5) {
					Logger.e("yyy line 195"," toChatUsername value:"+toChatUsername+" chatPerson.getPersonId() :"+chatPerson.getPersonId());

					sendVideoCall();
				}
			}
		});
	}

	private void menuAudio(){
		inputMenu.registerExtendMenuItem("语音通话", R.drawable.audio_icon, 4, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
			@Override
			public void onClick(int itemId, View view) {
				if (itemId == 4) {
					sendAudioCall();
				}
			}
		});
	}

	/**
	 * In a private chat the call goes to toChatUsername. In a group chat, chatPerson's personId is
	 * converted with hkToIMofDoctor into an IM id first. Any other chartType starts no call.
	 */
	public void sendVideoCall(){
		// 私聊
		if (chartType == 1) {
			IMEaseMobImpl.getInstance(getActivity()).startVideoSingleChat(toChatUsername, chatPerson);
		}
		// 群聊
		if (chartType == 2) {
			IMEaseMobImpl.getInstance(getActivity())
					.startVideoSingleChat(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(chatPerson.getPersonId()), chatPerson);
		}
	}

	/**
	 * Uses the same routing as sendVideoCall, but for an audio call.
	 */
	public void sendAudioCall(){
		// 私聊
		if (chartType == 1) {
			IMEaseMobImpl.getInstance(getActivity()).startAudioSingleChat(toChatUsername, chatPerson);
		}else if (chartType == 2) {
			IMEaseMobImpl.getInstance(getActivity())
					.startAudioSingleChat(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(chatPerson.getPersonId()), chatPerson);
		}
	}


	//注册menuHuanZheQingKuang
	private void menuHuanZheQingKuang(){
		// Item 6 opens an activity for result; the result returns under HUANZHEQINGKUANG and is
		// sent with attribute 10.
		inputMenu.registerExtendMenuItem("患者情况", R.drawable.msg_huanzheqingkuang, 6, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
			@Override
			public void onClick(int itemId, View view) {
				if (itemId == 6) { 
					Intent intent = new Intent(getActivity(), PatientBasicInfoActivity.class);
					startActivityForResult(intent, HUANZHEQINGKUANG);
				}
			}
		});
	}
	
	//注册menuTiJianBaoGao
	private void menuTiJianBaoGao(){
		// Item 7 returns under TIJIANBAOGAO and is sent with attribute 11.
		inputMenu.registerExtendMenuItem("体检报告", R.drawable.msg_tijianbaogao, 7, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
			@Override
			public void onClick(int itemId, View view) {
				if (itemId == 7) { 
					Intent intent = new Intent(getActivity(), PhysicalReportMsgActivity.class);
					startActivityForResult(intent, TIJIANBAOGAO);
				}
			}
		});
	}
	
	//注册menuJianKangJianCe
	private void menuJianKangJianCe(){
		// Item 8 opens nothing. It sends a message at once with attribute 12, where the content is
		// this user's person id as text and the URL extra is absent, so it is null.
		inputMenu.registerExtendMenuItem("健康监测", R.drawable.msg_jiankangjiance, 8, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
			@Override
			public void onClick(int itemId, View view) {
				if (itemId == 8) { 
					Intent data = new Intent();
					data.putExtra("title", "健康监测");
					data.putExtra("content", myPersonId+"");
					receiveAndSend(data,12);
				}
			}
		});		
	}
	
	//注册menuYongYaoJiLu
	private void menuYongYaoJiLu(){
		// Item 9 passes this user's person id and the isFromMessage flag; its result is sent with
		// attribute 13.
		inputMenu.registerExtendMenuItem("用药记录", R.drawable.msg_yongyaojilu, 9, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
			@Override
			public void onClick(int itemId, View view) {
				if (itemId == 9) {
					Intent intent = new Intent(getActivity(), MedicineRecordActivity.class);
					intent.putExtra("key_person_id",myPersonId);
					intent.putExtra("isFromMessage",true);
					startActivityForResult(intent, YONGYAOJILU);
				}
			}
		});		
	}

	//注册menuCaiYun 群聊不显示
	private void menuCaiYun(){
		// Item 10 passes chatPerson and chatWithID; its result is sent as a cloud message, not a
		// URL message.
		inputMenu.registerExtendMenuItem("彩云", R.drawable.msg_caiyun, 10, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
			@Override
			public void onClick(int itemId, View view) {
				if (itemId == 10) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), PresentCloudActivity.class);

					Bundle bundle = new Bundle();
					bundle.putSerializable("chatPerson",chatPerson);
					intent.putExtras(bundle);

					intent.putExtra("chatWithID",chatWithID);
					startActivityForResult(intent, CAIYUN);
				}
			}
		});		
	}
	
	//注册menuShouCang
	private void menuShouCang(){
		// Item 11 returns under SHOUCANG and is sent with attribute 8.
		inputMenu.registerExtendMenuItem("收藏", R.drawable.msg_shoucang, 11, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
			@Override
			public void onClick(int itemId, View view) {
				if (itemId == 11) {
					Intent intent = new Intent(getActivity(), MyCollectionActivity.class);
					intent.putExtra("isFromMessage",true);
					startActivityForResult(intent, SHOUCANG);
				}
			}
		});		
	}
	
	@Override
	public void onPause() {
		// This is the other half of the pairing with onResume, restoring the listener once the
		// chat leaves the foreground.
		super.onPause();
		// 离开聊天界面时恢复全局接收
		EMClient.getInstance().chatManager().addMessageListener(IMEaseMobImpl.getInstance(getActivity()).getGlobalMessageListener());
	}
	
	
	/**
	 * Returns null before onCreate and after onDestroy.
	 */
	public static HKEaseMobChatFragment getInstance(){
		return instance;
	}
	
	public boolean isCustomerService(){
		return isCustomerService;
	}
	
	private void copyText(){
		// Only text messages whose HK message type is 0 can be copied; any other long-pressed
		// message is ignored.
		if (currentOperateMessage.getType() == EMMessage.Type.TXT && HKEaseMobUtil.getHKMessageType(currentOperateMessage) == 0){
			String rawContent = ((EMTextMessageBody)currentOperateMessage.getBody()).getMessage();
			Logger.e("dev OO_OO HKEaseMobChatFragment line 226"," rawContent value:"+rawContent.toString());

			String realContent = rawContent;
			
			// Unless "client01" is the sender or receiver, the body is parsed as JSON and only its
			// "data" field is copied; for example, a body of {"data":"hi"} copies hi. A parse
			// failure sets the content to null, so nothing is copied.
			if(!currentOperateMessage.getFrom().equals("client01") && !currentOperateMessage.getTo().equals("client01")){//文本内容为JSON格式需要解析
				try {
					JSONObject json = new JSONObject(rawContent);
					realContent = json.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
					realContent = null;
				}
			}

			// Null or empty content never reaches the clipboard.
			if(!TextUtils.isEmpty(realContent)){
				Logger.e("dev OO_OO HKEaseMobChatFragment line 241"," realContent value:"+realContent.toString());
				ClipUtil.copy(getActivity(),realContent);
			}
		}
	}

	/**
	 * 接收数据并发送数据
	 * @param data
	 */
	private void receiveAndSend(Intent data, int hkExtAttr){
		// Missing extras come back as null and are passed on unchanged.
		String title = data.getStringExtra("title");
		String URL = data.getStringExtra("URL");
		String content = data.getStringExtra("content");
		// The group flag is true only when chatType equals 2.
		sendUrlMessage(toChatUsername, hkExtAttr, URL,title, content,chatType== 2);
	}
	
	private void sendUrlMessage(String to,int hkExtAttr,String targetURL,String title,String content, boolean isGroupChat){
		UrlMessage urlMessage = new UrlMessage();
		urlMessage.setTargetURL(targetURL);
		urlMessage.setTitle(title);
		urlMessage.setContent(content);
		// The attribute code tells the receiver which kind of URL message this is; the token goes
		// along with the send.
		HKEaseMobUtil.sendHKUrlMessage(getInstance(), hkExtAttr, to, urlMessage, isGroupChat,token);
	}
	
	// 发送云支付消息
	private void sendCloudMessage(String to,String title,String cloudNum){
		UrlMessage urlMessage = new UrlMessage();
		urlMessage.setTitle(title);
		// The amount arrives as text built from a double, so 5 becomes "5.0".
		urlMessage.setCloudNum(cloudNum);
		
		HKEaseMobUtil.sendHKCloudMessage(getInstance(), to, urlMessage,token);
	}
	
	
	
	/**************************
	 * 消息接收
	 **************************/
	
	private void clickUrl(UrlMessage urlMessage){
		Intent data = new Intent(getActivity(), WebViewerActivity.class);
		data.putExtra("title", urlMessage.getTitle());
		data.putExtra("URL", urlMessage.getTargetURL());
		startActivity(data);
	}
	
	/**
	 * 问卷消息点击事件
	 * @param urlMessage
	 */
	private void clickQuestion(UrlMessage urlMessage){
		Intent data = new Intent(getActivity(), HealthActivityDetailActivity.class);
		data.putExtra("key_title",urlMessage.getTitle());
		// The question page gets appFrom='android' and the current token appended to its target
		// URL as query parameters.
		data.putExtra("key_url",urlMessage.getTargetURL()+"?appFrom='android'"+"&token="+token);
		startActivity(data);
	}

	/**
	 * 个人基本信息跳转
	 * @param urlMessage
	 */
	private void clickInfo(UrlMessage urlMessage){
		Intent intent = new Intent(getActivity(), PatientBasicInfoActivity.class);
		intent.putExtra("key_is_from_message",true);
		// For this message kind, the message content carries the patient id.
		intent.putExtra("key_patient_id",urlMessage.getContent());
		startActivity(intent);
	}

	/**
	 * 体检报告跳转
	 * @param urlMessage
	 */
	private void clickReport(UrlMessage urlMessage){
		//体检报告
		requestReportDetail(Integer.parseInt(urlMessage.getContent()));
	}

	/**
	 * 用药记录跳转
	 * @param urlMessage
	 */
	private void clickDrug(UrlMessage urlMessage){
		// Opens the record screen without using anything from the message.
		Intent intent = new Intent(getActivity(), MedicineRecordActivity.class);
		startActivity(intent);
	}
	
	private void clickFavorite(UrlMessage urlMessage){
		String content = urlMessage.getContent();
		// Empty content opens the web viewer. Otherwise the target URL acts as a tag: "1" looks up
		// a doctor by the content id, "3" plays a video whose id must be numeric, and any other
		// tag does nothing. For example, tag "3" with content "12" opens video 12.
		if (StringUtil.isNull(content)) {
			Intent data = new Intent(getActivity(), WebViewerActivity.class);
			data.putExtra("title", urlMessage.getTitle());
			data.putExtra("URL", urlMessage.getTargetURL());
			startActivity(data);
		}else {
			String tagId = urlMessage.getTargetURL();
			if (tagId.equals("1")) {//医生详情
				rqDoctor(content);
			}else if (tagId.equals("3")) {//视频播放
				Intent data = new Intent(getActivity(), VideoPlayerListActivity.class);
				data.putExtra("ContentIdNo", Integer.parseInt(content));
				startActivity(data);
			}
		}
	}

	private void rqDoctor(String id){
		// The dialog is shown before posting, and only onResponseError and onResult hide it,
		// because the success and local callbacks are empty.
		showProgressDialog("请稍等");
		rq_doctor = new JsonRequestProxy(getActivity(), DoctorUrl.getDoctorById(token, id));
		rq_doctor.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResponseSuccess(String responseInfo) {
			}

			@Override
			public void onResponseLocal(String responseInfo) {
			}

			@Override
			public void onResponseError(String error) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), error);
			}

			@Override
			public void onResult(String responseInfo) {
				hideProgressDialog();
				// Only a "success" result parses "data" into a DoctorBean and opens its detail
				// page; any other result just closes the dialog.
				String result = mDataParser.getValue(responseInfo, "result",
						String.class);
				if ("success".equals(result)) {
					DoctorBean doctor = mDataParser.getValue(responseInfo,
							"data", DoctorBean.class);
					Intent intent = new Intent(getActivity(),
							NewDoctorDetailInfoActivity.class);
					intent.putExtra("bean", doctor);
					startActivity(intent);
				}
			}
		});
		rq_doctor.post();
	}
	
	/**
	 * 随访计划点击事件
	 * @param urlMessage
	 */
	private void clickPlan(UrlMessage urlMessage){
		Intent data = new Intent(getActivity(), NewFollowPlanActivity.class);

		// A new bean is built from the message, with its title as the plan name and its content as
		// the follow-up id.
		FollowUpDetailBean bean = new FollowUpDetailBean();
		bean.setPlanName(urlMessage.getTitle());
		bean.setFollowupId(urlMessage.getContent());

		data.putExtra("key_service_plan",bean);
		data.putExtra("key_from_my_or_sys",1);
		data.putExtra("key_from_message",true);

		startActivity(data);
	}

	@Override
	public void onSetMessageAttributes(EMMessage message) {
		// 设置扩展信息
		message.setAttribute("avatar", localPerson.getAvatar());
		message.setAttribute("nickname", localPerson.getNickname());
	}

	@Override
	public void onAvatarClick(String username) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored; for RESULT_OK the data intent is read without a
		// null check.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			// 彩云
			case CAIYUN:
				String content = data.getStringExtra("content");
				// A missing amount defaults to 0. Empty content falls back to a fixed title, so
				// content "" with 2.5 sends that title with "2.5".
				double cloudNum = data.getDoubleExtra("cloudNum", 0);
				String title;
				if (StringUtil.isNull(content)) {
					title = "感谢您的付出";
				}else {
					title = content;
				}
				sendCloudMessage(toChatUsername,title,cloudNum+"");
				break;
			case HUANZHEQINGKUANG:
				// Each request code maps to its attribute here: 66 to 10, 77 to 11, 99 to 13 and
				// 1111 to 8.
				receiveAndSend(data, 10);
				break;
			case TIJIANBAOGAO:
				receiveAndSend(data, 11);
				break;
			case YONGYAOJILU:
				receiveAndSend(data, 13);
				break;
			case SHOUCANG:
				receiveAndSend(data, 8);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onMessageBubbleClick(EMMessage message){
		Logger.e("dev OO_OO HKEaseMobChatFragment line287","onMessageBubbleClick");
		// The checks run in order and the first match wins. URL and health messages both open the
		// web viewer, and monitor messages only show a toast. The method returns true for each
		// recognised kind and false otherwise.
		if (HKEaseMobUtil.isUrlMessage(message) || HKEaseMobUtil.isHealthMessage(message)) {
			clickUrl(HKEaseMobUtil.getUrlMessage(message));
			return true;
		}else if(HKEaseMobUtil.isQuestonMessage(message)){
			clickQuestion(HKEaseMobUtil.getUrlMessage(message));
			return true;
		}else if(HKEaseMobUtil.isPlanMessage(message)){
			clickPlan(HKEaseMobUtil.getUrlMessage(message));
			return true;
		}else if(HKEaseMobUtil.isInfoMessage(message)){
			clickInfo(HKEaseMobUtil.getUrlMessage(message));
			return true;
		}else if(HKEaseMobUtil.isReportMessage(message)){
			clickReport(HKEaseMobUtil.getUrlMessage(message));
			return true;
		}else if (HKEaseMobUtil.isMonitorMessage(message)) {
			Toast.makeText(getActivity(), "仅支持医生端查看", Toast.LENGTH_SHORT).show();
			return true;
		}else if(HKEaseMobUtil.isDrugMessage(message)){
			clickDrug(HKEaseMobUtil.getUrlMessage(message));
			return true;
		}else if(HKEaseMobUtil.isFavoriteMessage(message)){
			clickFavorite(HKEaseMobUtil.getUrlMessage(message));
			return true;
		}

		return false;
	}
	
	@Override
	public void onMessageBubbleLongClick(EMMessage message){
		// The message is stored even when it is not text, but the dialog opens only for text.
		currentOperateMessage = message;
		if(currentOperateMessage.getType() == EMMessage.Type.TXT){
			menuDialog.show();
		}
	}

	@Override
	public void onEnterToChatDetails() {
		
	}
	
	@Override
	public void onAvatarLongClick(String username) {
		
	}
	
	@Override
	public boolean onExtendMenuItemClick(int itemId,final View view) {
		return false;
	}
	
	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		return null;// 不使用自定义消息类型
	}

	/**
	 * 获取体检报告
	 *
	 * @param reportId 报告id
	 */
	private void requestReportDetail(final int reportId){
		// This uses reportRequester, so initView must have run before a report bubble is clicked.
		showProgressDialog("加载中...");
		reportRequester.queryReportDetail(reportId, token, new OnGetReportDetailListener() {
			@Override
			public void onGetReportDetailSuccess(HealthReport report) {
				hideProgressDialog();
				if (report != null) {
					// The report opens by data source. "1" opens a read-only lab view and "2"
					// opens the paper view. "0" with assess type 1 or 2 opens the assessment
					// report. Any other "0" opens the file viewer if files exist, otherwise the
					// hospital report. Any other source opens nothing. For example, source "0",
					// type 3 with two files opens HospitalFileReportActivity.
					if ("1".equals(report.getDataSource())){// 检验报告
						Intent intent=new Intent(getActivity(), AddReportActivity.class);
						intent.putExtra("visitIdNo", report.getVisitIdNo());
						intent.putExtra("browseMode",true);
						intent.putExtra("isOnlyRead", true);
						startActivity(intent);

					}else if("2".equals(report.getDataSource())){// 检查报告
						Intent intent=new Intent(getActivity(), DisplayPaperReportActivity.class);
						intent.putExtra("visitIdNo", report.getVisitIdNo());
						startActivity(intent);

					}else if ("0".equals(report.getDataSource()) && (report.getAssessType() == 1||report.getAssessType() == 2)) {// 慢病自测报告
						Intent intent = new Intent(getActivity(),
								AssessReportActivity.class);
						intent.putExtra("key_assess_report_id", report.getVisitIdNo());
						startActivity(intent);

					}else if ("0".equals(report.getDataSource())) {// 文件上传报告
						if(report.getFileInfos()!=null&&!report.getFileInfos().isEmpty()){
							Intent intent = new Intent(getActivity(),
									HospitalFileReportActivity.class);
							intent.putExtra("key_health_report", report);
							startActivity(intent);
						}else{
							Intent intent=new Intent(getActivity(), HospitalReportActivity.class);
							intent.putExtra("visitIdNo", report.getVisitIdNo());
							intent.putExtra("physicalPackage", report.getPhysicalPackage());
							startActivity(intent);
						}
					}
				}
			}

			@Override
			public void onGetReportDetailFail(Exception e) {
				hideProgressDialog();
				// A failure shows the exception's message as a toast after closing the dialog.
				ToastFactory.showToast(getActivity(), e.getMessage());
			}
		});
	}


	/**
	 * 显示progressdialog
	 */
	protected void showProgressDialog(String message) {
		// Each call throws away any earlier dialog first, so back-to-back requests share one
		// indicator, and the user cannot cancel it.
		createNewProgressDialog();
		mProressDialog.setCancelable(false);
		mProressDialog.setProgressDialogJint(message);
		mProressDialog.show();
	}

	/**
	 * 隐藏dialog.
	 */
	protected void hideProgressDialog() {
		// Setting the field to null here means the next show builds a fresh dialog.
		if (mProressDialog != null && mProressDialog.isShowing()) {
			mProressDialog.dismiss();
			mProressDialog = null;
		}
	}

	private BaseLoadingProgressDialog createNewProgressDialog() {
		// Any earlier dialog is dismissed and dropped before a new one is stored, and the new one
		// is also returned.
		if (mProressDialog != null) {
			if (mProressDialog.isShowing()) {
				mProressDialog.dismiss();
			}
			mProressDialog = null;
		}
		mProressDialog = new BaseLoadingProgressDialog(getActivity(), R.style.loading_progressdialog);
		return mProressDialog;
	}

}

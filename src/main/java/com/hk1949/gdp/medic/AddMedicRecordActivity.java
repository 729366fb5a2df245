/*
 * Collects medicines, each returned from AddMedicineActivity, together with one time of day for
 * taking them, then posts them as a single JSON batch. Medicines go through onActivityResult into
 * medicAddLists, which MyAdapter shows and can shrink. The time picker popup fills tvTime,
 * showTime and selectedTime. The Save button runs doJudge and then rqSave. When the response
 * passes JsonUtil.getSuccess, the activity posts RefreshHealthRecord on EventBus and finishes.
 * onCreate must run initRQs before any save, because rqSave uses rq_save.
 */
package com.hk1949.gdp.medic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.MedicAddBean;
import com.hk1949.gdp.bean.MedicRemindTime;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.SingleTimePickerPopWindow;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private UserManager mUserManager;

	private TextView tvAddMedic;
	private TextView tvChooseTime;
	private TextView tvTime;
	private ListView listView;
	private ListView timeListView;
	private JsonRequestProxy rq_save;

	private MyAdapter mMyAdapter;
	private TimeAdapter mTimeAdapter;

	/**
	 * Shared directly by MyAdapter and the delete buttons, so this list is the single source of
	 * rows and of the posted entries.
	 */
	private ArrayList<MedicAddBean> medicAddLists = new ArrayList<MedicAddBean>();
	private ArrayList<String> timeLists = new ArrayList<String>();
	/**
	 * Holds the last confirmed time as "HH:mm"; chooseMedicTime parses it back to reopen the
	 * picker at that time.
	 */
	private String showTime;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Epoch milliseconds for today at the chosen hour and minute; it stays 0 until the picker is
	 * confirmed.
	 */
	private long selectedTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserManager = UserManager.getInstance(getActivity());
		setContentView(R.layout.activity_add_medic_record);
		initView();
		initRQs();
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("添加用药记录");
		tvAddMedic = (TextView) findViewById(R.id.tv_addMedic);
		tvChooseTime = (TextView) findViewById(R.id.tv_chooseMedTime);
		tvTime = (TextView) findViewById(R.id.tv_time);
		findViewById(R.id.layout_time).setOnClickListener(this);
		findViewById(R.id.layout_AddMedic).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_listView);
		timeListView = (ListView) findViewById(R.id.lv_listTime);

		setRightText("保存", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is sent unless at least one medicine has been added and a time has been
				// shown in tvTime.
				if(doJudge()){
					rqSave();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_time:
			chooseMedicTime(view);
			break;
		case R.id.layout_AddMedic:
			// Request code 1 must match the check in onActivityResult, or the returned medicine is
			// ignored.
			startActivityForResult(new Intent(getActivity(),
					AddMedicineActivity.class), 1);
			break;
		}
	}

	private boolean doJudge(){
		if(medicAddLists.isEmpty()){
			ToastFactory.showToast(getActivity(),"请添加药品");
			return false;
		}
		// tvTime is set only by updateTime after the picker is confirmed, so empty text means no
		// time has been chosen yet.
		if(StringUtil.isEmpty(tvTime.getText().toString())){
			ToastFactory.showToast(getActivity(),"请选择用药时间");
			return false;
		}
		return true;
	}

	private void initRQs(){
		rq_save = new JsonRequestProxy(URL.addMedicRecord(mUserManager.getToken()));
		rq_save.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResponseLocal(String localDataString) {

			}

			@Override
			public void onResult(String result) {
				saveResponse(result);
			}

			private void saveResponse(String result){
				// Success is decided by JsonUtil.getSuccess returning non-null; on failure the
				// screen stays open, so the user can press Save again with the same list.
				if(JsonUtil.getSuccess(getActivity(),result) != null){
					ToastFactory.showToast(getActivity(),"添加用药记录成功");
					EventBus.getDefault().post(new RefreshHealthRecord());
					finish();
				}else{
					ToastFactory.showToast(getActivity(),"添加用药记录失败");
				}
			}

			@Override
			public void onResponseError(String message) {
				ToastFactory.showToast(getActivity(),message);
			}

			@Override
			public void onResponseSuccess(String message) {

			}
		});
	}

	private void rqSave(){
		rq_save.cancel();
		try {
			JSONObject obj = new JSONObject();
			JSONArray array = new JSONArray();
			// Each medicine becomes its own object, and every object carries the same person id,
			// eatTime and timestamps. Two medicines, for example, give an objList of two entries
			// that share one eatTime.
			for(int i = 0; i < medicAddLists.size();i++){
				JSONObject objMedic = new JSONObject();
				MedicAddBean b = medicAddLists.get(i);
				objMedic.put("drugName",b.getMedicName());
				objMedic.put("drugUseAmount",b.getMedicNum());
				objMedic.put("drugUseUnit",b.getDrugUseUnit());
				objMedic.put("personIdNo",""+mUserManager.getPersonId());
				// Numbers are sent as strings, such as "1700000000000" rather than a JSON number.
				objMedic.put("eatTime", ""+selectedTime);
				objMedic.put("createDatetime",""+new Date().getTime());
				objMedic.put("modifyDateTime",""+new Date().getTime());
				objMedic.put("detailIdNo","2");
				array.put(objMedic);
			}
			obj.put("objList",array);
			rq_save.post(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void chooseMedicTime(View view) {
		final MedicRemindTime time = new MedicRemindTime();

		int defaultHour = 8;
		int defaultMin = 0;
		if(time.getHour() == -1 || time.getMins() == -1){
			time.setHour(8);
			time.setMins(0);
		}
		// Start the picker at the previously chosen "HH:mm" time, if any
		if(!StringUtil.isEmpty(showTime)){
			time.setHour(Integer.parseInt(showTime.substring(0,2)));
			time.setMins(Integer.parseInt(showTime.substring(3,5)));
		}
		if (time.getHour() != -1) {
			defaultHour = time.getHour();
		}

		if (time.getMins() != -1) {
			defaultMin = time.getMins();
		}
		final SingleTimePickerPopWindow popWindow = new SingleTimePickerPopWindow(
				getActivity(), defaultHour, defaultMin);
		// Dims the activity to half opacity while the popup is shown. Dismissing, confirming and
		// cancelling the popup all reset alpha to 1, so the screen is not left dimmed.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);

		popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});

		popWindow.setCallBack(new SingleTimePickerPopWindow.Callback() {
			@Override
			public void yes() {
				SingleTimePickerPopWindow.TimePickBean timeBean = popWindow
						.getCurrentTime();
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
				popWindow.dismiss();
				tvTime.setVisibility(View.VISIBLE);
				tvChooseTime.setVisibility(View.GONE);
				time.setHour(timeBean.startHour);
				time.setMins(timeBean.startMin);

				updateTime(time);
				// Only the hour and minute are replaced. The date, seconds and milliseconds stay
				// as they were at the moment of confirming, so the result always falls on the
				// current day.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY,time.getHour());
				cal.set(Calendar.MINUTE,time.getMins());
				selectedTime = cal.getTimeInMillis();
				Logger.e("yes"," selectedTime value "+sdf.format(selectedTime));
			}

			@Override
			public void cancel() {
				// Cancelling before any time has been chosen keeps the "choose time" prompt
				// visible. Once a time exists, the earlier choice is left as it is.
				if(StringUtil.isEmpty(tvTime.getText().toString())){
					tvTime.setVisibility(View.GONE);
					tvChooseTime.setVisibility(View.VISIBLE);
				}

				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
				popWindow.dismiss();
			}
		});
	}

	/**
	 * Pads single digits with a zero. Hour 8 and minute 5 give "08:05", and 14 and 30 give
	 * "14:30". The string is copied into showTime so the next picker opens at the same time.
	 */
	private void updateTime(MedicRemindTime time) {
		if (time.getHour() != -1 && time.getMins() != -1) {
			tvTime.setText((time.getHour() < 10 ? ("0" + time.getHour())
					: time.getHour()) + ":"
					+ (time.getMins() < 10 ? ("0" + time.getMins()) : time.getMins()));
		} else {
			tvTime.setText("");
		}
		showTime = tvTime.getText().toString();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned medicine is appended and a new adapter is set each time. Because of this,
		// mMyAdapter is never null by the time any delete button exists.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			MedicAddBean medicAddBean = (MedicAddBean) data
					.getSerializableExtra("medic");
			medicAddLists.add(medicAddBean);
			mMyAdapter = new MyAdapter(getActivity(), medicAddLists);
			listView.setAdapter(mMyAdapter);
		}
	}

	/**
	 * Shows the strings in timeLists using the medicine row layout, with the amount field hidden.
	 * Delete removes by the position captured when the row was bound.
	 */
	private class TimeAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public TimeAdapter(Context context, ArrayList<String> list) {
			mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return timeLists.size();
		}

		@Override
		public String getItem(int position) {
			return timeLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View itemView, ViewGroup parent) {
			ViewHolder holder = null;
			if (itemView == null) {
				itemView = mInflater.inflate(R.layout.medic_add_exist_item,null);
				holder = new ViewHolder();
				holder.initView(itemView);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}
			// Rebinding on every getView call refreshes the captured position after each
			// notifyDataSetChanged, so a recycled row never deletes the wrong index.
			final String time = getItem(position);
			holder.tvMedicName.setText(time);
			holder.tvMedicNum.setVisibility(View.GONE);
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					timeLists.remove(position);
					mTimeAdapter.notifyDataSetChanged();
				}
			});
			return itemView;
		}

		private class ViewHolder {
			private TextView tvMedicName;
			private TextView tvMedicNum;
			private TextView tvDelete;

			private void initView(View itemView) {
				tvMedicName = (TextView) itemView
						.findViewById(R.id.tv_medic_name);
				tvMedicNum = (TextView) itemView
						.findViewById(R.id.tv_medic_num);
				tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
			}
		}
	}

	/**
	 * Reads the activity's medicAddLists field directly, so the constructor's list argument is not
	 * stored.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater mInflater;

		public MyAdapter(Context context, ArrayList<MedicAddBean> medicAddLists) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return medicAddLists.size();
		}

		@Override
		public MedicAddBean getItem(int position) {
			return medicAddLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			ViewHolder holder = null;
			if (itemView == null) {
				itemView = mInflater.inflate(R.layout.medic_add_exist_item,null);
				holder = new ViewHolder();
				holder.initView(itemView);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}
			final MedicAddBean addBean = getItem(position);
			holder.tvMedicName.setText(addBean.getMedicName());
			// setText is called with whatever getMedicNum returns. If that is an int, TextView
			// treats it as a string resource id rather than as text.
			holder.tvMedicNum.setText(addBean.getMedicNum());
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removes by object rather than by index, so the binding still targets the
					// right entry after the list shrinks. remove(Object) deletes only the first
					// equal element.
					medicAddLists.remove(addBean);
					mMyAdapter.notifyDataSetChanged();
				}
			});
			return itemView;
		}

		private class ViewHolder {
			private TextView tvMedicName;
			private TextView tvMedicNum;
			private TextView tvDelete;

			private void initView(View itemView) {
				tvMedicName = (TextView) itemView
						.findViewById(R.id.tv_medic_name);
				tvMedicNum = (TextView) itemView
						.findViewById(R.id.tv_medic_num);
				tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
			}
		}
	}
}

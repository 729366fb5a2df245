/*
 * Runs a live ECG measurement screen that starts only after an ECGOnCaculateHeightFinish event
 * reports the grid height; it then binds ECGConnectionService, attaches listeners and starts
 * recording. Raw byte packets go to a background looper thread that splits them into channels,
 * fills 64-sample frames, filters and thins them, and hands them to ECGDrawer. Analysed sections
 * are appended to sectionDataList and shown as heart rate, intervals and a situation text. A
 * one-second timer drives the clock label and, in timed mode, ends the measurement itself. The
 * stop button, the timer or a Bluetooth ACL disconnect all lead to a save prompt whose upload
 * finishes the activity.
 */
package com.hk1949.gdp.device.electrocardio;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.gdp.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.gdp.device.electrocardio.business.response.OnSaveMeasureRecordListener;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.gdp.device.electrocardio.filter.BaselineFilter;
import com.hk1949.gdp.device.electrocardio.filter.Frequency50HzFilter;
import com.hk1949.gdp.device.electrocardio.filter.WaveFilter;
import com.hk1949.gdp.device.electrocardio.service.ECGConnectionService;
import com.hk1949.gdp.device.electrocardio.ui.service.EcgSynchronizeService;
import com.hk1949.gdp.device.electrocardio.widget.ECGBackgroudView;
import com.hk1949.gdp.device.electrocardio.widget.ECGConst;
import com.hk1949.gdp.device.electrocardio.widget.ECGDrawer;
import com.hk1949.gdp.device.electrocardio.widget.ECGStandardView;
import com.hk1949.gdp.event.ECGOnCaculateHeightFinish;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.home.business.request.ReturnMoneyRequester;
import com.hk1949.gdp.home.business.response.OnGetReturnMoneyListener;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DecimalUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;
import com.hk1949.gdp.widget.CommonTipDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeasuringActivity extends BaseActivity implements View.OnClickListener {
	public static int GD = 300;
	/**
	 * Reset to 500 in onCreate and divided by the pixel width of five grids to get how many
	 * samples are merged into one drawn point.
	 */
	public static int SAMPLING = 500;

	public static int FRAMES = 198;

	ECGDrawer mECGDrawer;
	ECGStandardView ecgStandardView1;
	ECGStandardView ecgStandardView2;
	ECGStandardView ecgStandardView3;
	ECGBackgroudView ECGBackgroudView;
	TextView tvTimer;
	TextView tvHeartRate;
	TextView tvQRS;
	TextView tvPR;
	TextView tvQT;
	TextView tvST;
	TextView tvSituation;
	View vTopSpace;
	ImageView ivStop;
	ImageView ivQiehuan;
	ViewGroup topContainer;
	/**
	 * Holds every analysed section in arrival order; each one's serial number is its index, and an
	 * empty list means the record cannot be saved.
	 */
	private List<EcgSectionData> sectionDataList = new ArrayList<>();
	private UserManager mUserManager = UserManager.getInstance(this);
	/**
	 * Makes sure the service is bound only once even if the grid-height event arrives again.
	 */
	private boolean isBeginReadData = false;
	/**
	 * Read from the "minute" extra; -1 means an open-ended measurement, while a positive value
	 * makes the timer count up to that limit and stop.
	 */
	int minute = -1; // 单位：分钟

	ServiceConnection mECGServiceConnection;
	ECGConnectionService.ECGConnectionBinder mECGConnectionBinder;
	DataAnylysisThread mDataAnylysisThread;
	int currentOrientation;
	/**
	 * Set by the first stop; afterwards stop requests only show the save prompt again, and
	 * startRecordECGData will not start recording.
	 */
	boolean stopMeasure = false;// 结束采集
	long startMeasureTime;// 开始采集时间
	/**
	 * Holds the measured length in milliseconds (end time minus startMeasureTime), not a clock
	 * time.
	 */
	long endMeasureTime;// 结束采集时间
	/**
	 * From the "mode" extra, default 3: modes 1 and 2 show three traces and the lead-switch
	 * button, mode 0 shows two traces, and any other mode shows one.
	 */
	private int measureMode = 3;
	private AlertDialog cannotSaveDialog;
	/**
	 * True only when the timer reached the set limit, so the saved duration becomes exactly minute
	 * * 60 seconds instead of the measured time.
	 */
	boolean finishJob=false;
	private EcgDataRequester ecgDataRequester = new EcgDataRequester();
	private BaseLoadingProgressDialog saveLoadDialog;
	private LoginReceiver loginSuccessReceiver;
	private ReturnMoneyRequester returnMoneyRequester = new ReturnMoneyRequester();

	/**
	 * Daemon timer so its thread cannot keep the process alive; it is cancelled on stop and in
	 * onDestroy.
	 */
	Timer timer = new Timer(true);

	/**
	 * Scheduled in startRecordECGData to fire every second after a one-second delay; `now` counts
	 * ticks and the label work is posted to mHandler rather than done on the timer thread.
	 */
	TimerTask task = new TimerTask() {
		int now = 0;

		@Override
		public void run() {
			if (isFinishing()) {
				Log.e("O_O", "task run, finish return");
				return;
			}
			now++;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Timed mode: with minute = 2, tick 120 cancels the timer, marks finishJob and
					// stops, and the label reads "00:02:00/00:02:00".
					if (minute > 0) {
						if (minute * 60 <= now) {
							timer.cancel();
							task.cancel();
							finishJob=true;
							onClickStopButton();
						}
						String allMinute = String.valueOf(minute);
						if (allMinute.length() == 1) {
							allMinute = "0" + allMinute;
						}

						String secondString = String.valueOf(now % 60);
						String minuteString = String.valueOf(now / 60);
						if (secondString.length() == 1) {
							secondString = "0" + secondString;
						}
						if (minuteString.length() == 1) {
							minuteString = "0" + minuteString;
						}
						tvTimer.setText("00:" + minuteString + ":" + secondString + "/00:" + allMinute + ":00");
					} else {
						// Open-ended mode uses wall-clock time since start, not the tick count;
						// 3725 s shows as "01:02:05", and hours stop at 99. The local minute
						// shadows the field here.
						long sec = (System.currentTimeMillis() - startMeasureTime)/1000;
						long hour = sec / 3600;
						long minute = sec / 60;

						String hourStr;
						String minuteStr;
						String secondStr;
						if (hour >= 99) {
							hourStr = "99";
						} else {
							hourStr = hour < 10 ? "0" + hour : hour + "";

						}
						minute = minute % 60;
						minuteStr = minute < 10 ? "0" + minute : "" + minute;
						sec = sec % 60;
						secondStr = sec < 10 ? "0" + sec : "" + sec;
						tvTimer.setText(hourStr + ":" + minuteStr + ":" + secondStr);
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SAMPLING = 500;
		// Static value shared with ECGDrawer, set before any frame is drawn.
		ECGDrawer.CONST1 = DecimalUtil.divide(33.0F, 12288.0F);
		// Unregistered in onDestroy; a disconnect during measuring triggers the same stop path as
		// the stop button.
		registerReceiver(bluetoothDisconnectedReveiver, new IntentFilter(
				BluetoothDevice.ACTION_ACL_DISCONNECTED));
		// Needed to receive the grid-height event that starts binding and recording.
		EventBus.getDefault().register(this);
		measureMode = getIntent().getIntExtra("mode", 3);
		currentOrientation = getResources().getConfiguration().orientation;

		setContentView(R.layout.activity_electrocardio_measuring);

		saveLoadDialog = new BaseLoadingProgressDialog(this, R.style.loading_progressdialog);
		minute = getIntent().getIntExtra("minute", -1);
		mECGDrawer = (ECGDrawer) this.findViewById(R.id.ecgDrawer);
		mECGDrawer.setMode(getIntent().getIntExtra("mode", 3));
		topContainer = (ViewGroup) findViewById(R.id.topContainer);
		ecgStandardView1 = (ECGStandardView) findViewById(R.id.ecgStandardView1);
		ecgStandardView2 = (ECGStandardView) findViewById(R.id.ecgStandardView2);
		ecgStandardView3 = (ECGStandardView) findViewById(R.id.ecgStandardView3);
		ECGBackgroudView = (ECGBackgroudView) findViewById(R.id.ECGBackgroudView);
		tvTimer = (TextView) findViewById(R.id.tvTimer);

		// A limit of 5 shows "00:00:00/00:05:00"; without a limit only the elapsed part is shown.
		if (minute != -1) {
			String mi = String.valueOf(minute);
			if (mi.length() == 1) {
				mi = "0" + mi;
			}
			tvTimer.setText("00:00:00/00:" + mi + ":00");
		} else {
			tvTimer.setText("00:00:00");
		}

		tvHeartRate = (TextView) findViewById(R.id.tvHeartRate);
		tvQRS = (TextView) findViewById(R.id.tvQRS);
		tvPR = (TextView) findViewById(R.id.tvPR);
		tvQT = (TextView) findViewById(R.id.tvQT);
		tvST = (TextView) findViewById(R.id.tvST);
		tvSituation = (TextView) findViewById(R.id.tvSituation);
		ivQiehuan = (ImageView) findViewById(R.id.ivQiehuan);
		ivStop = (ImageView) findViewById(R.id.ivStop);
		vTopSpace = findViewById(R.id.vTopSpace);

		ivQiehuan.setOnClickListener(this);
		ivStop.setOnClickListener(this);

		// Shown when the user chooses to save but no section was analysed; confirming closes the
		// screen without saving.
		cannotSaveDialog = new AlertDialog.Builder(this).setTitle("测量时间太短，没有分析价值，无法保存数据")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
	}

	/**
	 * 绑定服务心电Service
	 */
	private void bindECGService() {
		// Binds without BIND_AUTO_CREATE, so the connection only arrives if the service is already
		// running.
		Intent intent = new Intent(getActivity(), ECGConnectionService.class);
		mECGServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mECGConnectionBinder = (ECGConnectionService.ECGConnectionBinder) service;
				mECGConnectionBinder.getService().setOnMeaureStartOrStopListener(new ECGConnectionService.OnMeaureStartOrStopListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onStop() {
						Logger.e("已停止测量");
					}
				});
				mECGConnectionBinder.getService().setOnRecordECGDataListener(new ECGConnectionService.OnRecordECGDataListener() {
					@Override
					public void onAnylysisData(ECGJNIData data) {
						// Each analysed packet becomes a section numbered 0, 1, 2… by the list
						// size before it is added.
						EcgSectionData sectionData = EcgDataProcessor.createEcgSectionDataFromECGJNIData(data);
						sectionData.setSerialNo(sectionDataList.size());
						sectionDataList.add(sectionData);

						// Zero values are skipped so the last non-zero reading stays on screen.
						if (sectionData.getHeartRate() != 0) {
							tvHeartRate.setText(String.valueOf(sectionData.getHeartRate()));
						}
						if (sectionData.getQrsWidth() != 0) {
							tvQRS.setText(sectionData.getQrsWidth() + "ms");
						}
						if (sectionData.getPrInterval() != 0) {
							tvPR.setText(sectionData.getPrInterval() + "ms");
						}
						if (sectionData.getQtInterval() != 0) {
							tvQT.setText(sectionData.getQtInterval() + "ms");
						}
						if (sectionData.getStHeight() != 0) {
							tvST.setText(sectionData.getStHeight() + "mV");
						}
						tvSituation.setText(EcgDataProcessor.getSituation(sectionData.getInfo()));
					}

					@Override
					public void onReceiveData(byte[] data) {
						// Raw packets go to the analysis thread, which is created before
						// startRecord, so this reference is set when data flows.
						mDataAnylysisThread.handleData(data);
					}
				});
				Logger.e("已绑定心电Service Binder");

				// Recording starts only after both listeners are attached, so no early data is
				// missed.
				startRecordECGData();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Losing the service ends the measurement screen.
				mECGConnectionBinder = null;
				ToastFactory.showToast(getActivity(), "心电服务绑定异常，请重试");
				finish();
			}
		};
		bindService(intent, mECGServiceConnection, Context.BIND_ABOVE_CLIENT);
	}

	/**
	 * 开始记录心电数据
	 */
	private void startRecordECGData() {

		Logger.e("开始记录心电数据");
		// Starts the clock, the analysis thread and device recording together, but only once bound
		// and before any stop.
		if (mECGConnectionBinder != null && !stopMeasure) {
			startMeasureTime = System.currentTimeMillis();
			timer.schedule(task, 1000, 1000);
			if (mDataAnylysisThread == null) {
				mDataAnylysisThread = new DataAnylysisThread();
				mDataAnylysisThread.start();
			}

			mECGConnectionBinder.getService().startRecord();
		}
	}

	/**
	 * The prompt cannot be dismissed; "sure" saves or explains why it cannot, and "cancel" closes
	 * the screen without saving.
	 */
	protected void showSaveDialog() {
		if (isFinishing()) {
			Log.e("O_O", "MeasuringActivity showSaveDialog, finish return");
			return;
		}

		CommonTipDialog commonTipDialog=new CommonTipDialog(this);
		commonTipDialog.setTitle("是否保存本次测量结果？");
		commonTipDialog.setCancelable(false);
		commonTipDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
			@Override
			public void onSure() {
				if(canSave()) {
					saveMeasureRecord();
				}
				else {
					cannotSaveDialog.show();
				}
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
		commonTipDialog.show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onECGOnCaculateHeightFinish(ECGOnCaculateHeightFinish event) {
		onCaculateHeightFinish();
	}

	/**
	 * Views are relaid out with the new grid height; a GRID_HEIGHT of -1 means the screen is too
	 * short, so the user is told and the activity finishes before binding.
	 */
	private void onCaculateHeightFinish() {
		Logger.e("已算出每个格子高度为 " + ECGConst.GRID_HEIGHT);
		if (ecgStandardView1 != null) {
			ecgStandardView1.requestLayout();
		}
		if (ecgStandardView2 != null) {
			ecgStandardView2.requestLayout();
		}
		if (ecgStandardView3 != null) {
			ecgStandardView3.requestLayout();
		}

		if (vTopSpace != null) {
			ViewGroup.LayoutParams layoutParams = vTopSpace.getLayoutParams();
			layoutParams.height = ECGConst.GRID_HEIGHT * 2;
			vTopSpace.setLayoutParams(layoutParams);
		}
		if (ECGConst.GRID_HEIGHT == -1) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				ToastFactory.showToast(getActivity(), "您的设备高度过小，无法为您展示测量结果。");
			} else {
				ToastFactory.showToast(getActivity(), "您的设备高度过小，请切换为竖屏重试。");
			}
			finish();
			return;
		}

		// The first valid height event binds the service; the analysis thread built later reads
		// GRID_HEIGHT, so this order matters.
		if (!isBeginReadData) {
			isBeginReadData = true;
			bindECGService();
		}

		if (measureMode == 1 || measureMode == 2) {
			ivQiehuan.setVisibility(View.VISIBLE);
			if (mECGDrawer.getMode() == 1) {
				ecgStandardView1.setMarkText("|");
				ecgStandardView2.setMarkText("||");
				ecgStandardView3.setMarkText("|||");
			} else {
				ecgStandardView1.setMarkText("aVR");
				ecgStandardView2.setMarkText("aVL");
				ecgStandardView3.setMarkText("aVF");
			}
		} else {
			ivQiehuan.setVisibility(View.GONE);
			// Two traces, each ten grids tall and starting at grid 6, labelled MV1 and MV2.
			if (measureMode == 0) {

				ecgStandardView1.setMarkText(" ");
				ecgStandardView1.setVisibility(View.GONE);
				ecgStandardView2.setTotalHeightGridNum(10);
				ecgStandardView2.setBeginGridNum(6);
				ecgStandardView3.setBeginGridNum(6);
				ecgStandardView3.setTotalHeightGridNum(10);

				ecgStandardView2.setMarkText("MV1");
				ecgStandardView3.setMarkText("MV2");
			} else {

				ecgStandardView1.setMarkText(" ");
				ecgStandardView1.setVisibility(View.GONE);

				ecgStandardView2.setMarkText(" ");
				ecgStandardView3.setMarkText(" ");
				ecgStandardView3.setVisibility(View.GONE);
			}
		}

		// In mode 3 the top spacer grows to 8 grids in portrait or 4 in landscape, overriding the
		// 2 grids set above.
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (measureMode == 3) {
				if (vTopSpace != null) {
					ViewGroup.LayoutParams layoutParams = vTopSpace.getLayoutParams();
					layoutParams.height = ECGConst.GRID_HEIGHT * 8;
					vTopSpace.setLayoutParams(layoutParams);
				}
			}
		} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (measureMode == 3) {
				if (vTopSpace != null) {
					ViewGroup.LayoutParams layoutParams = vTopSpace.getLayoutParams();
					layoutParams.height = ECGConst.GRID_HEIGHT * 4;
					vTopSpace.setLayoutParams(layoutParams);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Logger.e("mars", "currentOrientation " + currentOrientation + "  this.getResources().getConfiguration().orientation " + getResources().getConfiguration().orientation);

		// Does nothing unless the orientation really changed.
		if (currentOrientation == getResources().getConfiguration().orientation) {
			return;
		}
		currentOrientation = getResources().getConfiguration().orientation;

		// The top panel is reinflated for the new orientation; the current readings are copied
		// into the new text views before they replace the old ones.
		View view = getLayoutInflater().inflate(R.layout.activity_electrocardio_measuring_top, null);
		String originHeartRate = (String) tvHeartRate.getText();
		String originQRS = (String) tvQRS.getText();
		String originPR = (String) tvPR.getText();
		String originQT = (String) tvQT.getText();
		String originST = (String) tvST.getText();
		tvHeartRate = (TextView) view.findViewById(R.id.tvHeartRate);
		tvQRS = (TextView) view.findViewById(R.id.tvQRS);
		tvPR = (TextView) view.findViewById(R.id.tvPR);
		tvQT = (TextView) view.findViewById(R.id.tvQT);
		tvST = (TextView) view.findViewById(R.id.tvST);
		tvHeartRate.setText(originHeartRate);
		tvQRS.setText(originQRS);
		tvPR.setText(originPR);
		tvQT.setText(originQT);
		tvST.setText(originST);

		// Background grid count per orientation: landscape uses 14 in mode 3 and 22 in mode 0,
		// portrait 20 in mode 3 and 22 in mode 0; other modes keep their count.
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			topContainer.removeAllViews();
			topContainer.addView(view);
			if (measureMode == 3) {
				ECGBackgroudView.setGridNum(14);
			} else if (measureMode == 0) {
				ECGBackgroudView.setGridNum(22);
			}
		} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			topContainer.removeAllViews();
			topContainer.addView(view);
			if (measureMode == 0) {
				ECGBackgroudView.setGridNum(22);
			} else if (measureMode == 3) {
				ECGBackgroudView.setGridNum(20);
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Tells the drawer whether the screen is visible; onStop sets it back to background.
		mECGDrawer.setIsInBackground(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.e("onStop");
		mECGDrawer.setIsInBackground(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.e("onPause");
	}

	// 测量中屏蔽返回键
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivStop:
				// A manual stop records the measured time, not the full timed length.
				finishJob=false;
				onClickStopButton();
				break;
			case R.id.ivQiehuan:
				changeStandardView();
				break;
		}
	}

	// 点击停止按钮
	private void onClickStopButton() {
		// The first call stops the device, stores the elapsed time, cancels the timer and asks
		// about saving; later calls only ask again.
		if (!stopMeasure) {
			showProgressDialog("正在中断连接...", true);
			stopMeasure = true;
			stopMeasure();
			// Started at 1000 and stopped at 61000 gives 60000 ms.
			endMeasureTime = System.currentTimeMillis() - startMeasureTime;
			timer.cancel();
			hideProgressDialog();
			showSaveDialog();
		} else {
			showSaveDialog();
		}
	}

	// 切换标准曲线样式
	private void changeStandardView() {
		// The drawer flips its lead mode and the labels follow: mode 1 shows bar marks, otherwise
		// aVR, aVL and aVF.
		mECGDrawer.changeMode();
		if (mECGDrawer.getMode() == 1) {
			ecgStandardView1.setMarkText("|");
			ecgStandardView2.setMarkText("||");
			ecgStandardView3.setMarkText("|||");
		} else {
			ecgStandardView1.setMarkText("aVR");
			ecgStandardView2.setMarkText("aVL");
			ecgStandardView3.setMarkText("aVF");
		}
		ecgStandardView1.invalidate();
		ecgStandardView2.invalidate();
		ecgStandardView3.invalidate();
	}

	/**
	 * Does nothing if the service was never bound.
	 */
	private void stopMeasure() {
		if (mECGConnectionBinder != null) {
			mECGConnectionBinder.getService().stopMeasure();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bluetoothDisconnectedReveiver);
		if (loginSuccessReceiver != null) {
			unregisterReceiver(loginSuccessReceiver);
			loginSuccessReceiver = null;
		}
		EventBus.getDefault().unregister(this);
		// The clock stops first, then the analysis looper is quit from inside its own thread by
		// posting the quit onto its handler.
		task.cancel();
		timer.cancel();

		if (mDataAnylysisThread != null) {
			mDataAnylysisThread.mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (Looper.myLooper() != null) {
						Looper.myLooper().quit();
						Logger.e("数据处理线程已退出Lopper");
					}
				}
			});
		}
		if (mECGDrawer != null) {
			mECGDrawer.destroy();
		}
		// Listeners are cleared before the service is stopped so it no longer calls back into this
		// activity.
		if (mECGConnectionBinder != null) {
			mECGConnectionBinder.getService().setOnMeaureStartOrStopListener(null);
			mECGConnectionBinder.getService().setOnRecordECGDataListener(null);
			stopService();
		}
		if (mECGServiceConnection != null) {
			unBindECGService();
		}
		if (ecgDataRequester != null) {
			ecgDataRequester.cancelAllRequest();
		}
	}

	private void stopService() {
		Intent intent = new Intent(getActivity(), ECGConnectionService.class);
		stopService(intent);
	}

	private void unBindECGService() {
		unbindService(mECGServiceConnection);
	}

	/**
	 * A looper thread, so every buffer and filter below is used only from this thread, in the
	 * order handleData posts work.
	 */
	class DataAnylysisThread extends Thread {
		private Handler mHandler;
		/**
		 * 当前帧内的写入位置
		 */
		int curIndex = 0;
		/**
		 * 一帧的数据长度
		 */
		int oneFrameWaveDataLength = 64;
		/**
		 * 原始数据缓冲，两路数据交错存放
		 */
		short[] shortDataArray = new short[128];
		/**
		 * 数据通道1
		 */
		short[] mChannel1 = new short[shortDataArray.length / 2];
		/**
		 * 数据通道2
		 */
		short[] mChannel2 = new short[shortDataArray.length / 2];
		/**
		 * 数据通道3
		 */
		short[] mChannel3 = new short[shortDataArray.length / 2];

		/**
		 * 几个点里面取一个
		 */
		int groupSize;

		/**
		 * One frame per channel; row 0 is filled from mChannel1, which nothing writes, so that row
		 * stays zero.
		 */
		short[][] waveData = new short[3][oneFrameWaveDataLength];

		/**
		 * With GRID_HEIGHT = 20, one big box is 100 px and groupSize = 500 / 100 = 5 samples per
		 * drawn point. GRID_HEIGHT must already be known, which holds because the thread is built
		 * after the height event.
		 */
		public DataAnylysisThread() {
			baselineFilter1 = new BaselineFilter(oneFrameWaveDataLength);
			baselineFilter2 = new BaselineFilter(oneFrameWaveDataLength);
			f50HzFilter1 = new Frequency50HzFilter(oneFrameWaveDataLength);
			f50HzFilter2 = new Frequency50HzFilter(oneFrameWaveDataLength);
			// 按采样率与一大格的像素数算出每组取数的点数
			int onBoxPx = (int) DecimalUtil.multiply(5.0F, ECGConst.GRID_HEIGHT);
			groupSize = DecimalUtil.divide(SAMPLING, onBoxPx);
			Logger.e("满足整除的一帧波形长度 : " + oneFrameWaveDataLength);
		}

		/**
		 * Work is posted to this thread; if its handler is not yet created the packet is dropped,
		 * and null or empty packets are ignored.
		 */
		public void handleData(final byte[] data) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (data == null || data.length == 0) {
							return;
						}
						byte[] realData = data;
						DataConvertUtil.bytesToShorts(realData,
								shortDataArray);
						// 128 interleaved values give 64 samples per channel.
						int realLength = shortDataArray.length / 2;
						for (int i = 0; i < realLength; i++) {
							// 奇数位放入通道2，偶数位放入通道3
							mChannel2[i] = shortDataArray[2 * i + 1];
							mChannel3[i] = shortDataArray[2 * i];
						}

						// Samples fill slots 0 to 62; the one that lands in slot 63 completes the
						// frame, which is then processed and the index reset.
						for (int k = 0; k < realLength; k++) {
							if (curIndex == oneFrameWaveDataLength - 1) {
								// 一帧填满，滤波、抽点后绘制
								waveData[0][curIndex] = mChannel1[k];
								waveData[1][curIndex] = mChannel2[k];
								waveData[2][curIndex] = mChannel3[k];
								curIndex = 0;

								short[][] tempGroupData = new short[3][];
								tempGroupData[0] = getDividedData(waveData[0],
										groupSize);
								// Channels 2 and 3 go through the 50 Hz filter, then the baseline
								// filter, then thinning; channel 1 is only thinned.
								tempGroupData[1] = getDividedData(
										baselineFilter1.filter(
												f50HzFilter1.filter(waveData[1])),
										groupSize);

								tempGroupData[2] = getDividedData(
										baselineFilter2.filter(
												f50HzFilter2.filter(waveData[2])),
										groupSize);
								drawData(tempGroupData);
							} else {
								waveData[0][curIndex] = mChannel1[k];
								waveData[1][curIndex] = mChannel2[k];
								waveData[2][curIndex] = mChannel3[k];
								// 帧索引累加
								curIndex++;
							}
						}
					}

					private void drawData(short[][] tempGroupData) {
						mECGDrawer.draw(tempGroupData);
					}
				});
			}
		}

		/**
		 * 从原始数据中几个点里面取一个,这里只取最大值作为代表
		 */
		public short[] getDividedData(short[] oriFrameWaveData, int divide) {
			// The result length is the ceiling of length / divide: 64 samples with divide 5 give
			// 13 points, the last covering indexes 60 to 63.
			int returnLength = 0;
			if (oriFrameWaveData.length % divide == 0) {
				returnLength = oriFrameWaveData.length / divide;
			} else {
				returnLength = (oriFrameWaveData.length / divide) + 1;
			}
			short[] returnData = new short[returnLength];
			int i = 0;
			while (i < returnData.length) {
				int startIndex = i * divide;
				int endIndex = (i + 1) * divide;
				if (endIndex > oriFrameWaveData.length) {
					endIndex = oriFrameWaveData.length;
				}
				// Each group keeps its largest sample, starting from the group's first value.
				short tempMaxNum = oriFrameWaveData[startIndex];
				while (startIndex < endIndex) {
					if (tempMaxNum < oriFrameWaveData[startIndex]) {
						tempMaxNum = oriFrameWaveData[startIndex];

					}
					startIndex++;
				}
				returnData[i] = tempMaxNum;
				i++;
			}
			return returnData;
		}

		/**
		 * Creates the handler on this thread's looper and blocks in loop() until onDestroy posts
		 * quit.
		 */
		@Override
		public void run() {
			Looper.prepare();
			mHandler = new Handler();
			Looper.loop();
		}
	}

	/**
	 * Created by the analysis thread's constructor, one 50 Hz and one baseline filter for each of
	 * channels 2 and 3.
	 */
	WaveFilter f50HzFilter1;
	WaveFilter baselineFilter1;
	WaveFilter f50HzFilter2;
	WaveFilter baselineFilter2;

	private class BluetoothDisconnectedReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reacts to any device's ACL disconnect, since the device is not checked.
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				Toast.makeText(context, "设备连接已断开", Toast.LENGTH_LONG).show();
				onClickStopButton();
			}
		}
	}

	private BroadcastReceiver bluetoothDisconnectedReveiver = new BluetoothDisconnectedReveiver();

	private boolean canSave() {
		return !sectionDataList.isEmpty();
	}

	/**
	 * In guide mode the user must log in first: a login receiver is registered once and the save
	 * runs when the login broadcast arrives.
	 */
	private void saveMeasureRecord() {
		if(AppConfig.isGuideMode()){
			if (loginSuccessReceiver == null) {
				loginSuccessReceiver = new LoginReceiver();
				registerReceiver(loginSuccessReceiver, new IntentFilter("action_login_success"));
			}
			startActivity(new Intent(this,VerifyCodeLoginActivity.class));
		}else {
			doSave(getEcgMeasureRecord());
		}
	}

	private EcgMeasureRecord getEcgMeasureRecord() {
		// A completed 5-minute timed run records 300 s; otherwise the measured time is cut to
		// whole seconds, so 61500 ms becomes 61 s and then 61000 ms.
		long duration = (minute == -1 || !finishJob) ? endMeasureTime / 1000 : minute * 60;
		// Reads cached data from the bound service, so this must run while the binder is set.
		EcgMeasureRecord ecgMeasureRecord = EcgDataProcessor.createEcgMeasureRecord(
				sectionDataList,
				mECGConnectionBinder.getService().getCachedData(),
				mUserManager.getCurrentUser(), duration * 1000, measureMode, "");
		return ecgMeasureRecord;
	}

	/**
	 * Either outcome closes the progress dialog and finishes the screen; only success starts the
	 * sync service.
	 */
	private void doSave(EcgMeasureRecord EcgMeasureRecord){
		saveLoadDialog.show();
		ecgDataRequester.SaveMeasureRecord(this, EcgMeasureRecord, new OnSaveMeasureRecordListener() {
			@Override
			public void onSaveMeasureRecordSuccess(String message) {
				saveLoadDialog.cancel();
				ToastFactory.showToast(getActivity(), message);
				syncToNetwork();
				finish();
			}
			@Override
			public void onSaveMeasureRecordFail(Exception e) {
				saveLoadDialog.cancel();
				Toast.makeText(MeasuringActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_login_success".equals(intent.getAction())) {
				doSave(getEcgMeasureRecord());
			}
		}
	}

	/**
	 * Asks for a daily ECG-measurement cashback with the user's token and shows the amount on
	 * success.
	 */
	private void rqReturnMoney(){
		returnMoneyRequester.addReturnMoney(mUserManager.getToken(getActivity()), ReturnMoneyRequester.TYPE_DAY_ECG_MEASURE, new OnGetReturnMoneyListener() {
			@Override
			public void onGetReturnMoneySuccess(int money) {
				ToastFactory.showToast(getActivity(),"恭喜您获得"+money+"元返现");
			}
		});
	}

	private void syncToNetwork() {

		// Syncing starts only with a network connection and outside guide mode.
		if (NetworkUtil.hasNetwork(this)&&!AppConfig.isGuideMode()) {
			// 开启同步服务
			Log.e("EcgSync", "启动同步服务-心电");
			Intent intent = new Intent(this, EcgSynchronizeService.class);
			intent.setAction("com.hk1949.gdp.device.electrocardio.ui.service.ACTION_ECG_SYNC");
			startService(intent);
		}
	}
}

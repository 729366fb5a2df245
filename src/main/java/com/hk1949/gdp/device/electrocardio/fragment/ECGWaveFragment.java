/*
 * Plays back a stored ECG recording as a moving waveform with live measurement readouts. The
 * record arrives in the fragment arguments, and initViews lays out the lead panels for its measure
 * mode. playOrPause starts a background thread that feeds the raw bytes to ECGDataHelper in
 * 256-byte packets for drawing, and every 40000 bytes to the EcgJniNew analyser for heart rate,
 * QRS, PR, QT and ST values. The UI and that thread share the pause, isStart, reset and destroy
 * flags: buttons, onPause and onBackPressed set them, the thread polls them between packets, and
 * handletReset clears them once the loop ends. Grid sizing arrives later through an EventBus
 * event, which resizes the lead panels and the top spacer.
 */
package com.hk1949.gdp.device.electrocardio.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.anycare.device.electrocardio.jni.EcgJniNew;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.electrocardio.ECGDataHelper;
import com.hk1949.gdp.device.electrocardio.MeasuringActivity;
import com.hk1949.gdp.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.gdp.device.electrocardio.widget.ECGConst;
import com.hk1949.gdp.device.electrocardio.widget.ECGDrawer;
import com.hk1949.gdp.device.electrocardio.widget.ECGStandardView;
import com.hk1949.gdp.event.ECGOnCaculateHeightFinish;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.DecimalUtil;
import com.hk1949.gdp.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ECGWaveFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Recording being replayed, read from the "data" argument in onCreate; the arguments must hold
     * an EcgMeasureRecord there or onCreate fails at getMeasureMode.
     */
    EcgMeasureRecord mData;

    ImageView ivQiehuan, ivPlay, ivStop;
    ECGDrawer mECGDrawer;

    View vTopSpace;

    TextView tvTimer, tvHeartRate, tvQRS, tvPR, tvQT, tvST, tvSituation;

    Thread readThread;
    ECGStandardView ecgStandardView1, ecgStandardView2, ecgStandardView3;
    EcgJniNew mECGJNI;
    View ECGBackgroudView;

    /**
     * The default of 3 is replaced by the record's mode in onCreate; the mode picks which lead
     * panels and labels initViews sets up and the spacer height after grid sizing.
     */
    int measureMode = 3;//测量模式

    /**
     * Shared between the UI thread and the reading thread. pause starts true and is cleared by the
     * first play; isStart marks a running playback; reset asks the thread to stop early and the
     * drawer to clear; destroy stops the thread and any pending draws after the screen goes away.
     */
    AtomicBoolean pause = new AtomicBoolean(true);
    volatile boolean isStart = false;
    volatile boolean destroy = false;
    volatile boolean reset = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the grid-height event can arrive at any time
        // after this.
        EventBus.getDefault().register(this);
        mData = (EcgMeasureRecord) getArguments().getSerializable("data");
        measureMode = mData.getMeasureMode();
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_ecg_wave);

        mECGDrawer = (ECGDrawer) findViewById(R.id.ecgDrawer);
        mECGDrawer.setMode(measureMode);
        mECGDrawer.setTopGridNum(4);
        ecgStandardView1 = (ECGStandardView) findViewById(R.id.ecgStandardView1);
        ecgStandardView2 = (ECGStandardView) findViewById(R.id.ecgStandardView2);
        ecgStandardView3 = (ECGStandardView) findViewById(R.id.ecgStandardView3);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        tvHeartRate = (TextView) findViewById(R.id.tvHeartRate);
        tvQRS = (TextView) findViewById(R.id.tvQRS);
        tvPR = (TextView) findViewById(R.id.tvPR);
        tvQT = (TextView) findViewById(R.id.tvQT);
        tvST = (TextView) findViewById(R.id.tvST);
        tvSituation = (TextView) findViewById(R.id.tvSituations);
        // Shows 00:00:00 against the total length in seconds before any playback.
        updateTime(0, mData.getMeasureDuration() / 1000);
        ivQiehuan = (ImageView) findViewById(R.id.ivQiehuan);
        ivStop = (ImageView) findViewById(R.id.ivStop);
        ivPlay = (ImageView) findViewById(R.id.ivPlayOrPause);
        vTopSpace = findViewById(R.id.vTopSpace);
        ivQiehuan.setOnClickListener(this);
        ivStop.setOnClickListener(this);
        ivPlay.setOnClickListener(this);

        ECGBackgroudView = findViewById(R.id.ECGBackgroudView);

        // Modes 1 and 2 show all three panels labelled I, II, III, with the lead switch button.
        // Mode 0 hides the first panel and gives the other two a 10-grid height starting at grid
        // 6, labelled MV1 and MV2. Any other mode keeps only the middle panel visible and
        // unlabelled.
        if (measureMode == 1 || measureMode == 2) {
            ivQiehuan.setVisibility(View.VISIBLE);
            ivQiehuan.setOnClickListener(this);
            ecgStandardView1.setMarkText("|");
            ecgStandardView2.setMarkText("||");
            ecgStandardView3.setMarkText("|||");
        } else {
            ivQiehuan.setVisibility(View.GONE);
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
                ecgStandardView1.setVisibility(View.INVISIBLE);
                ecgStandardView2.setMarkText(" ");
                ecgStandardView3.setMarkText(" ");
                ecgStandardView3.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Formats elapsed and total seconds as hh:mm:ss/hh:mm:ss; hours of 99 or more stay at "99".
     * For example, a total of 3725 gives 1 hour, (3725/60)%60 = 2 minutes and 3725%60 = 5 seconds,
     * so "01:02:05".
     */
    private void updateTime(long second, long total) {
        String hour = "99", totalHour = "99";
        long hh = total / 3600;
        if (hh < 99) {
            totalHour = hh < 10 ? "0" + hh : hh + "";
        }
        long mm = (total / 60) % 60;
        String totalMinute = mm < 10 ? "0" + mm : "" + mm;
        long ss = total % 60;
        String totalSecond = ss < 10 ? "0" + ss : "" + ss;
        hh = second / 3600;
        if (hh < 99) {
            hour = hh < 10 ? "0" + hh : hh + "";
        }
        mm = (second / 60) % 60;
        String minute = mm < 10 ? "0" + mm : "" + mm;
        ss = second % 60;
        String sencond = ss < 10 ? "0" + ss : "" + ss;
        tvTimer.setText(hour + ":" + minute + ":" + sencond + "/" + totalHour + ":" + totalMinute + ":" + totalSecond);
    }

    /**
     * Sets destroy so the reading thread leaves its loop and posted draws return early, then
     * releases the drawer.
     */
    public void onBackPressed() {
        destroy = true;
        if (mECGDrawer != null)
            mECGDrawer.destroy();
    }

    public void setDrawerVisible(int visible) {
        if (mECGDrawer != null)
            mECGDrawer.setVisible(visible);
    }

    /**
     * The first press builds a new analyser and reading thread, clears the drawer and unpauses.
     * Later presses only toggle pause, which the thread polls, and swap the icon between
     * btn_zanting while playing and btn_bofang while paused.
     */
    public void playOrPause() {
        Logger.e("playOrPause");
        if (!isStart) {
            isStart = true;
            ivPlay.setImageResource(R.drawable.btn_zanting);
            startReadBytes();
            mECGDrawer.reset();
            pause.set(false);
        } else {
            if (pause.get()) {
                pause.set(false);
                ivPlay.setImageResource(R.drawable.btn_zanting);
            } else {
                ivPlay.setImageResource(R.drawable.btn_bofang);
                pause.set(true);
            }
        }
    }

    /**
     * 播放或者暂停，如果已经开始播放的话
     */
    public void playOrPauseAfterStart() {
        if (isStart) {
            playOrPause();
        }
    }

    /**
     * Pauses only if playback is running and not already paused; since playOrPause toggles,
     * calling it in any other state would start or resume play.
     */
    public void PauseAfterStart() {
        if (isStart && !pause.get()) {
            playOrPause();
        }
    }

    /**
     * While playing, this only sets reset, once, so the reading thread stops and handletReset
     * clears the drawer on its way out. When idle, it clears the drawer at once. Both paths put
     * the timer back to zero.
     */
    public void resetECGData() {
        if (isStart && !reset) {
            reset = true;
            updateTime(0, mData.getMeasureDuration() / 1000);
        } else if (!isStart) {//在没有测量时重置
            reset = false;
            mECGDrawer.reset();
            updateTime(0, mData.getMeasureDuration() / 1000);
        }
    }

    private void startReadBytes() {
        mECGJNI = new EcgJniNew();
        // A fresh analyser is made for each playback and started with the sampling rate;
        // handletReset stops and drops it when the loop ends.
        mECGJNI.start(MeasuringActivity.SAMPLING);
        readThread = new Thread() {
            @Override
            public void run() {
                ECGDataHelper mECGDataHelper = new ECGDataHelper(128);
                byte[] ecg_data = mData.getRawData();
                /**
                 * 拆分成256一份的byte包
                 */
                Logger.e("共要发送" + ecg_data.length / 256 + "条数据");
                // Only whole 256-byte packets are played: 100000 raw bytes give 390 packets, and
                // the last 160 bytes are not sent.
                for (int i = 0; i < ecg_data.length / 256; i++) {
                    // rate is the share of packets sent once this one is done, from i + 1 over the
                    // packet count. For 390 packets, the 195th (i = 194) gives 0.5, which drives
                    // the timer.
                    final float rate = DecimalUtil.divide(i + 1, ecg_data.length / 256.0f);
                    Logger.e("i = " + i + " rate " + rate);
                    byte[] EcgByteArray = new byte[256];
                    for (int count = 0; count < EcgByteArray.length; count++) {
                        int index = i * 256 + count;
                        EcgByteArray[count] = ecg_data[index];
                        // 每累计40000字节分析一次
                        if ((index + 1) % 40000 == 0) {
                            int indexFrom = (index + 1) - 40000;
                            byte[] btyeArr = new byte[40000];
                            for (int k = 0; k < btyeArr.length; k++) {
                                btyeArr[k] = ecg_data[indexFrom + k];
                            }
                            ECGJNIData mData = mECGJNI.analyse(btyeArr);
                            // Readouts change only when the analyser returns a result, and view
                            // updates are posted through mHandler rather than set from this
                            // thread. Values of 0 leave the previous reading on screen, while the
                            // situation text is always replaced.
                            if (mData != null && mData.getRes() != null) {
                                final EcgSectionData sectionData = EcgDataProcessor.createEcgSectionDataFromECGJNIData(mData);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sectionData.getHeartRate() != 0)
                                            tvHeartRate.setText(String.valueOf(sectionData.getHeartRate()));
                                        if (sectionData.getQrsWidth() != 0)
                                            tvQRS.setText(sectionData.getQrsWidth() + "ms");
                                        if (sectionData.getPrInterval() != 0)
                                            tvPR.setText(sectionData.getPrInterval() + "ms");
                                        if (sectionData.getQtInterval() != 0)
                                            tvQT.setText(sectionData.getQtInterval() + "ms");
                                        if (sectionData.getStHeight() != 0)
                                            tvST.setText(sectionData.getStHeight() + "mV");
                                        tvSituation.setText(EcgDataProcessor.getSituation(sectionData.getInfo()));
                                    }
                                });
                            }
                        }
                    }
                    // Checked after the packet is copied; breaking here skips drawing it and goes
                    // straight to handletReset.
                    if (reset)
                        break;
                    // The packet is converted here on the reading thread; only the finished arrays
                    // are handed to the drawer through mHandler.
                    final short dt[][] = mECGDataHelper.getDrawData(EcgByteArray);
                    if (destroy) {
                        Logger.e("界面已销毁，退出循环1");
                        break;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The timer shows rate times the total length in seconds: rate 0.5 of
                            // a 60000 ms record shows 30 of 60 seconds. Here mData is the record
                            // field, because the analysis result variable only lives inside the
                            // block above.
                            updateTime((long) DecimalUtil.multiply(rate, mData.getMeasureDuration() / 1000), mData.getMeasureDuration() / 1000);
                            // destroy is checked again because this runnable may run after
                            // onBackPressed released the drawer.
                            if (destroy) {
                                Logger.e("界面已销毁3");
                                return;
                            }
                            if (mECGDrawer != null)
                                mECGDrawer.draw(dt);
                        }
                    });
                    //玩波形改变visibilty
                    if (pause.get()) {
                        mECGDrawer.setVisibilityOnChildThread();
                    }
                    // While paused, the thread polls every 100 ms. Reset or destroy end the wait,
                    // and the next pass of the outer loop then breaks before drawing.
                    while (pause.get()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (reset)
                            break;
                        if (destroy) {
                            Logger.e("界面已销毁，退出循环2");
                            break;
                        }
                    }
                    if (!pause.get())
                        mECGDrawer.setVisibilityOnChildThread();
                    // Pacing between packets is 95 ms at a SAMPLING of 500 and 44 ms otherwise,
                    // which sets the playback speed.
                    try {
                        if (MeasuringActivity.SAMPLING == 500) {
                            Thread.sleep(95);
                        } else {
                            Thread.sleep(44);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether the loop finished, was reset or was destroyed.
                handletReset();
                Logger.e("绘制完成");
            }
        };
        readThread.start();
    }

    /**
     * 播放结束后重置播放状态
     */
    protected void handletReset() {
        // Cleanup is posted through mHandler along with the UI changes, and the isStart check
        // makes it do nothing if playback already ended. It clears every flag so the next press of
        // play starts a new thread, and clears the drawer only when the stop came from a reset.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isStart) {
                    mECGJNI.stop();
                    mECGJNI = null;
                    readThread = null;
                    isStart = false;
                    pause.set(false);
                    destroy = false;
                    if (reset)
                        mECGDrawer.reset();
                    ivPlay.setImageResource(R.drawable.btn_bofang);
                    reset = false;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An analyser may still be held if the fragment goes away mid-playback.
        if (mECGJNI != null)
            mECGJNI.stop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onECGOnCaculateHeightFinish(
            ECGOnCaculateHeightFinish ecgOnCaculateHeightFinish) {
        onCaculateHeightFinish();
    }

    /**
     * Runs once the grid height is known. The panels are relaid to the new grid, and the top
     * spacer gets 4 grids of height, or 2 in mode 3. A GRID_HEIGHT of -1 means the screen is too
     * short, so a toast is shown (asking to turn to portrait when in landscape) and the activity
     * is closed.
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
            ViewGroup.LayoutParams lp = vTopSpace.getLayoutParams();
            lp.height = ECGConst.GRID_HEIGHT * 4;
            vTopSpace.setLayoutParams(lp);
        }
        if (measureMode == 3) {
            if (vTopSpace != null) {
                ViewGroup.LayoutParams lp = vTopSpace.getLayoutParams();
                lp.height = ECGConst.GRID_HEIGHT * 2;
                vTopSpace.setLayoutParams(lp);
            }
        }
        if (ECGConst.GRID_HEIGHT == -1) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                ToastFactory.showToast(getActivity(), "您的设备高度过小，无法为您展示测量结果。");
            else {
                ToastFactory.showToast(getActivity(), "您的设备高度过小，请切换为竖屏重试。");
            }
            getActivity().finish();
        }
    }

    public void onPause() {
        super.onPause();
        Logger.e("ECGWaveFragment onPause");
        // Leaving the screen stops a running playback or clears the idle waveform.
        resetECGData();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the drawer while the fragment is hidden and restores it when shown again.
        if (hidden) {
            mECGDrawer.setVisibility(View.GONE);
        } else {
            mECGDrawer.setVisibility(View.VISIBLE);
        }
    }

    public void onResume() {
        super.onResume();
        Logger.e("ECGWaveFragment onResume");
    }

    public void onStop() {
        super.onStop();
        Logger.e("ECGWaveFragment onStop");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPlayOrPause:
                playOrPause();
                break;
            case R.id.ivQiehuan:
                changeStandardView();
                break;
            case R.id.ivStop:
                resetECGData();
                break;

            default:
                break;
        }
    }

    /**
     * changeMode toggles the drawer's mode; mode 1 labels the panels I, II, III and the other mode
     * labels them aVR, aVL, aVF. Each panel is invalidated so the new label is redrawn.
     */
    private void changeStandardView() {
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

    @Override
    public void initRQs() {

    }

}

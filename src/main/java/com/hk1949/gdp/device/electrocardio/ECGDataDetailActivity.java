/*
 * Shows one ECG measurement record in five tabs (report, wave, scatter, heart rate, ST), each a
 * fragment swapped into the single mainframe container. onCreate takes the record from the intent
 * and sets the static sampling rate and drawing scale from it. It then asks the server for the
 * full detail; on success the report tab is selected by simulating a click on its menu. When the
 * reply says the data is incomplete, the record is downloaded once through an EcgLocalInflater and
 * the detail is requested again. onDestroy puts the static values back to their defaults, so other
 * screens reading them see this record's values only while this screen lives.
 */
package com.hk1949.gdp.device.electrocardio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.electrocardio.business.process.EcgLocalInflater;
import com.hk1949.gdp.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.gdp.device.electrocardio.business.response.OnGetEcgMeasureRecordDetailListener;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.fragment.ECGWaveFragment;
import com.hk1949.gdp.device.electrocardio.fragment.HeartRateFragment;
import com.hk1949.gdp.device.electrocardio.fragment.ReportFragment;
import com.hk1949.gdp.device.electrocardio.fragment.STHeightFragment;
import com.hk1949.gdp.device.electrocardio.fragment.ScatterDiagramFragment;
import com.hk1949.gdp.device.electrocardio.widget.ECGDrawer;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.DecimalUtil;

import java.util.ArrayList;

public class ECGDataDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which the caller must put a serializable EcgMeasureRecord; without it
     * the screen closes at once.
     */
    public static final String KEY_ECGDATA = "KEY_ECGDATA";

    ViewGroup layReport;
    ViewGroup layWave;
    ViewGroup layScatterDiagram;
    ViewGroup layHeartRate;
    ViewGroup layST;
    ECGWaveFragment mECGWaveFragment;
    ArrayList<ViewGroup> mMenus = new ArrayList<>();
    ReportFragment mReportFragment;
    ScatterDiagramFragment mScatterDiagramFragment;
    HeartRateFragment mHeartRateFragment;
    STHeightFragment mSTHeightFragment;
    long id;
    FragmentManager fragmentManager;

    EcgMeasureRecord measureRecord;
    protected DataParser mDataParser = DataParserFactory.getDataParser();
    private EcgDataRequester ecgDataRequester = new EcgDataRequester();

    /**
     * Default back handling runs first; a visible wave fragment is then told about the back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mECGWaveFragment != null && mECGWaveFragment.isVisible()) {
            mECGWaveFragment.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ecg_data_detail);

        fragmentManager = getSupportFragmentManager();

        measureRecord = (EcgMeasureRecord) getIntent().getSerializableExtra(KEY_ECGDATA);
        if (measureRecord == null) {
            ToastFactory.showToast(getActivity(), "传递的参数为空!");
            finish();
            return;
        }
        // A record sampling rate of 0 falls back to 1000. The value is static and ECGDataHelper
        // reads it to size its downsampling segments.
        MeasuringActivity.SAMPLING = measureRecord.getFs() == 0 ? 1000 : measureRecord.getFs();
        // A null or zero gain leaves the drawer's scale untouched, avoiding a division by zero;
        // otherwise CONST1 becomes the reciprocal of the gain.
        if (measureRecord.getGd() != null && measureRecord.getGd() != 0) {
            ECGDrawer.CONST1 = (float) (1 / measureRecord.getGd());
        }

        // Views must exist before the request, because its success callback clicks layReport.
        initViews();
        initFragments(savedInstanceState);

        initRequest();
        rqEcgDetail();
    }

    private void initRequest() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the values onCreate overrode, since both are static and shared with other
        // screens.
        MeasuringActivity.SAMPLING = 500;
        ECGDrawer.CONST1 = DecimalUtil.divide(33f, 12288f);

        ecgDataRequester.cancelAllRequest();
        // A download still running goes on to store the record but no longer calls back this
        // screen.
        if (ecgLocalInflater != null) {
            ecgLocalInflater.setInflateListener(null);
        }
    }

    /**
     * Requests the full record by its ECG id, from onCreate and again after each successful
     * download. The progress dialog cannot be cancelled by the user.
     */
    private void rqEcgDetail() {
        showProgressDialog("加载中...\n请耐心等待", false);
        ecgDataRequester.queryMeasureRecordDetail(this, measureRecord.getEcgId(), new OnGetEcgMeasureRecordDetailListener() {
            @Override
            public void onGetEcgMeasureRecordDetailSuccess(EcgMeasureRecord ecgMeasureRecord) {
                hideProgressDialog();
                // The detailed record replaces the one from the intent, so the bundle built on the
                // next tab selection carries it.
                measureRecord = ecgMeasureRecord;
                // A click, rather than a direct setTabSelection call, also recolours the menu.
                // setTabSelection ignores a repeat of the current index, so the new record reaches
                // a fragment only when another tab was showing.
                layReport.performClick();
            }

            @Override
            public void onNoRecordOfThisId(Exception exception) {
                hideProgressDialog();
                Toast.makeText(ECGDataDetailActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onIncompleteData(Exception exception) {
                hideProgressDialog();
                // A finished inflater means the download was already tried. Incomplete data then
                // shows an invalid-data toast instead of downloading again, which stops an endless
                // request/download cycle.
                if (ecgLocalInflater != null && ecgLocalInflater.finished()) {
                    Toast.makeText(ECGDataDetailActivity.this, "无效数据", Toast.LENGTH_SHORT).show();

                } else {
                    downloadFromNetwork();
                }
            }
        });
    }

    /**
     * Created on the first download and kept afterwards, so its finished state tells later replies
     * whether a download has already been tried.
     */
    private EcgLocalInflater ecgLocalInflater;

    private void downloadFromNetwork() {
        if (ecgLocalInflater == null) {
            // The inflater is built with the current user token and the record as it stands at
            // that moment.
            ecgLocalInflater = new EcgLocalInflater(this, mUserManager.getToken(), measureRecord);
        }

        showProgressDialog("加载网络数据...");
        ecgLocalInflater.tryInflate(new EcgLocalInflater.InflateListener() {
            @Override
            public void onSuccess() {
                hideProgressDialog();

                // After a successful download the detail is requested again; a reply that is still
                // incomplete comes back through onIncompleteData.
                rqEcgDetail();
            }

            @Override
            public void onFail() {
                hideProgressDialog();
                Toast.makeText(ECGDataDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void initViews() {
        setTitle("心电");
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (id != -1) {
            setRightText("报告", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ECGReportActivity.class);
                    // The report screen gets the record through the shared holder, not intent
                    // extras. It is whatever measureRecord holds at click time, which is the
                    // detailed record once loaded.
                    EcgDataHolder.getInstance().setSessionGlobalEcgData(measureRecord);
                    startActivity(intent);
                }
            });
        }


        initMenus();
    }

    /**
     * mMenus is used only to reset every menu's colours; tab indexes come from the switch in
     * onClick.
     */
    private void initMenus() {
        layReport = (ViewGroup) findViewById(R.id.layReport);
        layWave = (ViewGroup) findViewById(R.id.layWave);
        layScatterDiagram = (ViewGroup) findViewById(R.id.layScatterDiagram);
        layHeartRate = (ViewGroup) findViewById(R.id.layHeartRate);
        layST = (ViewGroup) findViewById(R.id.layST);
        mMenus.add(layReport);
        mMenus.add(layWave);
        mMenus.add(layScatterDiagram);
        mMenus.add(layHeartRate);
        mMenus.add(layST);
        setMenuClickListener(layReport);
        setMenuClickListener(layWave);
        setMenuClickListener(layScatterDiagram);
        setMenuClickListener(layHeartRate);
        setMenuClickListener(layST);
    }

    private void setMenuClickListener(ViewGroup menu) {
        menu.setOnClickListener(this);
    }

    /**
     * Each menu needs a TextView as child 0 and an indicator view as child 1. All menus are reset
     * to gray and transparent, then the clicked one is highlighted in blue_1.
     */
    private void handleMenuClick(ViewGroup v, int tabIndex) {
        for (ViewGroup menu : mMenus) {
            ((TextView) menu.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray_4));
            menu.getChildAt(1).setBackgroundColor(Color.TRANSPARENT);
        }
        ((TextView) v.getChildAt(0)).setTextColor(getResources().getColor(R.color.blue_1));
        v.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.blue_1));
        setTabSelection(tabIndex);
    }

    @Override
    public void onClick(View v) {
        // The wave drawer stays visible only while the wave tab is chosen, and is hidden on any
        // other menu click before the fragment swap.
        if (mECGWaveFragment != null) {
            if (R.id.layWave == v.getId()) {
                mECGWaveFragment.setDrawerVisible(View.VISIBLE);
            } else {
                mECGWaveFragment.setDrawerVisible(View.INVISIBLE);
            }
        }

        // Maps menu ids to tab indexes: 0 report, 1 wave, 2 scatter, 3 heart rate, 4 ST.
        switch (v.getId()) {
            case R.id.layHeartRate:
                handleMenuClick((ViewGroup) v, 3);
                break;
            case R.id.layReport:
                handleMenuClick((ViewGroup) v, 0);
                break;
            case R.id.layST:
                handleMenuClick((ViewGroup) v, 4);
                break;
            case R.id.layScatterDiagram:
                handleMenuClick((ViewGroup) v, 2);
                break;
            case R.id.layWave:
                handleMenuClick((ViewGroup) v, 1);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * A value of -1 means no tab has been chosen yet, so the first selection always goes through.
     */
    int curIndex = -1;

    private void setTabSelection(int index) {
        // Picking the tab already shown does nothing, which keeps that fragment and its view as
        // they are.
        if (curIndex == index) {
            return;
        }
        curIndex = index;

        // Every tab fragment receives the current record under the key "data".
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", measureRecord);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (index) {
            case 0:
                if (mReportFragment == null) {
                    mReportFragment = new ReportFragment();
                }
                mReportFragment.setArguments(bundle);
                // replace takes the previously shown fragment out of the container. Fragment
                // objects are kept in fields and reused, but their views are rebuilt on each
                // switch.
                transaction.replace(R.id.mainframe, mReportFragment);
                break;
            case 1:
                if (mECGWaveFragment == null) {
                    mECGWaveFragment = new ECGWaveFragment();
                }
                mECGWaveFragment.setArguments(bundle);
                transaction.replace(R.id.mainframe, mECGWaveFragment);
                break;
            case 2:
                if (mScatterDiagramFragment == null) {
                    mScatterDiagramFragment = new ScatterDiagramFragment();
                }
                mScatterDiagramFragment.setArguments(bundle);
                transaction.replace(R.id.mainframe, mScatterDiagramFragment);
                break;
            case 3:
                if (mHeartRateFragment == null) {
                    mHeartRateFragment = new HeartRateFragment();
                }
                mHeartRateFragment.setArguments(bundle);
                transaction.replace(R.id.mainframe, mHeartRateFragment);
                break;
            case 4:
                if (mSTHeightFragment == null) {
                    mSTHeightFragment = new STHeightFragment();
                }
                mSTHeightFragment.setArguments(bundle);
                transaction.replace(R.id.mainframe, mSTHeightFragment);
                break;
        }
        // The detail reply may select the report tab after the user has left the screen, when a
        // plain commit would throw. A recreated screen asks for the detail again in onCreate.
        transaction.commitAllowingStateLoss();
    }

    /**
     * After recreation, looks the fragments up by tag and then creates any still missing, so all
     * five fragment fields are non-null once this returns.
     */
    private void initFragments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mReportFragment = (ReportFragment) fragmentManager.findFragmentByTag("report");
            mECGWaveFragment = (ECGWaveFragment) fragmentManager.findFragmentByTag("ecgwave");
            mScatterDiagramFragment = (ScatterDiagramFragment) fragmentManager.findFragmentByTag("scatter");
            mHeartRateFragment = (HeartRateFragment) fragmentManager.findFragmentByTag("hear");
            mSTHeightFragment = (STHeightFragment) fragmentManager.findFragmentByTag("st");
        }
        if (mReportFragment == null) {
            mReportFragment = new ReportFragment();
        }
        if (mECGWaveFragment == null) {
            mECGWaveFragment = new ECGWaveFragment();
        }
        if (mScatterDiagramFragment == null) {
            mScatterDiagramFragment = new ScatterDiagramFragment();
        }
        if (mHeartRateFragment == null) {
            mHeartRateFragment = new HeartRateFragment();
        }
        if (mSTHeightFragment == null) {
            mSTHeightFragment = new STHeightFragment();
        }
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mReportFragment != null) {
            transaction.hide(mReportFragment);
        }
        if (mECGWaveFragment != null) {
            transaction.hide(mECGWaveFragment);
        }
        if (mScatterDiagramFragment != null) {
            transaction.hide(mScatterDiagramFragment);
        }
        if (mHeartRateFragment != null) {
            transaction.hide(mHeartRateFragment);
        }
        if (mSTHeightFragment != null) {
            transaction.hide(mSTHeightFragment);
        }
    }
}

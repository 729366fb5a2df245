/*
 * Shows and edits one page of blood-pressure goals (systolic, diastolic, heart rate) for a single
 * period, stored per period and person through BPGoalDBManager. A tap on a goal row starts
 * BPGoalSettingActivity through the host activity with request code 1, 2 or 3 and the current
 * value as the default. New values come back as UpdateBpDes events on the main thread; the handler
 * writes the value to the matching field, creates the period's row first if none exists, and saves
 * it. onResume reloads the row to refresh the three text fields. The period arrives as a "period"
 * argument, so instances should come from newInstance.
 */
package com.hk1949.gdp.device.bloodpressure.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPGoalSettingActivity;
import com.hk1949.gdp.device.db.BPGoalBean;
import com.hk1949.gdp.device.db.BPGoalDBManager;
import com.hk1949.gdp.event.UpdateBpDes;
import com.hk1949.gdp.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BPGoalEachPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onActivityCreated; until then it is 0, so an event arriving
     * earlier is matched against period 0.
     */
    int             period;
    /**
     * Goal row last loaded for this period and person; it is null when none is stored, and onClick
     * then offers 0 as each default.
     */
    BPGoalBean      bean;
    TextView        tvDesSBP;
    TextView        tvDesDBP;
    TextView        tvDesBPM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so the page keeps receiving events while it is
        // stopped.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBpDes(UpdateBpDes event){
        // Every registered page gets each event and only the one whose period matches reacts, e.g.
        // an event with period 2 changes only the page built by newInstance(2).
        if(period == event.period) {
            // Re-queried instead of using the cached bean; when absent, a fresh row is inserted so
            // the update below has a stored row to write to.
            bean = BPGoalDBManager.getInstance().queryByPeriod(period, mUserManager.getPersonId());
            if(bean == null) {
                bean = new BPGoalBean();
                bean.period = period;
                bean.personId = mUserManager.getPersonId();
                BPGoalDBManager.getInstance().insert(bean);
            }
            // request codes: 1 = SBP, 2 = DBP, 3 = BPM
            switch (event.requestCode) {
                case 1:
                    // parseInt throws NumberFormatException if the value is not a decimal integer,
                    // before the text or the row changes.
                    bean.desSBP = Integer.parseInt(event.value);
                    tvDesSBP.setText(event.value);
                    break;

                case 2:
                    bean.desDBP = Integer.parseInt(event.value);
                    tvDesDBP.setText(event.value);
                    break;

                case 3:
                    bean.desBPM = Integer.parseInt(event.value);
                    tvDesBPM.setText(event.value);
                    break;
            }
            // Runs for any request code, so an unknown code rewrites the row unchanged.
            BPGoalDBManager.getInstance().updateBean(bean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static BPGoalEachPageFragment newInstance(int period){
        BPGoalEachPageFragment fragment = new BPGoalEachPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("period", period);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() holds the bundle set in newInstance; a fragment made with the bare
        // constructor would have none here.
        period = getArguments().getInt("period");
        Logger.e("period " + period);
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_bp_goal_eachpage);
        findViewById(R.id.laySBPGoal).setOnClickListener(this);
        findViewById(R.id.layDBPGoal).setOnClickListener(this);
        findViewById(R.id.layBPMGoal).setOnClickListener(this);
        tvDesSBP = (TextView) findViewById(R.id.tvDesSBP);
        tvDesDBP = (TextView) findViewById(R.id.tvDesDBP);
        tvDesBPM = (TextView) findViewById(R.id.tvDesBPM);
    }

    @Override
    public void initRQs() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume so saved values show; this needs the text views assigned in
        // initViews.
        bean = BPGoalDBManager.getInstance().queryByPeriod(
                period, mUserManager.getPersonId());
        // With no stored goal the fields are cleared rather than showing zeros.
        if(bean == null) {
            tvDesBPM.setText("");
            tvDesDBP.setText("");
            tvDesSBP.setText("");
        } else {
            Logger.e("onResume " + "beanId " + bean.goalId +
                    " person " + bean.personId +
                    " period " + bean.period +
                    " sbp " + bean.desSBP +
                    " dbp " + bean.desDBP +
                    " bpm " + bean.desBPM
            );
            // String concatenation turns each number into text, e.g. 120 becomes "120".
            tvDesBPM.setText("" + bean.desBPM);
            tvDesDBP.setText("" + bean.desDBP);
            tvDesSBP.setText("" + bean.desSBP);
        }

    }

    @Override
    public void onClick(View v) {
        // Built before the switch; in the default case it is dropped without being started.
        Intent intent = new Intent(getActivity(), BPGoalSettingActivity.class);
        switch (v.getId()) {
            case R.id.laySBPGoal:
                intent.putExtra("title", "收缩压设置");
                intent.putExtra("label", "收缩压(mmHg)");
                intent.putExtra("label", "收缩压(mmHg)");
                // These extras bound the setting screen: 30 to 180 mmHg for both pressures, 0 to
                // 220 for heart rate.
                intent.putExtra("max", 180);
                intent.putExtra("min", 30);
                intent.putExtra("defValue", bean != null ? bean.desSBP:0);
                // Started from the activity, not the fragment, so the result reaches the
                // activity's onActivityResult with this request code, the same codes 1 to 3 that
                // onUpdateBpDes switches on.
                getActivity().startActivityForResult(intent, 1);
                break;

            case R.id.layDBPGoal:
                intent.putExtra("title", "舒张压设置");
                intent.putExtra("label", "舒张压(mmHg)");
                intent.putExtra("max", 180);
                intent.putExtra("min", 30);
                intent.putExtra("defValue", bean != null ? bean.desDBP:0);
                getActivity().startActivityForResult(intent, 2);
                break;

            case R.id.layBPMGoal:
                intent.putExtra("title", "心率设置");
                intent.putExtra("label", "心率(BPM)");
                intent.putExtra("max", 220);
                intent.putExtra("min", 0);
                intent.putExtra("defValue", bean != null ? bean.desBPM:0);
                getActivity().startActivityForResult(intent, 3);
                break;

            default:
                break;
        }
    }
}

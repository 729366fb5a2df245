/*
 * Shows the user's daily tasks in a list and lets each row either open the screen that carries out
 * the task or claim its reward. The activity owns one tasks list shared by reference with the
 * adapter, so each reload clears and refills that list and then notifies the adapter. The list is
 * loaded in onResume unless guide mode is on, and again after each successful reward claim, so
 * returning from a task screen refreshes it. initValue must run before initEvent because the click
 * listener is set on the adapter that initValue creates.
 */
package com.hk1949.gdp.home.task.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineActivity;
import com.hk1949.gdp.home.task.business.request.TaskRequester;
import com.hk1949.gdp.home.task.business.response.OnGetDailyTaskListener;
import com.hk1949.gdp.home.task.business.response.OnGetRewardTaskListener;
import com.hk1949.gdp.home.task.data.model.DailyTask;
import com.hk1949.gdp.home.task.data.model.MissionDict;
import com.hk1949.gdp.home.task.ui.adapter.DailyTaskItemAdapter;
import com.hk1949.gdp.home.task.ui.dialog.RewardDialog;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskActivity extends NewBaseActivity {

    private CommonTitle commonTitle;

    private ListView lvTaskList;

    /**
     * Shared by reference with the adapter; assigning a new list to this field would leave the
     * adapter showing the old one.
     */
    private List<DailyTask> tasks = new ArrayList<>();

    private DailyTaskItemAdapter mDailyTaskItemAdapter;

    private TaskRequester taskRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task);
        initView();
        initValue();
        initEvent();
        // Only the requester is created here; the first load waits for onResume, which follows
        // onCreate.
        initRequest();
    }

    @Override
    protected void initView() {
        commonTitle = findViewById(R.id.ct_title);
        lvTaskList = findViewById(R.id.lv_list);
    }

    @Override
    protected void initValue() {
        mDailyTaskItemAdapter = new DailyTaskItemAdapter(getActivity(), tasks);
        lvTaskList.setAdapter(mDailyTaskItemAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        mDailyTaskItemAdapter.setTaskClickListener(new DailyTaskItemAdapter.TaskClickListener() {
            @Override
            public void toDoTask(int position) {
                Intent intent = new Intent();
                // Position indexes the shared tasks list, so it must match the adapter's row
                // order.
                String missionType = tasks.get(position).getMissionDict().getMissionType();
                // A type other than the two constants falls through both branches, so the tap
                // starts no activity.
                if (missionType.equals(DailyTask.TYPE_PRESSURE)) {
                    //跳转血压
                    intent.setClass(getActivity(), BloodPressureActivity.class);
                    startActivity(intent);
                } else if (missionType.equals(DailyTask.TYPE_MEDICTION)) {
                    //跳转用药
                    intent.setClass(getActivity(), MedicineActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void toDoReward(int position) {
                rewardTask(position);
            }
        });
    }

    @Override
    protected void initRequest() {
        taskRequester = new TaskRequester();
    }

    /**
     * 任务列表
     */
    private void queryTaskList() {
        showProgressDialog("加载中...");
        taskRequester.queryTasks(mUserManager.getPersonId(),
                mUserManager.getToken(getActivity()),
                new OnGetDailyTaskListener() {
                    @Override
                    public void onGetDailyTaskSuccess(List<DailyTask> tasks) {
                        hideProgressDialog();
                        // Clearing and refilling keeps the list instance the adapter holds. The
                        // parameter shadows the field, hence the qualified name.
                        DailyTaskActivity.this.tasks.clear();
                        DailyTaskActivity.this.tasks.addAll(tasks);
                        mDailyTaskItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetDailyTaskFail(Exception e) {
                        hideProgressDialog();
                        // For business failures this message is the reply's "message" field; for
                        // transport failures it is the exception's own message.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 领取奖励
     */
    private void rewardTask(final int position) {
        // The reward is claimed by the mission's id taken from MissionDict.
        taskRequester.getRewardTask(tasks.get(position).getMissionDict().getMissionId(),
                mUserManager.getToken(getActivity()),
                new OnGetRewardTaskListener() {
                    @Override
                    public void onGetRewardTaskSuccess() {
                        // showRewardDialog runs first, so it reads the name and points from the
                        // entry at position before the reload's reply clears and refills the list.
                        showRewardDialog(position);
                        queryTaskList();
                    }

                    @Override
                    public void onGetRewardTaskFail(Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 展示领取奖励对话框
     */
    private void showRewardDialog(int position) {
        final RewardDialog dialog = new RewardDialog(getActivity(), R.style.dialog_warn);
        MissionDict missionDict = tasks.get(position).getMissionDict();

        // With 10 points the badge reads 10 plus the points suffix, and the content embeds the
        // mission name and the same number.
        dialog.setPoint(missionDict.getMissionPoints() + "积分");
        dialog.setContent("恭喜您" + missionDict.getMissionName() + "成功，奖励" + missionDict.getMissionPoints() + "积分！");
        dialog.setSureBtnListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The close icon and the confirm button both only dismiss the dialog.
        dialog.setCancelListener(R.drawable.p_task_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In guide mode no request is made and the list keeps its current contents.
        if (!AppConfig.isGuideMode()) {
            queryTaskList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initRequest has run.
        if (taskRequester != null)
            taskRequester.cancelAllRequest();
    }
}

/*
 * Reminder management screen. It finds its views and, when the add-reminder text is tapped, opens
 * RemindManageActivity with a type extra of 2. The add-reminder text is the only view given a
 * click listener in this file.
 */
package com.hk1949.gdp.device.bloodsugar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.remind.RemindManageActivity;

public class BSRemindsActivity extends BaseActivity implements
        View.OnClickListener
{

    PullToRefreshListView listView;
    View layoutIcon;
    TextView tvAddRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsreminds);
        initViews();
        initListView();
    }

    private void initViews()
    {
        // The top bar's left button uses the shared finishActivity listener from BaseActivity.
        setLeftImageButtonListener(finishActivity);
        setTitle("提醒管理");
        layoutIcon = findViewById(R.id.layoutIcon);
        tvAddRemind = (TextView) findViewById(R.id.tvAddRemind);
        // setListenerEvent dereferences tvAddRemind, so it has to be called only after the line
        // above has found it.
        setListenerEvent();
    }

    private void initListView()
    {
        // The pull-to-refresh list is only looked up here. No adapter or listener is set on it in
        // this class.
        listView = (PullToRefreshListView) findViewById(R.id.pv_listview);
    }

    @Override
    public void onClick(View v)
    {
        // Only the add-reminder text reaches this switch, because no other view registers this
        // listener.
        switch (v.getId())
        {
        case R.id.tvAddRemind:
            Intent intent = new Intent(getActivity(),
                    RemindManageActivity.class);
            // Blood sugar reminders are type 2 (MeasureRemindActivity titles them 血糖).
            intent.putExtra("type", 2);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    private void setListenerEvent()
    {
        tvAddRemind.setOnClickListener(this);
    }
}

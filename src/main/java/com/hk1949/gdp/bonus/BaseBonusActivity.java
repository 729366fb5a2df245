/*
 * Base screen for picking a bonus from a list. onCreate inflates the shared layout, wires the
 * views and a placeholder for an empty list, creates a BonusRequester and then calls the
 * subclass's requestBonus to load data. onDestroy cancels any requests still running on that
 * requester.
 */
package com.hk1949.gdp.bonus;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.wealth.business.request.BonusRequester;
import com.hk1949.gdp.widget.CommonTitle;

public abstract class BaseBonusActivity extends NewBaseActivity {

    protected CommonTitle title;

    protected ListView bonusListView;

    protected View layEmpty;
    protected ImageView ivShow;
    protected TextView tvTitle;
    protected TextView tvContent;

    protected BonusRequester bonusRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bonus);

        // Launch params are read before any view or request is set up. initRequest must run before
        // requestBonus, because the subclass sends its request through bonusRequester.
        getAndVerifyLaunchParams();
        initView();
        initValue();
        initRequest();
        requestBonus();
        initEvent();
    }

    @Override
    protected void initView() {
        title = findViewById(R.id.ct_title);

        bonusListView = findViewById(R.id.bonus);
        layEmpty = findViewById(R.id.layEmpty);
        tvTitle = layEmpty.findViewById(R.id.tvShowInfo);
        tvContent = layEmpty.findViewById(R.id.tvShowInfo2);
        ivShow = layEmpty.findViewById(R.id.ivShowImg);
        // Whenever the list's adapter has no items, layEmpty is shown in the list's place.
        bonusListView.setEmptyView(layEmpty);
        tvTitle.setText("暂无可用红包");
        tvContent.setText("");
        ivShow.setImageResource(R.drawable.iv_package);
    }

    @Override
    protected void initRequest() {
        bonusRequester = new BonusRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bonusRequester != null) {
            bonusRequester.cancelAllRequest();
        }
    }

    protected abstract void requestBonus();

    protected abstract void requestBonusOfPackge();
}

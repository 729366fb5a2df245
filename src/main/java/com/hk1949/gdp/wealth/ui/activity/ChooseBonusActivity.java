/*
 * Lets the user pick one bonus that applies to a physical package and hands it back to the caller
 * as the activity result. The package code comes from the launch intent; requestBonus loads
 * bonuses only when that code is present. Results land in a list shared with BonusAdapter, and a
 * tap returns the bonus at that row under KEY_BONUS. The success callback calls
 * notifyDataSetChanged, so initValue must have created bonusAdapter before a load completes.
 */
package com.hk1949.gdp.wealth.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.hk1949.gdp.bonus.BaseBonusActivity;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.wealth.business.response.OnGetBonusListener;
import com.hk1949.gdp.wealth.data.model.Bonus;
import com.hk1949.gdp.wealth.ui.adapter.BonusAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择优惠券
 *
 */
public class ChooseBonusActivity extends BaseBonusActivity {
    /**
     * Result-intent key under which the chosen Bonus is returned as a Serializable.
     */
    public static final String KEY_BONUS = "key_bonus";
    /**
     * Launch extra; when it is absent the list is never loaded and stays empty.
     */
    public static final String KEY_PHYSICAL_PACKAGE_CODE = "key_physical_package_code";
    private String physicalPackageCode;
    private BonusAdapter bonusAdapter;
    /**
     * Same list object the adapter displays; it is refilled in place and never reassigned, so the
     * adapter keeps seeing the current data.
     */
    private List<Bonus> bonuses = new ArrayList<>();

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // Always accepts the launch, even without a package code; the null case is handled later
        // in requestBonus.
        physicalPackageCode = getIntent().getStringExtra(KEY_PHYSICAL_PACKAGE_CODE);
        return true;
    }

    @Override
    protected void initValue() {
        bonusAdapter = new BonusAdapter(this, bonuses);
        bonusListView.setAdapter(bonusAdapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        bonusListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent data = new Intent();
                        // The position indexes the same list the adapter shows, so the returned
                        // bonus is the tapped row.
                        data.putExtra(KEY_BONUS, (Serializable) bonuses.get(position));
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
    }

    @Override
    protected void requestBonus() {
        // Without a package code, no request is made.
        if (physicalPackageCode != null) {
            requestBonusOfPackge();
        }
    }

    @Override
    protected void requestBonusOfPackge() {
        showProgressDialog("加载中");
        bonusRequester.queryAvailableBonusOfPhysicalPackage(
                UserManager.getInstance().getToken(this), UserManager
                        .getInstance().getPersonId(), physicalPackageCode,
                new OnGetBonusListener() {
                    @Override
                    public void onGetBonusSuccess(List<Bonus> bonuses) {
                        hideProgressDialog();
                        // The callback parameter shadows the field, hence the qualified name;
                        // clear-then-addAll keeps the adapter's reference valid.
                        ChooseBonusActivity.this.bonuses.clear();
                        ChooseBonusActivity.this.bonuses.addAll(bonuses);
                        bonusAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetBonusFail(Exception e) {
                        // On failure the exception message is shown and the list keeps whatever it
                        // held before.
                        hideProgressDialog();
                        Toast.makeText(ChooseBonusActivity.this, e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

/*
 * Lets the user pick adult male, adult female or child by tapping one of three images, then opens
 * InqueryListActivity for that group. The ViewBinder routes image taps to onClick, which
 * highlights the tapped image and rebuilds the GroupType. The inquiry button's listener, set in
 * onCreate, will not continue until a tap has set sTitle.
 */
package com.hk1949.gdp.disease.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.disease.data.model.GroupType;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.StringUtil;

/**
 * 智能问诊
 */
public class IntelligentInqueryActivity extends BaseActivity {

    ImageView ivMale;
    ImageView ivChildren;
    ImageView ivFemale;
    Button btnInquery;
    private int inqueryType;
    private String sTitle;
    private GroupType group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_inquery);
        ButterKnife.bind(this);
        setTitle("智能问诊");
        setLeftImageButtonListener(finishActivity);
        btnInquery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only onClick sets sTitle, so before any image is tapped the user gets a toast
                // and nothing opens.
                if (StringUtil.isNull(sTitle)) {
                    ToastFactory.showToast(getActivity(), "请先选择对应身份,再开始问诊");
                    return;
                }
                Intent i = startNewIntent(InqueryListActivity.class);
                i.putExtra("key_group", group);
                startActivity(i);
            }
        });
    }

    private void resetStatus() {
        ivChildren.setImageResource(R.drawable.pic_children_normal);
        ivFemale.setImageResource(R.drawable.pic_female_normal);
        ivMale.setImageResource(R.drawable.pic_male_normal);
    }

    public void onClick(View view) {
        // All three images go back to their normal drawable first, so only the tapped one shows as
        // pressed.
        resetStatus();
        switch (view.getId()) {
            case R.id.iv_male:
                sTitle = "成人男性症状";
                inqueryType = 1;
                ivMale.setImageResource(R.drawable.pic_male_pressed);
                break;
            case R.id.iv_children:
                sTitle = "儿童症状";
                inqueryType = 4;
                ivChildren.setImageResource(R.drawable.pic_children_pressed);
                break;
            case R.id.iv_female:
                sTitle = "成人女性症状";
                inqueryType = 2;
                ivFemale.setImageResource(R.drawable.pic_female_pressed);
                break;
        }
        // A new GroupType is made on each tap; for example, tapping the children image gives
        // typeId 4 and the children title.
        group = new GroupType();
        group.setTypeId(inqueryType);
        group.setTypeName(sTitle);
    }

}

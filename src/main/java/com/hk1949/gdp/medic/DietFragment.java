package com.hk1949.gdp.medic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 记录页的"饮食"标签页。应用的接口里没有饮食记录（URL 中无对应地址），所以只显示无记录的提示。
 */
public class DietFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tvEmpty = new TextView(getActivity());
        tvEmpty.setGravity(Gravity.CENTER);
        tvEmpty.setText("暂无饮食记录");
        return tvEmpty;
    }
}

package com.hk1949.gdp.medic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 记录页的"用药"标签页。应用中还没有用药记录的数据来源，所以只显示无记录的提示。
 */
public class MedicineFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tvEmpty = new TextView(getActivity());
        tvEmpty.setGravity(Gravity.CENTER);
        tvEmpty.setText("暂无用药记录");
        return tvEmpty;
    }
}

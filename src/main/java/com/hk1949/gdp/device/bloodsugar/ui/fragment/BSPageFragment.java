package com.hk1949.gdp.device.bloodsugar.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.device.bloodsugar.data.model.BSGoal;

/**
 * One page of the blood sugar goal screen: shows the stored goal (mmol/L) of one period
 * (0 fasting, 1 before a meal, 2 after a meal, 3 before sleep), or a dash when none is set.
 */
public class BSPageFragment extends Fragment {
    private static final String KEY_PERIOD = "period";

    public static BSPageFragment getInstance(int period) {
        BSPageFragment fragment = new BSPageFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_PERIOD, period);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int period = getArguments() == null ? 0 : getArguments().getInt(KEY_PERIOD);
        float goal = BSGoal.getGoal(period);
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText(goal > 0 ? goal + " mmol/L" : "-");
        return textView;
    }
}

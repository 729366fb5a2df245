/*
 * Shows a full-screen popup list of hospitals and reports the tapped hospital together with its
 * row position. setHospitals copies the caller's list into the window's own list and notifies the
 * adapter that initValue built over it. A tap clears every hospital's check flag and checks the
 * tapped one. It then refreshes the list, notifies the listener and dismisses the window, so
 * exactly one hospital is checked after any tap.
 */
package com.hk1949.gdp.physicalexam.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hk1949.gdp.R;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.physicalexam.ui.adapter.ChooseHospitalAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseHospitalWindow extends PopupWindow {

    /**
     * Cleared and refilled but never reassigned, so it stays the list handed to
     * ChooseHospitalAdapter.
     */
    private List<Hospital> hospitals;
    private OnHospitalListener onHospitalListener;

    private ListView hospitalListView;

    private Context context;
    private ChooseHospitalAdapter chooseHospitalAdapter;

    public ChooseHospitalWindow(Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;

        this.hospitals = new ArrayList<>();

        initDisplay();

        View view = LayoutInflater.from(context).inflate(R.layout.choose_phy_exam_type_listview, null);
        this.setContentView(view);

        initView(view);
        initValue();
        initEvent();
    }

    private void initDisplay() {
        //设置显示动画
        this.setAnimationStyle(R.style.popwin_anim_style);
        //设置背景
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.translucent));
        this.setBackgroundDrawable(dw);
        // Outside touches and focus are both off. Within this class, only a list tap dismisses the
        // window.
        this.setOutsideTouchable(false);
        this.setFocusable(false);
    }

    private void initView(View view) {
        hospitalListView = (ListView) view.findViewById(R.id.typeListView);
    }

    private void initValue() {
        chooseHospitalAdapter = new ChooseHospitalAdapter(context, hospitals);
        hospitalListView.setAdapter(chooseHospitalAdapter);
    }

    private void initEvent() {
        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag first keeps the selection to a single hospital. position is
                // used directly as an index into hospitals.
                uncheckHospitals();
                hospitals.get(position).setCheck(true);
                chooseHospitalAdapter.notifyDataSetChanged();
                if (onHospitalListener != null) {
                    onHospitalListener.onChooseHospital(hospitals.get(position), position);
                }
                // Dismissal comes after the callback, so the listener runs while the window is
                // still showing.
                ChooseHospitalWindow.this.dismiss();
            }
        });
    }

    public void setOnHospitalListener(OnHospitalListener onHospitalListener) {
        this.onHospitalListener = onHospitalListener;
    }

    public void setHospitals(List<Hospital> hospitals){
        this.hospitals.clear();
        // A null argument makes addAll throw. The incoming hospitals keep whatever check flags
        // they already had.
        this.hospitals.addAll(hospitals);
        this.chooseHospitalAdapter.notifyDataSetChanged();
    }

    private void uncheckHospitals(){
        for (int i = 0; i < hospitals.size(); i++) {
            hospitals.get(i).setCheck(false);
        }
    }

    public interface OnHospitalListener {
        void onChooseHospital(Hospital hospital, int position);
    }
}

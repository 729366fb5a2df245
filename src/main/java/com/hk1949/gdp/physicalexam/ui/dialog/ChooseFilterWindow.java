/*
 * Shows a full-screen popup that lists groups of filter options. On confirm, it reports one
 * checked option for each of four filter categories. setFilterTypes copies the groups into the
 * window's own list, checks every option labeled 不限, and refreshes the adapter built over that
 * list. The confirm button runs four scans over all groups. Each scan picks the first checked
 * option whose type key matches sex, price, hospital type or hospital level. The results go to the
 * listener and the window is dismissed. In this class, preCheckFilter is the only code that sets
 * check flags, and nothing here clears them.
 */
package com.hk1949.gdp.physicalexam.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.FilterType;
import com.hk1949.gdp.physicalexam.ui.adapter.FilterAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseFilterWindow extends PopupWindow {

    /**
     * Only cleared and refilled, never reassigned, so it stays the instance given to FilterAdapter
     * in initValue.
     */
    private List<FilterType> filterTypes;
    private OnFilterListener onFilterListener;

    private ListView filterListView;
    private TextView sureButton;

    private Context context;
    private FilterAdapter filterAdapter;

    public ChooseFilterWindow(Context context) {
        // The window fills its parent in both directions.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;

        this.filterTypes = new ArrayList<>();

        initDisplay();

        View view = LayoutInflater.from(context).inflate(R.layout.window_choose_physical_filter, null);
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
        // Outside touches and focus are both off. Within this class, the window closes only
        // through the confirm button's dismiss.
        this.setOutsideTouchable(false);
        this.setFocusable(false);
    }

    private void initView(View view) {
        filterListView = (ListView) view.findViewById(R.id.typeListView);
        sureButton = (TextView) view.findViewById(R.id.sure);
    }

    private void initValue() {
        filterAdapter = new FilterAdapter(context, filterTypes);
        filterListView.setAdapter(filterAdapter);
    }

    private void initEvent() {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any category with no checked option is passed as null.
                if (onFilterListener != null) {
                    onFilterListener.onChooseFilterType(getSelectedSex(),
                            getSelectedPrice(),
                            getSelectedHospitalProperty(),
                            getSelectedHospitalLevel());
                }
                // Dismissal follows the callback, so the listener runs while the window is still
                // showing.
                ChooseFilterWindow.this.dismiss();
            }
        });
    }

    private void preCheckFilter() {
        // Every child labeled 不限 in every group is checked. Other children keep the check state
        // they arrived with, so a group can hold more than one checked child.
        for (int i = 0; i < filterTypes.size(); i++) {
            for (int j = 0; j < filterTypes.get(i).getChildList().size(); j++) {
                if ("不限".equals(filterTypes.get(i).getChildList().get(j).getLabel())) {
                    filterTypes.get(i).getChildList().get(j).setCheck(true);
                }
            }
        }
    }

    public void setOnFilterListener(OnFilterListener onFilterListener){
        this.onFilterListener = onFilterListener;
    }

    public void setFilterTypes(List<FilterType> filterTypes){
        this.filterTypes.clear();
        // addAll throws a NullPointerException on a null argument, so callers must pass a list.
        this.filterTypes.addAll(filterTypes);
        preCheckFilter();
        // The adapter is notified only after preCheckFilter, so its next redraw already shows the
        // pre-checked options.
        this.filterAdapter.notifyDataSetChanged();
    }

    private FilterType.Child getSelectedSex(){
        // Scans all groups, not just one, and returns the first checked child whose type is
        // physical_filter_type_sex. Group and child order decide which child wins when several
        // match, and null is returned when none does.
        for (int i = 0; i < this.filterTypes.size(); i++) {
            for (int j = 0; j < this.filterTypes.get(i).getChildList().size(); j++) {
                FilterType.Child child = this.filterTypes.get(i).getChildList().get(j);
                // getType() is called on each child before the comparison, so every child needs a
                // non-null type.
                if (child.getType().equals("physical_filter_type_sex")) {
                    if (child.isCheck()) {
                        return child;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same scan as getSelectedSex, keyed on physical_filter_type_price.
     */
    private FilterType.Child getSelectedPrice(){
        for (int i = 0; i < this.filterTypes.size(); i++) {
            for (int j = 0; j < this.filterTypes.get(i).getChildList().size(); j++) {
                FilterType.Child child = this.filterTypes.get(i).getChildList().get(j);
                if (child.getType().equals("physical_filter_type_price")) {
                    if (child.isCheck()) {
                        return child;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same scan, keyed on physical_filter_type_hospital_type.
     */
    private FilterType.Child getSelectedHospitalProperty(){
        for (int i = 0; i < this.filterTypes.size(); i++) {
            for (int j = 0; j < this.filterTypes.get(i).getChildList().size(); j++) {
                FilterType.Child child = this.filterTypes.get(i).getChildList().get(j);
                if (child.getType().equals("physical_filter_type_hospital_type")) {
                    if (child.isCheck()) {
                        return child;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same scan, keyed on physical_filter_type_hospital_level.
     */
    private FilterType.Child getSelectedHospitalLevel(){
        for (int i = 0; i < this.filterTypes.size(); i++) {
            for (int j = 0; j < this.filterTypes.get(i).getChildList().size(); j++) {
                FilterType.Child child = this.filterTypes.get(i).getChildList().get(j);
                if (child.getType().equals("physical_filter_type_hospital_level")) {
                    if (child.isCheck()) {
                        return child;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Receives one checked child per category, and each argument may be null.
     */
    public interface OnFilterListener{
        void onChooseFilterType(FilterType.Child sex,
                                FilterType.Child price,
                                FilterType.Child hospitalProperty,
                                FilterType.Child hospitalLevel);
    }
}

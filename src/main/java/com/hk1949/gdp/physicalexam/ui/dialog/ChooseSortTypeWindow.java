/*
 * Shows a full-screen popup list of sort options and reports the one tapped to a listener, then
 * dismisses itself. The constructor builds the view, attaches an adapter to the internal sortTypes
 * list and registers the click handler; setOrderByTypes later replaces the list's contents and
 * refreshes the adapter. A tap clears every item's check flag, sets it on the tapped item so
 * exactly one is checked, then calls the listener and dismisses.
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
import com.hk1949.gdp.physicalexam.data.model.SortType;
import com.hk1949.gdp.physicalexam.ui.adapter.SortTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseSortTypeWindow extends PopupWindow {

    private Context context;
    private List<SortType> sortTypes;
    private SortTypeAdapter sortTypeAdapter;
    private OnOrderTypeListener onOrderTypeListener;


    private ListView orderListView;

    public ChooseSortTypeWindow(Context context) {
        // Both dimensions are MATCH_PARENT, so the translucent background set in initDisplay fills
        // the screen behind the list.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        // This list is handed to the adapter in initValue, so it must be filled in place rather
        // than reassigned.
        this.sortTypes = new ArrayList<>();

        initDisplay();
        View view = LayoutInflater.from(context).inflate(R.layout.choose_phy_exam_type_listview, null);
        setContentView(view);
        initView(view);
        initValue();
        initEvent();
    }

    private void initDisplay() {
        setAnimationStyle(R.style.popwin_anim_style);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucent)));
        setOutsideTouchable(false);
        setFocusable(false);
    }

    private void initView(View view) {
        orderListView = (ListView) view.findViewById(R.id.typeListView);
    }

    private void initValue() {
        sortTypeAdapter = new SortTypeAdapter(context, sortTypes);
        orderListView.setAdapter(sortTypeAdapter);
    }

    private void initEvent() {
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecking all first keeps only the tapped item checked, and the flags live on
                // the caller's SortType objects, so they persist across openings.
                uncheckOrders();
                sortTypes.get(position).setCheck(true);
                sortTypeAdapter.notifyDataSetChanged();

                if (onOrderTypeListener != null) {
                    onOrderTypeListener.onChooseOrderType(sortTypes.get(position));
                }
                // Dismissal comes after the callback, so the listener runs while the popup is
                // still showing.
                dismiss();
            }
        });
    }

    public interface OnOrderTypeListener {

        void onChooseOrderType(SortType sortType);
    }

    public void setOnOrderTypeListener(OnOrderTypeListener onOrderTypeListener) {
        this.onOrderTypeListener = onOrderTypeListener;
    }

    public void setOrderByTypes(List<SortType> orderByTypes) {
        this.sortTypes.clear();
        // The contents are replaced on the same list object the adapter was built with, then the
        // adapter is told to redraw.
        this.sortTypes.addAll(orderByTypes);
        sortTypeAdapter.notifyDataSetChanged();
    }

    private void uncheckOrders() {
        for (int i = 0; i < sortTypes.size(); i++) {
            sortTypes.get(i).setCheck(false);
        }
    }
}

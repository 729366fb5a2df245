/*
 * Shows a full-screen popup list of PackageType entries and reports the tapped entry with its row
 * position. setPackageTypes copies the caller's list into the window's own list, which
 * PhysicalTypeAdapter was built over in initValue, and then notifies the adapter. A tap unchecks
 * every entry, checks the tapped one, refreshes the list, calls the listener and dismisses the
 * window. After any tap, exactly one entry is checked.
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
import com.hk1949.gdp.physicalexam.data.model.PackageType;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChoosePhysicalTypeWindow extends PopupWindow {

    /**
     * Cleared and refilled but never reassigned, so it stays the list handed to
     * PhysicalTypeAdapter.
     */
    private List<PackageType> packageTypes;
    private OnPhysicalTypeListener onPhysicalTypeListener;

    private ListView typeListView;

    private Context context;
    private PhysicalTypeAdapter physicalTypeAdapter;

    public ChoosePhysicalTypeWindow(Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;

        this.packageTypes = new ArrayList<>();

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
        this.setOutsideTouchable(false);
        // Outside touches and focus are both off. Within this class, only a list tap dismisses the
        // window.
        this.setFocusable(false);
    }

    private void initView(View view) {
        typeListView = (ListView) view.findViewById(R.id.typeListView);
    }

    private void initValue() {
        physicalTypeAdapter = new PhysicalTypeAdapter(context, packageTypes);
        typeListView.setAdapter(physicalTypeAdapter);
    }

    private void initEvent() {
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every entry is unchecked before the tapped one is checked, which keeps a single
                // selection. position indexes packageTypes directly.
                uncheckTypes();
                packageTypes.get(position).setCheck(true);
                physicalTypeAdapter.notifyDataSetChanged();
                if (onPhysicalTypeListener != null) {
                    onPhysicalTypeListener.onChoosePhysicalType(packageTypes.get(position), position);
                }
                // Dismissal follows the callback, so the listener runs while the window is still
                // showing.
                ChoosePhysicalTypeWindow.this.dismiss();
            }
        });
    }

    public void setOnPhysicalTypeListener(OnPhysicalTypeListener onPhysicalTypeListener) {
        this.onPhysicalTypeListener = onPhysicalTypeListener;
    }

    public void setPackageTypes(List<PackageType> packageTypes){
        this.packageTypes.clear();
        // A null argument makes addAll throw. Incoming entries keep whatever check flags they
        // already had.
        this.packageTypes.addAll(packageTypes);
        this.physicalTypeAdapter.notifyDataSetChanged();
    }

    private void uncheckTypes(){
        for (int i = 0; i < packageTypes.size(); i++) {
            packageTypes.get(i).setCheck(false);
        }
    }

    public interface OnPhysicalTypeListener {
        void onChoosePhysicalType(PackageType packageType, int position);
    }
}

/*
 * Shows a grid of check boxes, one per entry of values, pre-ticks those named in a pipe-separated
 * selectedValues string, and returns the ticked names joined by "|". The constructor stores its
 * arguments and builds everything in initView, which turns values into MultiItem records in
 * multiItems and binds them to the grid. Ticking a box writes straight back to the matching
 * record. Pressing yes reads those records in order to build the result.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;

public class ChooseMultiDialog extends Dialog {

    private LayoutInflater inflater;

    private Context mContext;

    private Button btn_yes, btn_no;

    private OnDataChangedListener mOnDataChangedListener;
    private String[] values;
    /**
     * Initial selection given as names separated by "|", for example "Fever|Cough". Null or empty
     * means nothing is pre-ticked.
     */
    String selectedValues;
    GridView gridview;

    public ChooseMultiDialog(Context context, int theme, String[] values,
                             String selectedValues) {
        super(context, theme);
        this.values = values;
        this.selectedValues = selectedValues;
        this.mContext = context;
        initView();
    }

    public void setOnDataChangedListener(
            OnDataChangedListener mOnDataChangedListener) {
        this.mOnDataChangedListener = mOnDataChangedListener;
    }

    private void initView() {
        inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_choose_symptoms, null);
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        WindowManager manager = getWindow().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (outMetrics.widthPixels * 0.9);
        getWindow().setAttributes(params);
        btn_no = (Button) view.findViewById(R.id.btn_no);
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        gridview = (GridView) view.findViewById(R.id.gridview);
        btn_no.setOnClickListener(new MyListeners());
        btn_yes.setOnClickListener(new MyListeners());
        String[] addedName = null;
        if (selectedValues != null && selectedValues.length() > 0) {
            // The pipe is escaped because split takes a regular expression, in which a bare "|" is
            // alternation.
            addedName = selectedValues.split("\\|");
        }
        for (int i = 0; i < values.length; i++) {
            MultiItem item = new MultiItem();
            item.selected = false;
            item.name = values[i];
            // With two or more split parts, each one is matched exactly against the name. With a
            // single part, the else branch compares the whole selectedValues string to the name
            // instead, so "Fever" ticks only the entry equal to "Fever". Matching is
            // case-sensitive.
            if (addedName != null && addedName.length > 1) {
                for (String string : addedName) {
                    if (string.equals(item.name)) {
                        item.selected = true;
                        break;
                    }
                }
            } else if (selectedValues != null && selectedValues.length() > 0
                    && selectedValues.equals(item.name)) {
                item.selected = true;
            }
            // Items are added in the order of values, so grid positions equal array indices.
            multiItems.add(item);
        }
        gridview.setAdapter(mGridAdapter);
    }

    /**
     * Inflates a new row on every call instead of reusing convertView, so each row's listener is
     * bound to its own position. getItem and getItemId return placeholders that nothing in this
     * class reads.
     */
    private BaseAdapter mGridAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return multiItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.symptom_checkbox, null);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            // The checked state is set before the listener is attached, so restoring it does not
            // write back into the list.
            checkBox.setChecked(multiItems.get(position).selected);
            checkBox.setText(multiItems.get(position).name);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    multiItems.get(position).selected = isChecked;
                }
            });
            return view;
        }

    };
    /**
     * Field initializers run before the constructor body. This list and mGridAdapter therefore
     * already exist when initView fills and binds them, even though they are declared below it.
     */
    ArrayList<MultiItem> multiItems = new ArrayList<>();

    public static class MultiItem {
        public String name;
        public boolean selected = false;
    }

    public interface OnDataChangedListener {
        public void onDataChanged(String items);
    }

    private final class MyListeners implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_no:
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
                case R.id.btn_yes:
                    if (isShowing()) {
                        dismiss();
                    }
                    // With no items, the listener is not called at all. With items but none
                    // ticked, it receives an empty string.
                    if (mOnDataChangedListener != null && !multiItems.isEmpty()) {
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < multiItems.size(); i++) {
                            MultiItem item = multiItems.get(i);
                            if (item.selected) {
                                buffer.append(item.name + "|");
                            }
                        }
                        String result = "";
                        if (buffer.length() > 0) {
                            // Drops the trailing separator: ticking A and C out of A, B, C gives
                            // the buffer "A|C|" and the result "A|C".
                            result = buffer.subSequence(0, buffer.length() - 1)
                                    .toString();
                        }
                        Logger.e("症状 " + result);
                        mOnDataChangedListener.onDataChanged(result);
                    }
                    break;
            }

        }
    }

}

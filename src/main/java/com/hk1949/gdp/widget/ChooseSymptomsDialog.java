/*
 * Shows a grid of check boxes, one per entry in values, pre-ticks those listed in a pipe-separated
 * selectedValues string, and returns the ticked names joined by "|". Each entry becomes an
 * AddBPDataActivity.MyAddedSymptom record with a name and an added flag, kept in symptom_data in
 * the order of values. The grid adapter reads those records and updates them as boxes are toggled.
 * The yes button joins the names of the records still marked added.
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
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.device.bloodpressure.ui.activity.AddBPDataActivity;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;

public class ChooseSymptomsDialog extends Dialog {

    private LayoutInflater inflater;

    private Context mContext;

    private Button btn_yes, btn_no;

    private OnDataChangedListener mOnDataChangedListener;
    private String[] values;
    /**
     * Names separated by "|". Null or empty leaves every entry unticked.
     */
    String selectedValues;
    GridView gridview;

    public ChooseSymptomsDialog(Context context, int theme, String[] values,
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
            // The pipe is escaped because split takes a regular expression.
            addedName = selectedValues.split("\\|");
        }
        for (int i = 0; i < values.length; i++) {
            AddBPDataActivity.MyAddedSymptom symptom = new AddBPDataActivity.MyAddedSymptom();
            symptom.added = false;
            symptom.name = values[i];
            // Every split part is compared exactly with the entry name, so a single name such as
            // "Headache" works as well as several. A name that does not appear in values is
            // ignored.
            if (addedName != null && addedName.length > 0) {
                for (String string : addedName) {
                    if (string.equals(symptom.name)) {
                        symptom.added = true;
                        break;
                    }
                }
            }
            symptom_data.add(symptom);
        }
        gridview.setAdapter(mGridAdapter);
    }

    /**
     * A new row is inflated for each call, so each check-box listener captures its own position.
     * getItem and getItemId return placeholders that are not used here.
     */
    private BaseAdapter mGridAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return symptom_data.size();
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
            // The check box carries only the ticked state; the name is shown in a separate text
            // view in the same row.
            TextView textview = (TextView) view.findViewById(R.id.textview);
            // The box is ticked before its listener is set, so showing the row does not change the
            // record.
            checkBox.setChecked(symptom_data.get(position).added);
            textview.setText(symptom_data.get(position).name);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    symptom_data.get(position).added = isChecked;
                }
            });
            return view;
        }

    };
    /**
     * Initialized when the instance is created, before the constructor body runs, so initView can
     * fill it even though it is declared later.
     */
    ArrayList<AddBPDataActivity.MyAddedSymptom> symptom_data = new ArrayList<>();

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
                    // The listener is not called when values was empty. If nothing is ticked, the
                    // listener gets an empty string.
                    if (mOnDataChangedListener != null && !symptom_data.isEmpty()) {
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < symptom_data.size(); i++) {
                            AddBPDataActivity.MyAddedSymptom symptom = symptom_data.get(i);
                            if (symptom.added) {
                                buffer.append(symptom.name + "|");
                            }
                        }
                        String result = "";
                        if (buffer.length() > 0) {
                            // Removes the trailing "|": records A (added), B (not added) and C
                            // (added) give "A|C|" and then "A|C".
                            result = buffer.subSequence(0, buffer.length() - 1)
                                    .toString();
                        }
                        // The joined string is passed to Logger.e with a "症状" prefix before the
                        // listener receives it.
                        Logger.e("症状 " + result);
                        mOnDataChangedListener.onDataChanged(result);
                    }
                    break;
            }

        }
    }

}

/*
 * Shows a single-wheel school picker and passes the chosen School object to a listener when the
 * confirm button is pressed. The layout and listeners are set up in the constructor, but the wheel
 * has no items until setSchools is called, which copies the list, installs a fresh adapter and
 * selects the first school. Wheel movement updates selectedSchool, and show resets the wheel to
 * its first item before displaying.
 */
package com.hk1949.gdp.physicalexam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.byl.datepicker.wheelview.OnWheelChangedListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.byl.datepicker.wheelview.adapter.WheelViewAdapter;
import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.School;

import java.util.ArrayList;
import java.util.List;

public class ChooseSchoolDialog01 extends Dialog {

    private Context context;
    /**
     * Internal copy of the caller's schools; the adapter reads it on every query.
     */
    private List<School> schools = new ArrayList<>();
    private School selectedSchool;
    private OnSelectSchoolListener onSelectSchoolListener;

    private WheelView schoolsView;
    private View cancelButton;
    private View sureButton;

    private WheelViewAdapter schoolsAdapter;

    public ChooseSchoolDialog01(Context context) {
        super(context, R.style.dialog_warn);
        this.context = context;
        init();
    }


    private void init() {
        setContentView(R.layout.dialog_choose_school_01);
        initView();
        initValue();
        initEvent();
    }

    private void initView() {
        schoolsView = (WheelView) findViewById(R.id.schools);
        cancelButton =  findViewById(R.id.btn_cancel);
        sureButton =  findViewById(R.id.btn_yes);
    }

    private void initValue() {
    }

    private void initEvent() {
        schoolsView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Maps the wheel position straight to the list entry, so the wheel and the list
                // must stay the same length.
                setSelectedSchool(schools.get(newValue));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback, which gets null when the list set last
                // was empty or null.
                cancel();
                if(onSelectSchoolListener != null) {
                    onSelectSchoolListener.onSelectSchool(selectedSchool);
                }
            }
        });
    }


    @Override
    public void show() {
        if(schoolsView != null) {
            // The null check covers a show call before the views exist.
            schoolsView.setCurrentItem(0);
        }
        super.show();
    }

    /**
     * Must be called after construction; a null list is treated as empty, and the first school
     * becomes the default choice.
     */
    public void setSchools(List<School> schools) {
        this.schools.clear();
        if(schools != null) {
            this.schools.addAll(schools);
        }
        // A new adapter is installed so the wheel picks up the new count.
        schoolsView.setViewAdapter(new SchoolAdapter(context));
        setSelectedSchool(getDefaultSelectedSchool());
    }

    public void setOnSelectSchoolListener(OnSelectSchoolListener listener) {
        this.onSelectSchoolListener = listener;
    }


    private void setSelectedSchool(School school) {
        selectedSchool = school;
    }

    private School getDefaultSelectedSchool() {
        return schools.isEmpty() ? null : schools.get(0);
    }

    private class SchoolAdapter extends AbstractWheelTextAdapter {

        protected SchoolAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemsCount() {
            return schools.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return schools.get(index).getSchoolName();
        }
    }


    public interface OnSelectSchoolListener {

        /**
         * 选定后回调这个方法，将选择学校传回
         * @param school 选择的学校
         */
        void onSelectSchool(School school);
    }
}

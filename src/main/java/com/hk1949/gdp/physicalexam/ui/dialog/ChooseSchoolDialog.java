/*
 * Shows a three-wheel picker for school, grade and class built from a list of School objects, and
 * hands the chosen values to a listener when the confirm text is tapped. The constructor picks the
 * first school, its first grade and that grade's first class, builds the layout and wheels, then
 * sets the window width. The three string lists are shared state: the adapters read them on every
 * query, and the wheel listeners refill them and rebuild adapters whenever a higher-level wheel
 * moves. Grade and class lookups read the current pickedSchool, so each setter must run before the
 * lookup that depends on it.
 */
package com.hk1949.gdp.physicalexam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.byl.datepicker.wheelview.OnWheelChangedListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.School;
import com.hk1949.gdp.physicalexam.data.model.StudentSchoolInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChooseSchoolDialog extends Dialog {

    /**
     * Backing lists for the three wheel adapters; they are cleared and refilled in place, and a
     * new adapter is set after each refill so the wheel re-reads the count.
     */
    private List<String> schools = new ArrayList<>();
    private List<String> grades = new ArrayList<>();
    private List<String> classes = new ArrayList<>();

    private Context mContext;
    /**
     * 学校年级班级三级选择器
     */
    private WheelView schoolWheelView;
    private WheelView gradeWheelView;
    private WheelView classWheelView;

    private TextView tvConfirm;
    private TextView tvCancel;

    /**
     * Holds the current choice as strings; it is updated on every wheel change and is the same
     * object passed to the listener on confirm.
     */
    private StudentSchoolInfo pickedSchool = new StudentSchoolInfo();


    private OnDataChangedListener mOnDataChangedListener;

    private List<School> schoolLists;


    /**
     * Order matters: pickDefault fills pickedSchool before initView, because initWheel builds the
     * grade and class lists from it.
     */
    public ChooseSchoolDialog(Context context, int themeResId, List<School> schools) {
        super(context, themeResId);
        this.mContext = context;
        this.schoolLists = schools;
        Log.i("O_O", "==" + " " + this.schoolLists.size());
        pickDefault();
        initView();
        publicDisplay();
    }

    /**
     * 选择默认选项
     */
    private void pickDefault() {
        // With no schools nothing is picked, and initWheel later leaves the grade and class lists
        // empty.
        if (schoolLists == null || schoolLists.isEmpty()) {
            return;
        }
        // The school must be set first because getGradles finds the school by pickedSchool's name,
        // and the grade must be set before getClasses reads it; for a school whose map is {1→3}
        // this picks grade "1" and class "1".
        pickedSchool.setSchool(getSchools().get(0));
        pickedSchool.setGrade(getGradles().get(0));
        pickedSchool.setClassInSchool(getClasses().get(0));
    }

    /**
     * 获取所有学校名
     */
    private List<String> getSchools() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < schoolLists.size(); i++) {
            result.add(schoolLists.get(i).getSchoolName());
        }
        return result;
    }

    /**
     * 根据学校名获取学校
     */
    private School getSchoolByName(String schoolName) {
        // Linear search by name; if two schools share a name the first one wins, and an unknown or
        // null name gives null.
        for (int i = 0; i < schoolLists.size(); i++) {
            if (schoolLists.get(i).getSchoolName().equals(schoolName)) {
                return schoolLists.get(i);
            }
        }
        return null;
    }

    /**
     * 返回当前选择的学校对应的年级
     */
    private List<String> getGradles() {
        // Returns null when the picked school is not found, which initWheel treats as an empty
        // wheel.
        School school = getSchoolByName(pickedSchool.getSchool());
        if (school == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        // Grades come from the map's keys in whatever order its key set iterates, turned into
        // strings such as "3".
        Set<Integer> key = school.getGradleClassPairs().keySet();
        for (Integer grade : key) {
            result.add(String.valueOf(grade));
        }
        return result;
    }

    /**
     * 返回当前选择的年级对应的班级
     */
    private List<String> getClasses() {
        School school = getSchoolByName(pickedSchool.getSchool());
        if (school == null) {
            return null;
        }
        // The picked grade string is parsed back to the map key, and the value is a class count
        // expanded to "1".."n"; a count of 4 gives ["1","2","3","4"] and a count of 0 gives an
        // empty list.
        int classesCount = school.getGradleClassPairs().get(Integer.valueOf(pickedSchool.getGrade()));
        List<String> result = new ArrayList<>();
        for (int i = 1; i <= classesCount; i++) {
            result.add(String.valueOf(i));
        }
        return result;
    }

    /**
     * 设置dialog显示大小
     */
    private void publicDisplay() {
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽高
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Only the width is changed, to 90% of the display width, for example 1080 pixels gives
        // 972.
        lp.width = (int) (metrics.widthPixels * 0.9); // 宽度设置为屏幕宽度90%
        getWindow().setAttributes(lp); // 设置生效
    }

    private void initView() {
        setContentView(R.layout.dialog_choose_class);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        initWheel();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    cancel();
                }
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, and the listener receives
                // pickedSchool itself, not a copy.
                if (isShowing()) {
                    cancel();
                }
                if (mOnDataChangedListener != null) {
                    mOnDataChangedListener.onDataChanged(pickedSchool);
                }
            }
        });
    }


    private void initWheel() {
        schoolWheelView = (WheelView) findViewById(R.id.school_wheelView);
        gradeWheelView = (WheelView) findViewById(R.id.grade_wheelView);
        classWheelView = (WheelView) findViewById(R.id.class_wheelView);
        Log.i("O_O", pickedSchool.getSchool() + ":" + pickedSchool.getGrade() + ":" + pickedSchool.getClassInSchool());
        // The lists are filled before the adapters are created, and the null checks cover the case
        // where no school was picked.
        schools.clear();
        schools.addAll(getSchools());

        grades.clear();
        List<String> initialGrades = getGradles();
        if (initialGrades != null) {
            grades.addAll(initialGrades);
        }

        classes.clear();
        List<String> initialClasses = getClasses();
        if (initialClasses != null) {
            classes.addAll(initialClasses);
        }

        schoolWheelView.setViewAdapter(new SchoolWheelViewAdapter(mContext));
        gradeWheelView.setViewAdapter(new GradeWheelViewAdapter(mContext));
        classWheelView.setViewAdapter(new ClassWheelViewAdapter(mContext));

        schoolWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Sets the school first so getGradles and getClasses below look up the new school.
                pickedSchool.setSchool(schools.get(newValue));
                grades.clear();
                grades.addAll(getGradles());
                gradeWheelView.setViewAdapter(new GradeWheelViewAdapter(mContext));
                // The grade wheel is reset to its first item and the grade recorded from index 0
                // before getClasses runs, since that lookup reads pickedSchool's grade.
                gradeWheelView.setCurrentItem(0);
                pickedSchool.setGrade(grades.get(0));

                classes.clear();
                classes.addAll(getClasses());
                classWheelView.setViewAdapter(new ClassWheelViewAdapter(mContext));
                classWheelView.setCurrentItem(0);
                pickedSchool.setClassInSchool(classes.get(0));
            }
        });

        gradeWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Moving the grade wheel only resets the class wheel; the school stays as it was.
                pickedSchool.setGrade(grades.get(newValue));
                classes.clear();
                classes.addAll(getClasses());
                classWheelView.setViewAdapter(new ClassWheelViewAdapter(mContext));
                classWheelView.setCurrentItem(0);
                pickedSchool.setClassInSchool(classes.get(0));
            }
        });

        classWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The bottom wheel changes nothing else, so only the class is recorded.
                pickedSchool.setClassInSchool(classes.get(newValue));
            }
        });
    }

    private class SchoolWheelViewAdapter extends AbstractWheelTextAdapter {

        protected SchoolWheelViewAdapter(Context context) {
            super(context);
            setTextSize(16);
            setTextColor(context.getResources().getColor(R.color.black_text));
        }

        @Override
        public int getItemsCount() {
            return schools.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return schools.get(index);
        }
    }

    private class GradeWheelViewAdapter extends AbstractWheelTextAdapter {

        protected GradeWheelViewAdapter(Context context) {
            super(context);
            setTextSize(16);
            setTextColor(context.getResources().getColor(R.color.black_text));
        }

        @Override
        public int getItemsCount() {
            return grades.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The suffix is only for display; pickedSchool stores the bare grade string from the
            // list.
            return grades.get(index) + "年级";
        }
    }

    private class ClassWheelViewAdapter extends AbstractWheelTextAdapter {

        protected ClassWheelViewAdapter(Context context) {
            super(context);
            setTextSize(16);
            setTextColor(context.getResources().getColor(R.color.black_text));
        }

        @Override
        public int getItemsCount() {
            return classes.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return classes.get(index) + "班级";
        }
    }


    public interface OnDataChangedListener {

        /**
         * 确认选择后回调选择结果
         * @param school 选择的学校、年级、班级
         */
        void onDataChanged(StudentSchoolInfo school);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }
}

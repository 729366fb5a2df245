/*
 * Shows a dialog with two wheels for choosing a school's grade and class numbers, and reports the
 * pair as plain integers on confirm. setSchool loads the school's grade list and selects its first
 * grade. It then fills the class wheel with the classes the school pairs with that grade. Turning
 * the grade wheel refills the class list and resets the class to its first entry. The adapters
 * read gradesOfSchool and classiesOfGrade directly, and both lists are cleared and refilled rather
 * than replaced. setSchool must run before the grade wheel is turned, because the class lookup
 * dereferences the school field.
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

public class ChooseGradeClassDialog extends Dialog {
    /**
     * Grade numbers in the school's order. Wheel row i shows gradesOfSchool.get(i).
     */
    private List<Integer> gradesOfSchool;
    /**
     * Class numbers of the selected grade. ClassAdapter reads this list, so it is refilled every
     * time selectedGrade changes.
     */
    private List<Integer> classiesOfGrade;

    private School school;

    private WheelView gradeView;
    private WheelView classView;

    private View cancelButton;
    private View sureButton;

    private WheelViewAdapter gradleAdapter;
    private WheelViewAdapter classAdapter;

    /**
     * Both stay 0 until setSchool runs. After that they hold grade and class numbers, not wheel
     * rows.
     */
    private int selectedGrade;
    private int selectedClass;

    private OnSelectGradeClassListener onSelectGradeClassListener;

    private Context context;

    public ChooseGradeClassDialog(Context context) {
        super(context, R.style.dialog_warn);
        this.gradesOfSchool = new ArrayList<>();
        this.classiesOfGrade = new ArrayList<>();
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_choose_grade_class);

        initView();
        initValue();
        initEvent();
    }

    private void initView() {
        gradeView = (WheelView) findViewById(R.id.grades);
        classView = (WheelView) findViewById(R.id.classies);
        cancelButton = findViewById(R.id.btn_cancel);
        sureButton = findViewById(R.id.btn_yes);
    }

    private void initValue() {

    }

    private void initEvent() {
        gradeView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is a wheel row, which is converted to a grade number here. The class is
                // reset after the grade because setSelectedGrade refills classiesOfGrade, which
                // getDefaultSelectedClass then reads.
                setSelectedGrade(gradesOfSchool.get(newValue));
                setSelectedClass(getDefaultSelectedClass());
            }
        });

        classView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Converts the wheel row into a class number from the current grade's list.
                setSelectedClass(classiesOfGrade.get(newValue));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseGradeClassDialog.this.cancel();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseGradeClassDialog.this.cancel();
                if (onSelectGradeClassListener != null) {
                    onSelectGradeClassListener.onSelectGradeClass(selectedGrade, selectedClass);
                }
            }
        });
    }

    @Override
    public void show() {
        // Both wheels are rewound to their first rows each time the dialog is shown. The null
        // checks cover the case where findViewById found no wheel.
        if (gradeView != null) {
            gradeView.setCurrentItem(0);
        }
        if (classView != null) {
            classView.setCurrentItem(0);
        }
        super.show();
    }

    public void setSchool(School school) {
        this.school = school;
        gradesOfSchool.clear();
        // The school and its grade list must be non-null, or this line throws.
        gradesOfSchool.addAll(school.getGradleList());
        classiesOfGrade.clear();
        // Classes are looked up by grade number, not by row. For grades [3, 4] the key is 3, and
        // for an empty grade list the key is the fallback 1.
        classiesOfGrade.addAll(school.getGradleClassListPairs().get(getDefaultSelectedGrade()));

        gradleAdapter = new GradeAdapter(context);
        gradeView.setViewAdapter(gradleAdapter);
        // setSelectedGrade repeats the same lookup for the same grade and rebuilds the class wheel
        // from the result.
        setSelectedGrade(getDefaultSelectedGrade());
        setSelectedClass(getDefaultSelectedClass());
    }

    public void setOnSelectCountyListener(OnSelectGradeClassListener onSelectGradeClassListener) {
        this.onSelectGradeClassListener = onSelectGradeClassListener;
    }

    private int getDefaultSelectedGrade() {
        // Falls back to grade 1 rather than null because grades are primitive ints.
        return gradesOfSchool.isEmpty() ? 1 : gradesOfSchool.get(0);
    }

    private int getDefaultSelectedClass() {
        if (classiesOfGrade != null && !classiesOfGrade.isEmpty()) {
            return classiesOfGrade.get(0);
        }
        // The same fallback applies to an empty class list: class 1.
        return 1;
    }

    private void setSelectedGrade(int grade) {
        this.selectedGrade = grade;
        showClassiesOfSelectedGrade();
    }

    private void setSelectedClass(int classNum) {
        this.selectedClass = classNum;
    }

    private void showClassiesOfSelectedGrade() {
        classiesOfGrade.clear();
        // If the lookup returns null for selectedGrade, addAll throws a NullPointerException.
        classiesOfGrade.addAll(school.getGradleClassListPairs().get(selectedGrade));
        classAdapter = new ClassAdapter(context);
        classView.setViewAdapter(classAdapter);
        classView.setCurrentItem(0);
    }

    private class GradeAdapter extends AbstractWheelTextAdapter {
        protected GradeAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemsCount() {
            return gradesOfSchool.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The label is the grade number followed by the literal 年级, so 3 becomes 3年级.
            return gradesOfSchool.get(index) + "年级";
        }
    }

    private class ClassAdapter extends AbstractWheelTextAdapter {
        protected ClassAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemsCount() {
            return classiesOfGrade.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The label is the class number followed by the literal 班.
            return classiesOfGrade.get(index) + "班";
        }
    }

    public interface OnSelectGradeClassListener {
        void onSelectGradeClass(int grade, int classNum);
    }
}

/*
 * First step of the young-student exam flow: the user picks a city and county, then a school in
 * that county, then a grade and class. Each pick is made through its own dialog, and each new pick
 * clears the choices that depend on it. The city list is requested on create and again on each
 * location tap when a network is available. The school list is requested per county, and whether
 * it comes back empty switches between the tip and the school and grade rows. Confirming checks
 * that every choice is made, then hands them to SelectPackageForYoungActivity under the KEY_
 * constants and closes this screen.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.bean.County;
import com.hk1949.gdp.physicalexam.business.request.LocationRequester;
import com.hk1949.gdp.physicalexam.business.request.SchoolRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetCitiesListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetSchoolListener;
import com.hk1949.gdp.physicalexam.data.model.School;
import com.hk1949.gdp.physicalexam.ui.dialog.ChooseCityCountyDialog;
import com.hk1949.gdp.physicalexam.ui.dialog.ChooseGradeClassDialog;
import com.hk1949.gdp.physicalexam.ui.dialog.ChooseSchoolDialog01;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class SelectSchoolInfoForYoungActivity extends NewBaseActivity {

    /**
     * These keys are shared with SelectPackageForYoungActivity, which reads the same extras in
     * getAndVerifyLaunchParams.
     */
    public static final String KEY_COUNTY = "key_county";
    public static final String KEY_SCHOOL = "key_school";
    public static final String KEY_GRADE = "key_grade";
    public static final String KEY_CLASS = "key_class";

    // UI references.
    private CommonTitle title;
    private View sureButton;

    private ViewGroup chooseLocationLayout;
    private TextView location;
    private ViewGroup chooseSchoolLayout;
    private TextView school;
    private ViewGroup chooseGradeClassLayout;
    private TextView gradeAndClass;

    private ChooseCityCountyDialog chooseCityCountyDialog;
    private ChooseSchoolDialog01 chooseSchoolDialog01;
    private ChooseGradeClassDialog chooseGradeClassDialog;

    // Request
    private LocationRequester locationRequester;
    private SchoolRequester schoolRequester;

    // Data
    private County selectedCounty;
    private School selectedSchool;
    /**
     * A grade or class of 0 means "not chosen": unselectGradeClass resets both to 0, and
     * alreadyInputNecessaryData rejects 0.
     */
    private int selectedGrade;
    private int selectedClass;
    private View tip;
    private View chooseSchoolLabel;
    private View chooseGradeClassLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school_for_young_physical);

        // initView must come first because it creates the dialogs and views that initEvent
        // attaches listeners to; initRequest must precede requestCityAndCounty, which uses
        // locationRequester.
        initView();
        initValue();
        initEvent();
        initRequest();
        requestCityAndCounty();
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        sureButton = findViewById(R.id.sure_button);
        tip = findViewById(R.id.tip);

        chooseCityCountyDialog = new ChooseCityCountyDialog(this);
        chooseLocationLayout = (ViewGroup) findViewById(R.id.choose_location_layout);
        location = (TextView) findViewById(R.id.tv_location);

        chooseSchoolDialog01 = new ChooseSchoolDialog01(this);
        chooseSchoolLabel = findViewById(R.id.choose_school_label);
        chooseSchoolLayout = (ViewGroup) findViewById(R.id.choose_school_layout);
        school = (TextView) findViewById(R.id.tv_school);

        chooseGradeClassDialog = new ChooseGradeClassDialog(this);
        chooseGradeClassLabel = findViewById(R.id.choose_grade_class_label);
        chooseGradeClassLayout = (ViewGroup) findViewById(R.id.choose_grade_class_layout);
        gradeAndClass = (TextView) findViewById(R.id.tv_grade_class);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        chooseLocationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens either way; when offline, netConnect only toasts, and the
                // dialog shows whatever city list it last received.
                if (netConnect()) {
                    requestCityAndCounty();
                }
                chooseCityCountyDialog.show();
            }
        });
        chooseCityCountyDialog.setOnSelectCountyListener(new ChooseCityCountyDialog.OnSelectCountyListener() {
            @Override
            public void onSelectCounty(City city, County county) {
                // selectCityCounty must run first, because requestSchools reads the county code
                // from selectedCounty; a city without counties gives none to request. The school
                // and class chosen for the previous county are then cleared.
                selectCityCounty(city, county);
                if (county != null) {
                    requestSchools();
                }
                unselectSchool();
                unselectGradeClass();
            }
        });
        chooseSchoolLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Schools depend on the county, so the school dialog is blocked until a county has
                // been chosen.
                if (selectedCounty == null) {
                    Toast.makeText(SelectSchoolInfoForYoungActivity.this, "请先选择地区", Toast.LENGTH_SHORT).show();
                } else {
                    chooseSchoolDialog01.show();
                }
            }
        });
        chooseSchoolDialog01.setOnSelectSchoolListener(new ChooseSchoolDialog01.OnSelectSchoolListener() {

            @Override
            public void onSelectSchool(School school) {
                // null when the county's school list is empty, e.g. after its request failed.
                if (school == null) {
                    return;
                }
                // The chosen school is passed to the grade and class dialog, and the earlier grade
                // and class are cleared so they cannot carry over to a different school.
                selectSchool(school);
                chooseGradeClassDialog.setSchool(school);
                unselectGradeClass();
            }
        });
        chooseGradeClassLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same ordering rule applies here: grade and class can only be picked once a
                // school is set.
                if (selectedSchool == null) {
                    Toast.makeText(SelectSchoolInfoForYoungActivity.this, "请先选择学校", Toast.LENGTH_SHORT).show();
                } else {
                    chooseGradeClassDialog.show();
                }
            }
        });
        chooseGradeClassDialog.setOnSelectCountyListener(new ChooseGradeClassDialog.OnSelectGradeClassListener() {

            @Override
            public void onSelectGradeClass(int grade, int classNo) {
                selectGradeClass(grade, classNo);
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The next screen is only opened when every choice is present; this screen then
                // finishes, and the next screen's change-school button starts a new one.
                if (alreadyInputNecessaryData()) {
                    Intent intent = new Intent(SelectSchoolInfoForYoungActivity.this, SelectPackageForYoungActivity.class);
                    intent.putExtras(getSelectResult());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initRequest() {
        locationRequester = new LocationRequester();
        schoolRequester = new SchoolRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationRequester != null) {
            locationRequester.cancelAllRequest();
        }
        if (schoolRequester != null) {
            schoolRequester.cancelAllRequest();
        }
    }

    /**
     * The bundle becomes the next activity's extras, so the keys must match what
     * SelectPackageForYoungActivity reads back.
     */
    private Bundle getSelectResult() {
        Bundle result = new Bundle();
        result.putSerializable(KEY_COUNTY, selectedCounty);
        result.putSerializable(KEY_SCHOOL, selectedSchool);
        result.putInt(KEY_GRADE, selectedGrade);
        result.putInt(KEY_CLASS, selectedClass);

        return result;
    }

    /**
     * Checks run in selection order, and only the first missing item is toasted. For example, if
     * the county and school are set but the class is 0, the user sees "请选择班级".
     */
    private boolean alreadyInputNecessaryData() {
        if (selectedCounty == null) {
            Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (selectedSchool == null) {
            Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (selectedGrade == 0 || selectedClass == 0) {
            Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * A null city or county leaves its half blank around the single space; for example, a city
     * with a null county displays as the city name followed by a space.
     */
    private void selectCityCounty(City selectedCity, County selectedCounty) {
        this.selectedCounty = selectedCounty;

        String str = "";
        str += (selectedCity == null ? "" : selectedCity.getCityName());
        str += " ";
        str += (selectedCounty == null ? "" : selectedCounty.getCountyName());
        location.setText(str);
    }

    private void selectSchool(School selectedSchool) {
        this.selectedSchool = selectedSchool;
        school.setText(selectedSchool.getSchoolName());
    }

    /**
     * "必选" is the placeholder shown whenever a choice is cleared, matching unselectGradeClass.
     */
    private void unselectSchool() {
        selectedSchool = null;
        school.setText("必选");
    }

    private void selectGradeClass(int selectedGrade, int selectedClass) {
        this.selectedGrade = selectedGrade;
        this.selectedClass = selectedClass;

        String str = "";
        str += selectedGrade;
        str += "年级 ";
        str += selectedClass;
        str += "班";
        gradeAndClass.setText(str);
    }

    private void unselectGradeClass() {
        selectedGrade = 0;
        selectedClass = 0;
        gradeAndClass.setText("必选");
    }

    /**
     * flag is true when the county has schools. In that case the tip is hidden and the school and
     * grade rows are shown; when flag is false, only the tip shows.
     */
    private void haveYoungPhysical(boolean flag) {
        int visible = flag ? View.GONE : View.VISIBLE;
        tip.setVisibility(visible);

        visible = flag ? View.VISIBLE : View.GONE;
        chooseSchoolLabel.setVisibility(visible);
        chooseSchoolLayout.setVisibility(visible);

        chooseGradeClassLabel.setVisibility(visible);
        chooseGradeClassLayout.setVisibility(visible);
    }

    /**
     * Each call shows a progress dialog. On success the cities are handed to the city dialog; on
     * failure the message is toasted and the dialog keeps its previous list.
     */
    private void requestCityAndCounty() {
        showProgressDialog("加载中...");
        locationRequester.searchPhysicalCity(new OnGetCitiesListener() {
            @Override
            public void onGetCitiesSuccess(List<City> cityList) {
                hideProgressDialog();
                chooseCityCountyDialog.setCities(cityList);
            }

            @Override
            public void onGetCitiesFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(SelectSchoolInfoForYoungActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestSchools() {
        showProgressDialog("加载中...");
        // selectedCounty is non-null here because the only caller checks the county before
        // calling.
        schoolRequester.querySchoolByCounty(selectedCounty.getCountyCode(), new OnGetSchoolListener() {
            @Override
            public void onGetSchoolSuccess(List<School> schoolList) {
                hideProgressDialog();
                chooseSchoolDialog01.setSchools(schoolList);
                // An empty result switches the screen to the tip, since no school can be picked
                // for this county.
                haveYoungPhysical(!schoolList.isEmpty());
            }

            @Override
            public void onGetSchoolFail(Exception e) {
                hideProgressDialog();
                // An empty list clears the previous county's schools from the dialog. Row
                // visibility is left as the last successful request set it.
                chooseSchoolDialog01.setSchools(new ArrayList<School>());
                Toast.makeText(SelectSchoolInfoForYoungActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The check requires an active network that reports both connected and available; anything
     * else counts as offline and shows a toast.
     */
    private boolean netConnect() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected() && ni.isAvailable()) {
            return true;
        } else {
            Toast.makeText(getActivity(), "无网路连接,请检查您的网络", Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}

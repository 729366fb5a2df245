/*
 * Hosts two tabs, a log and a curve, each backed by a fragment placed in tabframe, and switches
 * between them when a tab header is tapped. onCreate binds the views, then initValue creates both
 * fragments and gets the fragment manager that setTabSelection needs, so the log tab is selected
 * only after those steps. Each switch hides any added fragment, recolours the headers and
 * underlines, then adds the chosen fragment on its first visit or shows it on later ones, so both
 * fragments stay alive across switches.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.uricacid.ui.fragment.UACurveFragment;
import com.hk1949.gdp.device.uricacid.ui.fragment.UALogFragment;
import com.hk1949.gdp.widget.CommonTitle;

public class UricAcidAnalysisActivity extends NewBaseActivity {
    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.tv_log)
    TextView tvLog;
    @BindView(R.id.view_bottom_log)
    View viewBottomLog;
    @BindView(R.id.layout_log)
    LinearLayout layoutLog;
    @BindView(R.id.tv_curve)
    TextView tvCurve;
    @BindView(R.id.view_bottom_curve)
    View viewBottomCurve;
    @BindView(R.id.layout_curve)
    LinearLayout layoutCurve;
    @BindView(R.id.tabframe)
    FrameLayout tabframe;

    /**
     * Set in initValue; setTabSelection dereferences it, so no tab can be selected before
     * initValue has run.
     */
    private FragmentManager fragmentManager;

    /**
     * Created once per activity instance and reused, so switching tabs keeps each fragment instead
     * of recreating it.
     */
    private UALogFragment uaLogFragment;
    private UACurveFragment uaCurveFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uric_acid_analysis);
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
        // Index 1 opens the screen on the log tab.
        setTabSelection(1);
    }


    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {
        initFragments();
        fragmentManager = getSupportFragmentManager();
    }

    private void initFragments() {
        uaLogFragment = new UALogFragment();
        uaCurveFragment = new UACurveFragment();
    }

    @Override
    protected void initRequest() {

    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }


    /**
     * Any other view id falls through the switch and does nothing.
     */
    @OnClick({R.id.layout_log, R.id.layout_curve})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_log:
                setTabSelection(1);
                break;
            case R.id.layout_curve:
                setTabSelection(2);
                break;
        }
    }

    /**
     * Index 1 selects the log tab and 2 the curve tab. Any other value still hides both fragments
     * and commits, leaving the frame empty and the header colours unchanged.
     */
    private void setTabSelection(int index) {
        int textNomale = getResources().getColor(R.color.gray_2);
        int bootomNomal = getResources().getColor(R.color.gray);

        int textSelected = getResources().getColor(R.color.blue_1);
        int bootomSelected = getResources().getColor(R.color.blue_1);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding everything first means only the chosen fragment ends up visible, whether it is
        // being added or shown.
        hideAllFragments(fragmentTransaction);
        switch (index) {
            case 1:
                tvLog.setTextColor(textSelected);
                viewBottomLog.setBackgroundColor(bootomSelected);
                tvCurve.setTextColor(bootomNomal);
                viewBottomCurve.setBackgroundColor(textNomale);
                // isAdded decides between add and show. For example, the first tap on log adds
                // uaLogFragment into tabframe, and later taps only show it, so it is never added
                // twice.
                if (!uaLogFragment.isAdded()) {
                    fragmentTransaction.add(R.id.tabframe, uaLogFragment);
                } else {
                    fragmentTransaction.show(uaLogFragment);
                }
                break;
            case 2:
                tvLog.setTextColor(bootomNomal);
                viewBottomLog.setBackgroundColor(textNomale);
                tvCurve.setTextColor(textSelected);
                viewBottomCurve.setBackgroundColor(bootomSelected);
                if (!uaCurveFragment.isAdded()) {
                    fragmentTransaction.add(R.id.tabframe, uaCurveFragment);
                } else {
                    fragmentTransaction.show(uaCurveFragment);
                }
                break;
        }

        // Colours above change immediately, while the committed fragment changes are applied later
        // on the main thread.
        fragmentTransaction.commit();

    }

    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        // The null checks cover calls made before initFragments, and only fragments that are
        // already added are hidden.
        if (uaCurveFragment != null && uaCurveFragment.isAdded())
            fragmentTransaction.hide(uaCurveFragment);
        if (uaLogFragment != null && uaLogFragment.isAdded())
            fragmentTransaction.hide(uaLogFragment);
    }
}

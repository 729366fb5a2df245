/*
 * First page of the nutrition meal-planning screen. initViews sets the root layout, then fits the
 * header background, fills the user panel, attaches the child FirstPageSubBottomFragment and wires
 * the action buttons. The child, held in recommend, is shared by the click handlers and
 * onActivityResult, so it must exist before any of them run. In guide mode the member-switch panel
 * is hidden and clicks lead to the verify-code login screen. Otherwise the panel shows the current
 * user's name, sex, age and avatar, and shows them again when a member-switch result returns.
 */
package com.hk1949.gdp.yingyangpeican;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.gdp.utils.AgeUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.PictureHelper;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.gdp.widget.NutritionDietAssessReportDialog;
import com.hk1949.gdp.widget.SaveDietDialog;

/**
 * 营养配餐的第一页
 */
public class FirstPageFragment extends BaseFragment
{
    /**
     * Created once in initBottomPannel. It supplies group data, loads another group, refreshes
     * after a result and receives every forwarded activity result.
     */
    FirstPageSubBottomFragment recommend;

    Button btnExchangeMember;
    View layExchangeMember;
    TextView tvClickMe;
    TextView tvClickMeDes;
    ImageView ivHead;

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_nutrition_diet_firstpage);

        final View layTop = findViewById(R.id.layTop);
        // The post runs after layout, when layTop has a measured size. Run right away, width and
        // height would still be 0 and the crop could not match the area.
        layTop.post(new Runnable() {

            @Override
            public void run() {
                final int width = layTop.getMeasuredWidth();
                final int height = layTop.getMeasuredHeight();
                BitmapDrawable drawable = (BitmapDrawable) getResources()
                        .getDrawable(R.drawable.nutrition_diet_bg1);
                Bitmap destBtp = drawable.getBitmap();
                // The bundled background bitmap and the measured size go to PictureHelper, and the
                // returned bitmap becomes layTop's background.
                Bitmap resultBtp = PictureHelper.getCropImageByScale(destBtp,
                        width, height);
                BitmapDrawable bgDrawable = new BitmapDrawable(getResources(),
                        resultBtp);
                layTop.setBackgroundDrawable(bgDrawable);

            }
        });
        // initBottomPannel creates recommend. The listeners added in initOtherViews call into it,
        // so they work only after it has run.
        initUserPannel();
        initBottomPannel();
        initOtherViews();
    }

    // 下面的一些view
    TextView tvRecommand;
    TextView tvSelfChoosen;
    View layNextGroup;// 换一组
    View layAssess;// 我的营养
    View layCollect;// 收藏

    private void initOtherViews() {
        tvRecommand = (TextView) findViewById(R.id.tvRecommand);
        tvSelfChoosen = (TextView) findViewById(R.id.tvSelfChoosen);
        layNextGroup = findViewById(R.id.layNextGroup);
        layAssess = findViewById(R.id.layAssess);
        layCollect = findViewById(R.id.layCollect);
        layNextGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "Change group" hands the work to the child fragment's rqOneDayRec.
                recommend.rqOneDayRec();
            }
        });

        layAssess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast assumes the host is a BaseActivity. The dialog is given the child's
                // current group data, shown, and then initRQs is called before rqAccess, in that
                // order.
                NutritionDietAssessReportDialog dialog = new NutritionDietAssessReportDialog(getActivity(), R.style.dialog_warn);
                dialog.setGroupData(recommend.getGroupData());
                dialog.setActivity((BaseActivity) getActivity());
                dialog.show();
                dialog.initRQs();
                dialog.rqAccess();
            }

        });

        layCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In guide mode the collect button shows a notice with only the second button.
                // Tapping it closes the notice and opens login with request code 10001.
                if (AppConfig.isGuideMode()) {
                    final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
                    dialog.getBtn_choice1().setVisibility(View.GONE);
                    dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                            startActivityForResult(intent, 10001);
                        }
                    });
                } else {
                    // A signed-in user gets the save-diet dialog instead.
                    new SaveDietDialog(getActivity(), R.style.dialog_warn).show();
                }
            }
        });
    }

    /**
     * Replaces whatever is in the layBottom container. The commit is applied asynchronously, not
     * at once.
     */
    public void setFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.layBottom, fragment).commit();
    }

    private void initBottomPannel() {
        recommend = new FirstPageSubBottomFragment();
        Bundle arg = new Bundle();
        // The child is told not to run in automatic mode.
        arg.putBoolean("isAutoMode", false);
        recommend.setArguments(arg);
        setFragment(recommend);
    }

    private void initUserPannel() {
        layExchangeMember = findViewById(R.id.layExchangeMember);
        btnExchangeMember = (Button) findViewById(R.id.btnExchangeMember);
        btnExchangeMember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExchangeMemberActivity.class);
                // Request code 2 is handled in onActivityResult: on RESULT_OK the user panel and
                // the child's data are reloaded.
                startActivityForResult(intent, 2);
            }
        });
        tvClickMe = (TextView) findViewById(R.id.tvClickMe);
        tvClickMeDes = (TextView) findViewById(R.id.tvClickMeDes);
        ivHead = (ImageView) findViewById(R.id.ivHead);
        // 显示用户体征数据
        if (AppConfig.isGuideMode()) {
            // Guide mode has no member to switch, so the panel is removed, and tapping the name
            // area opens login with code 10001.
            layExchangeMember.setVisibility(View.GONE);
            tvClickMe.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            VerifyCodeLoginActivity.class);
                    startActivityForResult(intent, 10001);
                }
            });
        } else {
            resetUserInfo();
        }
    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes 1 and 2 with RESULT_OK get the same refresh. Every result is then forwarded to
        // recommend, including 10001, cancelled results and other codes.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            resetUserInfo();
            recommend.refreshData();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            resetUserInfo();
            recommend.refreshData();
        }
        recommend.onActivityResult(requestCode, resultCode, data);
    }

    private void resetUserInfo() {
        String name = mUserManager.getPersonName();
        tvClickMe.setText(name);
        // The birth date is stored as a numeric timestamp string. Long.parseLong throws
        // NumberFormatException if it is null or not a number.
        long birthTimeStamp = Long.parseLong(mUserManager.getDateOfBirth());
        int age = AgeUtil.getAge(birthTimeStamp);
        String sex = mUserManager.getSex();
        // The age text appears only for a positive age. For example, 32 gives "女 32岁", while 0
        // leaves the sex followed by blank spaces.
        tvClickMeDes.setText(sex + " " + (age > 0 ? age + "岁" : " "));
        // The avatar is loaded through ImageLoader's circle option, with nutrition_diet_head as
        // the default image.
        ImageLoader.displayImage(mUserManager.getPicPath(), ivHead, ImageLoader.getCircle(R.drawable.nutrition_diet_head));
        layExchangeMember.setVisibility(View.VISIBLE);
    }
}

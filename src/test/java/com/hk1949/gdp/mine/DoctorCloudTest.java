/*
 * Robolectric test that reaches a doctor through a risk assessment's expert team and gives clouds
 * with a note. It walks the assessment list, the detail's third tab, the team list, the doctor
 * detail and the send screen. It then checks the validation toasts, the stored cloud record, the
 * balance falling from 3 to 1, and that closing the done dialog finishes the screen.
 */
package com.hk1949.gdp.mine;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.ui.activity.AssessmentDetailActivity;
import com.hk1949.gdp.assessment.ui.activity.RiskAssessmentActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.doctor.DoctorDetailInfoActivity;
import com.hk1949.gdp.mine.wallet.activity.SendDocCloudActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Give clouds with a thank-you note to a doctor (an assessment's expert team, the doctor detail, SendDocCloudActivity). */
public class DoctorCloudTest extends MineScreens {

    @Test
    public void givesCloudsToDoctor() throws Exception {
        Person me = login("13800000042");
        // Takes the logged-in person to be the first person row. Setting the balance to 3 makes 5
        // clouds too many and 2 enough.
        Map<String, Object> myRow = server.store().rows("person").get(0);
        myRow.put("cloudNum", 3);
        // the doctor from an assessment's expert team, its only way in
        RiskAssessmentActivity types = Robolectric.buildActivity(RiskAssessmentActivity.class).setup().get();
        ListView typeList = (ListView) types.findViewById(R.id.lv_list);
        // The adapter is set only after loading, so it is checked for null before its count is
        // read.
        assertTrue(waitFor(() -> typeList.getAdapter() != null && typeList.getAdapter().getCount() == 1));
        tapItem(typeList, 0);
        AssessmentDetailActivity detail = follow(types, AssessmentDetailActivity.class);
        ViewPager tabs = (ViewPager) detail.findViewById(R.id.vPager);
        // The pager has three tabs, and index 2 holds the expert team. The team lists two doctors,
        // and the first one is opened.
        assertTrue(waitFor(() -> tabs.getAdapter().getCount() == 3));
        tabs.setCurrentItem(2);
        settle(100);
        ListView team = (ListView) detail.findViewById(R.id.lv_team);
        assertEquals(2, team.getAdapter().getCount());
        tapItem(team, 0);
        DoctorDetailInfoActivity doctor = follow(detail, DoctorDetailInfoActivity.class);
        SendDocCloudActivity screen = follow(doctor, R.id.btn_send_cloud, SendDocCloudActivity.class);
        TextView price = (TextView) screen.findViewById(R.id.tv_per_cloud_price);
        // The price line appears only after loading, so the test waits for it before using the
        // screen.
        assertTrue(waitFor(() -> price.getText().toString().equals("(1朵彩云=1.0)")));
        assertEquals("王建国", ((TextView) screen.findViewById(R.id.tv_doc_name)).getText().toString());

        // Submitting with no cloud count picked is refused with a toast.
        click(screen, R.id.btn_submit);
        assertEquals("请选择彩云", toast());
        // The 5-cloud button's parent holds only its label, [5朵], which is checked before tapping.
        assertEquals("[5朵]", com.hk1949.gdp.im.Views.texts((android.view.View) screen.findViewById(R.id.iv_caiyun5).getParent()).toString());
        click(screen, R.id.iv_caiyun5);
        ((EditText) screen.findViewById(R.id.et_content)).setText("谢谢医生");
        click(screen, R.id.btn_submit);
        // With a balance of 3, picking 5 is refused by a toast that asks the user to buy clouds
        // first.
        assertEquals("您的彩云个数不够，请先购买彩云", toast());

        // Picking 2 replaces the choice and shows its label. Submitting then stores one
        // cloudRecord with the note and dispatch person type 1, and the balance falls from 3 to 1.
        click(screen, R.id.iv_caiyun2);
        assertEquals("2朵 这世界只有我俩", ((TextView) screen.findViewById(R.id.tv_cloud_info)).getText().toString());
        click(screen, R.id.btn_submit);
        assertTrue(waitFor(() -> server.store().rows("cloudRecord").size() == 1));
        Map<String, Object> record = server.store().rows("cloudRecord").get(0);
        assertEquals("谢谢医生", record.get("content"));
        assertEquals("1", String.valueOf(record.get("dispatchPersonType")));
        assertEquals("1", String.valueOf(myRow.get("cloudNum")));
        // The done dialog can appear after the record is written, so the wait checks that it is
        // showing and has its confirm button.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null));
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btn_confirm).performClick();
        assertTrue(screen.isFinishing());
    }
}

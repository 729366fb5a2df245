package com.hk1949.gdp.mine;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.mine.wallet.activity.SendDocCloudActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J38: give clouds with a thank-you note to a doctor (SendDocCloudActivity, as the doctor detail starts it). */
public class DoctorCloudTest extends MineScreens {

    @Test
    public void givesCloudsToDoctor() throws Exception {
        Person me = login("13800000042");
        Map<String, Object> myRow = server.store().rows("person").get(0);
        myRow.put("cloudNum", 3);
        DoctorBean doctor = new Gson().fromJson(new Gson().toJson(server.store().rows("doctor").get(0)), DoctorBean.class);
        Intent intent = new Intent(app, SendDocCloudActivity.class).putExtra("bean", doctor);
        SendDocCloudActivity screen = Robolectric.buildActivity(SendDocCloudActivity.class, intent).setup().get();
        TextView price = (TextView) screen.findViewById(R.id.tv_per_cloud_price);
        assertTrue(waitFor(() -> price.getText().toString().equals("(1朵彩云=1.0)")));
        assertEquals("王建国", ((TextView) screen.findViewById(R.id.tv_doc_name)).getText().toString());

        click(screen, R.id.btn_submit);
        assertEquals("请选择彩云", toast());
        click(screen, R.id.iv_caiyun5);
        ((EditText) screen.findViewById(R.id.et_content)).setText("谢谢医生");
        click(screen, R.id.btn_submit);
        assertEquals("您的彩云个数不够，请先购买彩云", toast());

        click(screen, R.id.iv_caiyun2);
        assertEquals("2朵 这世界只有我俩", ((TextView) screen.findViewById(R.id.tv_cloud_info)).getText().toString());
        click(screen, R.id.btn_submit);
        assertTrue(waitFor(() -> server.store().rows("cloudRecord").size() == 1));
        Map<String, Object> record = server.store().rows("cloudRecord").get(0);
        assertEquals("谢谢医生", record.get("content"));
        assertEquals("1", String.valueOf(record.get("dispatchPersonType")));
        assertEquals("1", String.valueOf(myRow.get("cloudNum")));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null));
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btn_confirm).performClick();
        assertTrue(screen.isFinishing());
    }
}

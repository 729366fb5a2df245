/*
 * Lets the user rate a private doctor order and submit a text comment. onCreate builds the comment
 * request, reads the order from the "bean" extra, fills the doctor info block from it, and
 * registers a PubComment callback. When the user submits, the callback builds the appraisal
 * payload from the order, the user and the rating, and sends it. On success the screen returns
 * RESULT_OK to its caller and closes.
 */
package com.hk1949.gdp.doctor;

import android.os.Bundle;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.comment.PubComment;
import com.hk1949.gdp.doctor.pub.PubPrivateDoctorInfo;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorOrderCommentActivity extends BaseActivity{

	JsonRequestProxy rq_comment;

	PrivateDoctorOrderBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.private_doctor_comment);

		// Must run before the comment callback can fire, since rqComment sends through rq_comment.
		initRQs();

		setTitle("评价订单");
		setLeftImageButtonListener(finishActivity);

		// The order bean is required: both PubPrivateDoctorInfo and rqComment read doctor and
		// service ids from it.
		bean = (PrivateDoctorOrderBean) getIntent().getSerializableExtra("bean");

		new PubPrivateDoctorInfo(getActivity()).initView(bean);

		new PubComment(getActivity()).setComment(new PubComment.Comment() {
			@Override
			public void comment(String content, float score) {
				Logger.e("comment " + content + " rating " + score);
				try {
					// The float rating is cut to an int, e.g. 4.5 becomes 4.
					rqComment(content, (int) score);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initRQs(){
		rq_comment = new JsonRequestProxy(URL.commentPrivateDoctorOrder(mUserManager.getToken()));
		rq_comment.setJsonResponseListener(new CommonJsonResponseListener(getActivity()){
			@Override
			public void onResponseSuccess(String result) {
				// On a reply that is not a success, getSussessJSON gives null and the screen stays
				// open with no result set.
				JSONObject obj = getSussessJSON(result);
				if(obj != null){
					ToastFactory.showToast(getActivity(), "评论成功");
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onResponseLocal(String result) {

			}
		});
	}

	private void rqComment(String content, int score) throws JSONException{
		JSONObject job = new JSONObject();
		job.put("serviceIdNo", bean.getServiceIdNo());
		// Appraisal time is the device clock in epoch milliseconds at the moment of sending.
		job.put("apprasieDateTime", System.currentTimeMillis());
		job.put("personIdNo", mUserManager.getPersonId());
		job.put("hospitalIdNo", bean.getDoctorInfo().getHospitalIdNo());
		job.put("deptCode", bean.getDoctorInfo().getDeptCode());
		job.put("doctorIdNo", bean.getDoctorInfo().getDoctorIdNo());
		// One rating fills three fields; recommendDegree is scaled by 20, so a score of 4 sends 80
		// and 5 sends 100.
		job.put("satisfactionDegree", score);
		job.put("serviceQuality", score);
		job.put("recommendDegree", score * 20);
		job.put("appraiseContent", content);

		sendRQ(rq_comment, job);
	}
	
}

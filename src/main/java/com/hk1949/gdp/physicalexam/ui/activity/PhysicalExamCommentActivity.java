/*
 * Lets the user rate and review an exam order passed in as the "bean" extra, shows its package
 * picture, name and charge, and posts the review as JSON. onCreate reads the order before
 * initViews uses it and builds the request proxy in initRQs before PubComment's callback can send
 * through it. A single star rating fills several score fields, and a successful response returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.comment.PubComment;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalExamCommentActivity extends BaseActivity{

	NewPhysicalExamOrder bean;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	JsonRequestProxy rq_comment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bean = (NewPhysicalExamOrder) getIntent().getSerializableExtra("bean");
		setContentView(R.layout.physical_exam_comment);
		initViews();
		initRQs();
		
		setTitle("评价订单");
		setLeftImageButtonListener(finishActivity);
		
		PubComment comment = new PubComment(getActivity());
		comment.setComment(new PubComment.Comment() {
			@Override
			public void comment(String content, float rating) {
				Logger.e("comment " + content + " rating " + rating);
				try {
					// The float rating is truncated toward zero by the cast, so 4.5 stars is sent
					// as 4; a JSON build error is only printed.
					rqComment(content, (int) rating);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initViews(){
		ImageView iv_pic = (ImageView) findViewById(R.id.iv_pic);
		TextView tv_package_name = (TextView) findViewById(R.id.tv_package_name);
		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		
		ImageLoader.displayImage(bean.getPhysicalInfo().getPackagePic(), iv_pic, 
				ImageLoader.getCommon(R.drawable.pic_thumb_bg));
		tv_package_name.setText(bean.getPackageName());
		tv_money.setText("¥" + bean.getCharge());
	}
	
	private void initRQs(){
		// The token is read once here and built into the URL, so every send uses the token that
		// was current when the screen opened.
		rq_comment = new JsonRequestProxy(URL.commentExamOrder(mUserManager.getToken()));
		rq_comment.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
			@Override
			public void onResponseSuccess(String response) {
				JSONObject result = getSussessJSON(response);
				// The screen closes only when getSussessJSON yields a non-null object; otherwise
				// the user stays on it.
				if(result != null) {
					ToastFactory.showToast(getActivity(), "评论成功");
					setResult(RESULT_OK);
					finish();
				}
			}
			
			@Override
			public void onResponseLocal(String response) {
				
			}
		});
	}
	
	private void rqComment(String content, int star) throws JSONException{
		JSONObject object = new JSONObject();
		object.put("serviceIdNo", bean.getServiceIdNo());
		object.put("apprasieDateTime", System.currentTimeMillis());
		object.put("personIdNo", mUserManager.getPersonId());
		object.put("hospitalIdNo", bean.getHospitalIdNo());
		// One star value fills both satisfaction and service quality, and recommendDegree scales
		// it by 20, so 4 stars become 80 and 5 become 100.
		object.put("satisfactionDegree", star);
		object.put("serviceQuality", star);
		object.put("recommendDegree", star * 20);
		object.put("appraiseContent", content);
		sendRQ(rq_comment, object);
	}
	
}

/*
 * Fills the rows of a blood-pressure knowledge list from HealthInfoBean items, and opens the
 * tapped article in SharedWebViewer. getView reuses recycled row views through a ViewHolder stored
 * as the view's tag. initValue then binds the title, the indented summary, the formatted publish
 * date and the title picture. initEvent attaches a click handler to the title area. Both steps
 * read the bean at the same position from mDatas, which BaseListAdapter holds, so a recycled row
 * shows and opens the item at its current position.
 */
package com.hk1949.gdp.device.bloodpressure.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.bean.HealthInfoBean;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;

import java.util.List;

public class BPKnowledgeAdapter extends BaseListAdapter<HealthInfoBean> {

	public BPKnowledgeAdapter(Context context, List<HealthInfoBean> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is supplied; the holder keeps the
		// findViewById results so reused rows skip those lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_bp_knowledge, null);
			viewHolder = new ViewHolder();
			viewHolder.initView(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Values and the listener are rebound on every call, because a recycled view still carries
		// the previous row's text, image and click handler.
		initValue(viewHolder, position);
		initEvent(viewHolder, position);
		return convertView;
	}

	private void initValue(ViewHolder holder, int position) {
		HealthInfoBean healthInfo = mDatas.get(position);
		holder.tvTitle.setText(healthInfo.getTitle());
		// A null summary becomes empty text, and the leading full-width spaces indent its first
		// line.
		holder.tvSummary.setText("　　" + (healthInfo.getSummary() == null ? "" : healthInfo.getSummary()));
		// A missing publish date leaves the field blank rather than passing null to DateUtil.
		holder.tvDate
				.setText(healthInfo.getPublishDate() == null ? ""
						: DateUtil.getFormatDate(
								healthInfo.getPublishDate(), "yyyy-MM-dd"));

		String imageUrl;
		// The same placeholder options are passed on every call; when the bean has no title
		// picture, an empty URL is given instead of building one.
		if (!StringUtil.isNull(healthInfo.getTitlePic())) {
			imageUrl = URL.getHealthPic(healthInfo.getTitlePic());
		} else {
			imageUrl = "";
		}
		ImageLoader.displayImage(imageUrl, holder.ivDiet,
				ImageLoader.getCommon(R.drawable.default_liebiao_fuwu));
	}

	private void initEvent(ViewHolder holder, int position) {
		// Declared final so the anonymous listener captures the bean bound to this row at bind
		// time.
		final HealthInfoBean healthInfo = mDatas.get(position);
		holder.layoutTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extras carry the content id, the detail URL built from that id, the title,
				// picture and summary; "type" marks it as an info item for the viewer.
				Intent intent = new Intent(mContext, SharedWebViewer.class);
				intent.putExtra("type", "Info");
				Logger.e("get content id ", "bean.contentIdNo value"
						+ healthInfo.contentIdNo);
				intent.putExtra("id", healthInfo.contentIdNo);
				intent.putExtra("title", healthInfo.getTitle());
				intent.putExtra("URL", URL.getInfoDetailURL(healthInfo.contentIdNo));
				intent.putExtra("image", healthInfo.getTitlePic());
				intent.putExtra("func", healthInfo.getSummary());
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Caches the row's child views, so getView finds them only once per inflated row.
	 */
	public class ViewHolder {
		private ImageView ivDiet;
		private TextView tvTitle;
		private TextView tvSummary;
		private TextView tvDate;
		private View layoutTitle;

		public void initView(View convertView) {
			ivDiet = (ImageView) convertView.findViewById(R.id.iv_diet);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title_diet);
			tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
			tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			layoutTitle = convertView.findViewById(R.id.layout_title);
		}
	}
}

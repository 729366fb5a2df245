/*
 * Shows one rating bar under each evaluation prompt and remembers the integer rating given in each
 * row, keyed by position. A user change writes the rating into the ratings map and then reports
 * the position and value to the CallBack set with setCallBack. Binding a row reads the same map
 * back, so recycled rows show their own rating.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.Logger;

public class EvaluateOrderAdapter extends BaseAdapter {

    private String[] mEvaluates = new String[]{};
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Maps position to rating. A row that was never rated reads back as 0, the SparseIntArray
     * default.
     */
    private SparseIntArray ratings = new SparseIntArray();

    public EvaluateOrderAdapter(Context context, String[] mEvaluates) {
        this.context = context;
        this.mEvaluates = mEvaluates;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mEvaluates.length;
    }

    @Override
    public String getItem(int position) {
        return mEvaluates[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.public_evaluate_service,
                    null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvEvaluateExplain.setText(getItem(position));
        // The old listener is removed before setRating. Otherwise, setting the stored value on a
        // recycled bar would fire the listener of the row this view showed earlier and write the
        // rating under that row's position.
        holder.rbarComposite.setOnRatingBarChangeListener(null);
        holder.rbarComposite.setRating(ratings.get(position));
        holder.rbarComposite
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating,
                                                boolean fromUser) {
                        // The float rating is truncated, so 3.5 is stored and reported as 3. It is
                        // stored even when no callback is set.
                        ratings.put(position, (int) rating);
                        if (callBack != null) {
                            Logger.e("gjj", " rating value " + rating);
                            callBack.select(position, (int) rating);
                        }
                    }
                });
        return convertView;
    }

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        public void select(int position, int value);
    }

    public class ViewHolder {
        private TextView tvEvaluateExplain;
        private RatingBar rbarComposite;

        private void initViews(View view) {
            tvEvaluateExplain = (TextView) view
                    .findViewById(R.id.tv_evaluate_explain);
            rbarComposite = (RatingBar) view
                    .findViewById(R.id.rbar_composite);
        }

    }

}

/*
 * Binds lessons to a RecyclerView, showing each one's title picture and title in an inflated row.
 * Each row's play button passes the bound LessonBean to an OnItemClick callback if one has been
 * set. The adapter keeps the list reference it was given and reads from it both when binding and
 * when a tap happens.
 */
package com.hk1949.gdp.home.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.LessonBean;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.ViewHolder> {

    private Context context;
    private List<LessonBean> lessons;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    private OnItemClick onItemClick;

    public LessonAdapter(Context context, List<LessonBean> values) {
        this.context = context;
        this.lessons = values;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_lesson_view,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        initValue(holder,position);
        initEvent(holder,position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so binding, which reads the list directly, is only
        // reached for positions counted here.
        return lessons==null?0:lessons.size();
    }

    private void initValue(ViewHolder holder, int position) {
        LessonBean lessonBean = lessons.get(position);
        ImageLoader.displayImage(lessonBean.getTitlePic(), holder.ivLessonPic, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu));
        holder.tvLessonName.setText(lessonBean.getTitle());

    }

    /**
     * The handler is replaced on every bind, so a recycled holder never reports the item it showed
     * before.
     */
    private void initEvent(ViewHolder holder, final int position) {
        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClick!=null){
                    // The lesson is looked up at tap time using the position captured at bind
                    // time, so the item passed is whatever the list holds at that index when the
                    // tap happens.
                    onItemClick.click(lessons.get(position));
                }
            }
        });
    }

    /**
     * The three child views are found once, when the holder is created, and reused on every later
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivLessonPic;
        private Button btnPlay;
        private TextView tvLessonName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivLessonPic = (ImageView) itemView.findViewById(R.id.iv_lesson_pic);
            btnPlay = (Button) itemView.findViewById(R.id.btn_play);
            tvLessonName = (TextView) itemView.findViewById(R.id.tv_lesson_name);

        }
    }

    public interface OnItemClick{
        void click(LessonBean lessonBean);
    }
}

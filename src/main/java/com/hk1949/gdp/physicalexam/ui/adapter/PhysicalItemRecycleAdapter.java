/*
 * Does the same work as the ListView category adapter, but for a RecyclerView: each category item
 * shows its name and a GridView of its children through PhysicalItemGridAdapter. Holders are
 * created in onCreateViewHolder and filled in onBindViewHolder, with a single view type
 * throughout.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.ExamProjectCategory;
import com.hk1949.gdp.physicalexam.data.model.ExamProjectChild;

import java.util.ArrayList;
import java.util.List;

public class PhysicalItemRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Activity mContext;
    private List<ExamProjectCategory> categoryLists = new ArrayList<>();

    public PhysicalItemRecycleAdapter(Activity context, List<ExamProjectCategory> lists) {
        super();
        this.mContext = context;
        this.categoryLists = lists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root's layout width and height are not applied
        // and the LayoutManager's default layout params are used instead.
        View v = mContext.getLayoutInflater().inflate(R.layout.inflate_exam_cates_item, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever returns a MyViewHolder.
        final MyViewHolder viewHolder = (MyViewHolder)holder;
        ExamProjectCategory category = categoryLists.get(position);
        viewHolder.tvCatesName.setText(category.getClassName());

        List<ExamProjectChild> childLists = category.getChildList();
        // A fresh grid adapter on every bind replaces the one the recycled holder showed before.
        PhysicalItemGridAdapter adapter = new PhysicalItemGridAdapter(mContext,childLists);

        viewHolder.gridView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return categoryLists.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView tvCatesName;
        private GridView gridView;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvCatesName = (TextView)itemView.findViewById(R.id.tvCatesName);
            gridView = (GridView)itemView.findViewById(R.id.gridView);
        }
    }
}

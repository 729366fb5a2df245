/*
 * Binds a list of ExceptionProject items into RecyclerView rows that each show the exception name,
 * and passes a tap on a row's content area to an optional OnLookListener along with the row's
 * bound position. The list is held by reference, so the owner changes it in place and then
 * notifies the adapter.
 */
package com.hk1949.gdp.disease.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.disease.data.model.ExceptionProject;

import java.util.ArrayList;
import java.util.List;

public class ProjectExceptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    /**
     * The constructor replaces this with the caller's list, and the adapter reads that exact list,
     * so rows the owner clears or adds appear after a notify call.
     */
    private List<ExceptionProject> exceptionProjects = new ArrayList<>();
    public ProjectExceptionAdapter(Activity context, List<ExceptionProject> exceptionProjects) {
        mContext = context;
        this.exceptionProjects = exceptionProjects;
    }

    private OnLookListener onLookListener;
    public interface OnLookListener {
        public void lookItem(ExceptionProject abnormal, int pos);
    }

    public void setOnLookListener(OnLookListener onLookListener) {
        this.onLookListener = onLookListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = mContext.getLayoutInflater().inflate(R.layout.project_exam_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder)holder;
        final ExceptionProject exceptionProject = exceptionProjects.get(position);
        viewHolder.tvName.setText(exceptionProject.getExceptionName());
        // Each bind sets a new click listener, so a recycled row reports the item and position it
        // now shows; with no listener registered the tap does nothing.
        viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLookListener != null) {
                    onLookListener.lookItem(exceptionProject, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return exceptionProjects.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private View layoutContent;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_title);
            layoutContent = itemView.findViewById(R.id.layout_content);
        }
    }
}

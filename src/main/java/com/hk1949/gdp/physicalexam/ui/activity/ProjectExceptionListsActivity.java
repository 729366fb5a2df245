/*
 * Shows the exception projects of one classification passed in the launching Intent. It fetches
 * them with a cached POST request and opens a web detail page when a row is tapped. onCreate must
 * read the classification before initView and initRQs, because both call methods on it, for the
 * title and for the request URL. The response listener refills the exceptionProjects list, which
 * MyAdapter holds by reference, and then calls notifyDataSetChanged so the rows redraw.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.disease.data.model.ExceptionClassify;
import com.hk1949.gdp.disease.data.model.ExceptionProject;
import com.hk1949.gdp.disease.data.net.ExceptionProjectUrl;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常解读-列表
 */
public class ProjectExceptionListsActivity extends BaseActivity {
    
    /**
     * Intent extra key for the ExceptionClassify; callers must supply it, since it is dereferenced
     * without a null check.
     */
    public static final String KEY_CHILD_EXCEPTION_CLASSICFY = "key_child_exception_classicfy";
    
    private ExceptionClassify childException;
    private ListView listView;
    
    /**
     * This same list instance is given to MyAdapter, so it must be modified in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<ExceptionProject> exceptionProjects = new ArrayList<ExceptionProject>();
    
    private MyAdapter adapter;
    
    private JsonRequestProxy rq_query;//查询
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_exception_lists);
        
        // Must run before initView and initRQs, which both read childException.
        childException = (ExceptionClassify) getIntent().getSerializableExtra(KEY_CHILD_EXCEPTION_CLASSICFY);
        
        initView();
        initRQs();
        rqQuery();
    }
    
    private void initView() {
        setTitle(childException.getClassName());
        setLeftImageButtonListener(this.finishActivity);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new MyAdapter(exceptionProjects, getActivity());
        listView.setAdapter(adapter);
    }
    
    private void initRQs() {
        rq_query = new JsonRequestProxy(getActivity(),
                ExceptionProjectUrl.queryExceptionList(childException.getClassCode()));
        // Responses are cached under the name below; 604800000 ms = 7 × 24 × 3600 × 1000, one
        // week.
        rq_query.setCache(true);
        rq_query.setCacheName("cache_project_code_lists");
        rq_query.setCacheTime(604800000L);// 缓存一个星期
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                queryResponse(response);
            }
            
            @Override
            public void onResponseLocal(String response) {
            }
            
            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }
            
            @Override
            public void onResponseSuccess(String response) {
                
            }
            
            private void queryResponse(String response) {
                hideProgressDialog();
                // A null result ends handling here with the list left as it was; the progress
                // dialog is already hidden by the line above.
                JSONObject result = JsonUtil.getSuccess(getActivity(), response);
                if (result == null) {
                    return;
                }
                
                Gson gson = new Gson();
                // Cleared before parsing so a repeated query replaces the rows instead of
                // appending; if parsing fails partway, the items added so far stay and are shown
                // by the notify in the catch block.
                exceptionProjects.clear();
                try {
                    JSONArray data = result.getJSONArray("data");
                    int len = data.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = data.getJSONObject(i);
                        // Each array element is turned back into a JSON string so Gson can map it
                        // onto ExceptionProject.
                        ExceptionProject exceptionProject = gson.fromJson(obj.toString(), ExceptionProject.class);
                        exceptionProjects.add(exceptionProject);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    adapter.notifyDataSetChanged();
                    ToastFactory.showToast(getActivity(), "解析失败");
                    e.printStackTrace();
                }
            }
            
        });
    }
    
    private void rqQuery() {
        showProgressDialog();
        // Cancels any request still running before posting again, so two responses cannot both
        // refill the list.
        rq_query.cancel();
        // The body is empty; the class code travels in the URL built in initRQs.
        HashMap<String, String> params = new HashMap<String, String>();
        rq_query.post(params);
    }
    
    public class MyAdapter extends BaseAdapter {
        
        private LayoutInflater inflater;
        
        /**
         * The initializer is overwritten by the constructor, which stores the activity's shared
         * list.
         */
        public List<ExceptionProject> exceptionProjects = new ArrayList<ExceptionProject>();
        
        private Context context;
        
        public MyAdapter(List<ExceptionProject> exceptionProjects, Context context) {
            this.exceptionProjects = exceptionProjects;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return exceptionProjects.size();
        }
        
        @Override
        public ExceptionProject getItem(int position) {
            return exceptionProjects.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no view to recycle; the holder is stored as
            // the tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.single_textview, null);
                viewHolder = new ViewHolder();
                viewHolder.initView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            final ExceptionProject exceptionProject = getItem(position);
            viewHolder.tvName.setText(exceptionProject.getExceptionName());
            // The listener is set on every bind because a recycled row may now show a different
            // item; it captures the final exceptionProject for this position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                    intent.putExtra("id", exceptionProject.getExceptionClass());
                    intent.putExtra("title", exceptionProject.getExceptionName());
                    // The detail page URL is built from the item's id number, while the "id" extra
                    // carries its exception class.
                    intent.putExtra("URL", URL.queryDetailException(exceptionProject.getExceptionIdNo()));
                    startActivity(intent);
                }
            });
            
            return convertView;
        }
        
        public class ViewHolder {
            
            private TextView tvName;
            
            /**
             * 找控件。
             */
            public void initView(View convertView) {
                tvName = (TextView) convertView.findViewById(R.id.tv_name);
            }
        }
        
    }
    
}

/*
 * Lists the exam items of one ExamProjectChild passed in the intent under KEY_PHYSICAL_ITEM_CHILD.
 * The child's class name becomes the title, and its class code is sent to PhysicalItemRequester.
 * The result refills codeLists, the same list the adapter was built on. When the extra is missing,
 * nothing is set up and the screen stays open but empty.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.business.request.PhysicalItemRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetItemListListener;
import com.hk1949.gdp.physicalexam.data.model.CatesExamCode;
import com.hk1949.gdp.physicalexam.data.model.ExamProjectChild;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalItemSeriesListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检项目列表界面
 */
public class PhysicalItemListActivity extends BaseActivity {
    public static final String KEY_PHYSICAL_ITEM_CHILD = "key_physical_item_child";
    private PhysicalItemRequester physicalItemRequester;
    private ExamProjectChild projectChild;
    private PhysicalItemSeriesListAdapter adapter;
    private ListView listView;
    /**
     * Shared with the adapter, so it must be changed in place and never reassigned, or the adapter
     * would keep showing the old list.
     */
    private ArrayList<CatesExamCode> codeLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_project_lists);
        if (getAndVerifyLaunchParams()) {
            initView();
            // The requester has to exist before requestItemList uses it.
            initRequest();
            requestItemList();
        }
    }


    private void initView() {
        setTitle(projectChild.getClassName());
        setLeftImageButtonListener(finishActivity);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new PhysicalItemSeriesListAdapter(codeLists, getActivity());
        listView.setAdapter(adapter);
    }

    private boolean getAndVerifyLaunchParams() {
        projectChild = (ExamProjectChild) getIntent().getSerializableExtra(KEY_PHYSICAL_ITEM_CHILD);
        return projectChild != null;

    }

    private void initRequest() {
        physicalItemRequester = new PhysicalItemRequester();
    }

    private void requestItemList() {
        physicalItemRequester.queryItemList(projectChild.getClassCode(), new OnGetItemListListener() {

            @Override
            public void onGetItemListSuccess(List<CatesExamCode> catesCodes) {
                // Each success replaces the whole list, then tells the adapter to redraw.
                codeLists.clear();
                codeLists.addAll(catesCodes);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetItemListFail(Exception e) {
                // On failure the list keeps its previous rows and the exception message is shown
                // as a toast.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester is null when the launch check failed, hence the null check before
        // cancelling pending requests.
        if (physicalItemRequester != null) {
            physicalItemRequester.cancelAllRequest();
        }
    }
}

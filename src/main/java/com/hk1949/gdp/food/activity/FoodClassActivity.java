/*
 * Shows a searchable list of food classes received in the "items" extra, and opens
 * FoodListActivity for a tapped class. onCreate fills mDatas and a full copy in mCopiedDatas
 * before initViews binds the adapter, which reads mDatas on every call. The search icon rebuilds
 * mDatas from mCopiedDatas and then notifies the adapter, so filtering never loses entries and an
 * empty query brings back the whole list.
 */
package com.hk1949.gdp.food.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;

public class FoodClassActivity extends BaseActivity {

    EditText editText;
    ImageView ivSearch;
    /**
     * The list the adapter shows. It is cleared and refilled in place rather than replaced, so the
     * adapter keeps reading the same object.
     */
    ArrayList<FoodCureActivity.ColumnItem> mDatas;
    /**
     * The unfiltered snapshot that every search starts from. Nothing changes it after onCreate.
     */
    ArrayList<FoodCureActivity.ColumnItem> mCopiedDatas;
    PullToRefreshListView ptrListView;

    private BaseAdapter mNutritionAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public FoodCureActivity.ColumnItem getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View v = inflater.inflate(R.layout.single_textview, null, false);
            ((TextView) (v.findViewById(R.id.tv_name))).setText(getItem(position).getClassName());
            // The listener captures this row's position and looks up the item only when the row is
            // tapped. It passes the ColumnItem as the "item" extra, which FoodListActivity needs.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FoodListActivity.class);
                    intent.putExtra("item", getItem(position));
                    startActivity(intent);
                }
            });
            return v;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra becomes an empty list so that getCount has a list to read. This must
        // happen before initViews sets the adapter.
        mDatas = (ArrayList<FoodCureActivity.ColumnItem>) getIntent().getSerializableExtra("items");
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // A separate list object, so clearing mDatas during a search leaves the originals intact.
        mCopiedDatas = new ArrayList<>(mDatas);

        String title = getIntent().getStringExtra("title");
        setContentView(R.layout.activity_food_class);

        initViews();

        setLeftImageButtonListener(finishActivity);
        if (!StringUtil.isNull(title)) {
            setTitle(title);
        }
    }

    private void initViews() {
        editText = (EditText)findViewById(R.id.editText);
        ivSearch = (ImageView)findViewById(R.id.ivSearch);
        ptrListView = (PullToRefreshListView)findViewById(R.id.ptrListView);

        ptrListView.setAdapter(mNutritionAdapter);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key;
                key = editText.getText().toString();
                // An empty query restores every item from the snapshot.
                if (StringUtil.isEmpty(key)) {
                    mDatas.clear();
                    mDatas.addAll(mCopiedDatas);
                    mNutritionAdapter.notifyDataSetChanged();
                } else {
                    mDatas.clear();
                    // Keeps items whose className contains the query as a case-sensitive
                    // substring, and skips items with an empty name. For the query "fish", "fish
                    // soup" matches but "Fish" and "rice" do not. If nothing matches, the list is
                    // left empty.
                    for (FoodCureActivity.ColumnItem item : mCopiedDatas) {
                        if (!StringUtil.isEmpty(item.getClassName())) {
                            if (item.getClassName().contains(key)) {
                                mDatas.add(item);
                            }
                        }
                    }
                    mNutritionAdapter.notifyDataSetChanged();
                }

            }
        });
    }
}

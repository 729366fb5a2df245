/*
 * Shows a two-level product category picker: a list of top-level catalogs and a grid of the
 * selected catalog's children. onActivityCreated asks ProductClassDictionary for all classes. Each
 * delivery refills the shared catalogs list, which FirstTypeAdapter reads directly, and points
 * MyGridViewAdapter at the first catalog. Clicking a catalog row moves the highlight and swaps the
 * grid to that catalog's children. A grid cell opens a product detail screen or a subcategory
 * screen, depending on whether the child carries product info. SecondTypeAdapter and
 * GridViewAdapter build a sectioned layout with one nested grid per child class.
 */
package com.hk1949.gdp.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.ProductClassBean;
import com.hk1949.gdp.pub.CommonViewHolder;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;

public class ProductTypeChooserFragment extends BaseFragment {

    ListView listview1, listview2;
    GridView gridview;

    /**
     * Single list instance shared with FirstTypeAdapter, which keeps this reference instead of a
     * copy, so it is refilled in place with clear and addAll rather than replaced.
     */
    ArrayList<ProductClassBean> catalogs = new ArrayList<>();

    MyGridViewAdapter mMyGridViewAdapter;
    FirstTypeAdapter mFirstTypeAdapter;

    ProductClassDictionary dic;

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_product_type_choose);
        listview1 = (ListView) findViewById(R.id.listview1);
        gridview = (GridView) findViewById(R.id.gridview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //查询产品分类
        dic = new ProductClassDictionary((BaseActivity) getActivity());
        // The listener may fire more than once; the null checks below create the adapters on the
        // first delivery and only refresh them on later ones.
        dic.setOnGetClassListener(new ProductClassDictionary.OnGetClass() {
            @Override
            public void get(ArrayList<ProductClassBean> mCatalogs) {
                catalogs.clear();
                catalogs.addAll(mCatalogs);
                // The first delivery creates the adapter and attaches the click handler once.
                // Later deliveries keep the same adapter, which already sees the refilled
                // catalogs, and move the highlight back to row 0 to match the grid reset below.
                if (mFirstTypeAdapter == null) {
                    mFirstTypeAdapter = new FirstTypeAdapter(catalogs);
                    listview1.setAdapter(mFirstTypeAdapter);
                    listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Example: clicking row 2 highlights that row and repoints the grid at
                            // catalogs.get(2), so the grid then lists that catalog's children.
                            mFirstTypeAdapter.setSelected(position);
                            mFirstTypeAdapter.notifyDataSetChanged();
                            mMyGridViewAdapter.update(catalogs.get(position));
                            mMyGridViewAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    mFirstTypeAdapter.setSelected(0);
                    mFirstTypeAdapter.notifyDataSetChanged();
                }
                // With no catalogs the grid adapter is neither created nor updated, so any earlier
                // grid content stays in place.
                if (catalogs.size() > 0) {
                    if (mMyGridViewAdapter == null) {
                        mMyGridViewAdapter = new MyGridViewAdapter(catalogs.get(0));
                        gridview.setAdapter(mMyGridViewAdapter);
                    } else {
                        mMyGridViewAdapter.update(catalogs.get(0));
                        mMyGridViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        //查询全部产品类别
        dic.rqAll();
    }

    @Override
    public void initRQs() {

    }

    /**
     * Grid of the child classes of one parent catalog; update swaps the parent, and the caller
     * must call notifyDataSetChanged afterwards for the grid to redraw.
     */
    private class MyGridViewAdapter extends BaseAdapter {

        ArrayList<ProductClassBean> mBeans = new ArrayList<>();
        ProductClassBean parentBean;

        MyGridViewAdapter(ProductClassBean parentBean) {
            // A null parent leaves parentBean unset; the fragment only constructs this adapter
            // with catalogs.get(0) after checking that the list is non-empty.
            if (parentBean == null) {
                return;
            }
            update(parentBean);
        }

        public void update(ProductClassBean parentBean) {
            this.parentBean = parentBean;
            mBeans.clear();
            mBeans.addAll(parentBean.getChildList());
        }

        @Override
        public int getCount() {
            // Count and items are read from parentBean's child list directly; mBeans is a copy
            // refreshed on update but not read by these methods.
            return parentBean.getChildList().size();
        }

        @Override
        public ProductClassBean getItem(int i) {
            return parentBean.getChildList().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            CommonViewHolder mGridViewHolder;
            if (convertView == null) {
                // Cells are recycled: a new cell is inflated only when convertView is null, and
                // its image and text views are cached in a CommonViewHolder tag for reuse.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_product_class_second_gridview_item, null);
                mGridViewHolder = new CommonViewHolder();
                mGridViewHolder.addView("imageview", convertView.findViewById(R.id.imageview));
                mGridViewHolder.addView("textview", convertView.findViewById(R.id.textview));
                convertView.setTag(mGridViewHolder);
            } else {
                mGridViewHolder = (CommonViewHolder) convertView.getTag();
            }
            final ProductClassBean bean = getItem(i);
            ImageLoader.displayImage(bean.getPicPath(),
                    mGridViewHolder.getImageView("imageview"),
                    ImageLoader.getCommon(R.drawable.default_liebiao_fuwu));
            mGridViewHolder.getTextView("textview").setText(bean.getClassName());
            // The listener is set on every bind, so a recycled cell acts on the bean it currently
            // shows rather than the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Entries that carry product info open ProductDetailActivity with that
                    // product. Other entries open ProductSubCatogeryActivity with both the clicked
                    // child and its parent, using a fade transition.
                    if(bean.getProductInfo() != null){
                        Intent intent = new Intent(getActivity(),ProductDetailActivity.class);
                        intent.putExtra("bean",bean.getProductInfo());
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), ProductSubCatogeryActivity.class);
                        intent.putExtra("subBean", bean);
                        intent.putExtra("parentBean", parentBean);
                        getBaseActivity().startActivity(intent);
                        getBaseActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Sectioned list where each row is one child class, with a name header and a nested grid of
     * that child's own children.
     */
    private class SecondTypeAdapter extends BaseAdapter {

        ArrayList<ProductClassBean> mBeans = new ArrayList<>();
        ProductClassBean parentBean;

        SecondTypeAdapter(ProductClassBean parentBean) {
            if (parentBean == null) {
                return;
            }
            update(parentBean);
        }

        public void update(ProductClassBean parentBean) {
            this.parentBean = parentBean;
            mBeans.clear();
            mBeans.addAll(parentBean.getChildList());
        }

        @Override
        public int getCount() {
            return mBeans.size();
        }

        @Override
        public ProductClassBean getItem(int position) {
            return mBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            final ProductClassBean bean = getItem(i);

            CommonViewHolder mViewHolder;
            if (convertView == null) {
                convertView = inflate(R.layout.item_product_class_second);
                mViewHolder = new CommonViewHolder();
                mViewHolder.addView("tv_name", convertView.findViewById(R.id.tv_name));
                mViewHolder.addView("gridview", convertView.findViewById(R.id.gridview));
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (CommonViewHolder) convertView.getTag();
            }

            // The nested grid's adapter is created once per row view and reused when the row is
            // recycled. That is why the parent and sub beans are reset on every bind before the
            // contents are updated.
            GridView mGridView = (GridView) mViewHolder.getView("gridview");

            GridViewAdapter mGridViewAdapter;
            if (mGridView.getAdapter() == null) {
                mGridViewAdapter = new GridViewAdapter(bean.getChildList(), bean, parentBean);
                mGridView.setAdapter(mGridViewAdapter);
            } else {
                mGridViewAdapter = (GridViewAdapter) mGridView.getAdapter();
            }
            mGridViewAdapter.setParentBean(parentBean);
            mGridViewAdapter.setSubBean(bean);
            // A child with sub-items shows its name and a grid of those sub-items. A child without
            // them hides the header and shows a single cell for itself, so every row still has
            // something to click.
            if (bean.getChildList() != null && bean.getChildList().isEmpty() == false) {
                mViewHolder.getTextView("tv_name").setText(bean.getClassName());
                mViewHolder.getTextView("tv_name").setVisibility(View.VISIBLE);
                mGridViewAdapter.update(bean.getChildList());
            } else {
                mViewHolder.getTextView("tv_name").setText("");
                mViewHolder.getTextView("tv_name").setVisibility(View.GONE);
                Logger.test(" " + bean.getClassName() + " 没有子项");
                ArrayList<ProductClassBean> mList = new ArrayList<>();
                mList.add(bean);
                mGridViewAdapter.update(mList);
            }
            mGridViewAdapter.notifyDataSetChanged();
            return convertView;
        }
    }

    /**
     * Grid of classes whose click always sends subBean and parentBean, not the clicked cell's own
     * bean, so every cell in one grid opens the same subcategory screen.
     */
    class GridViewAdapter extends BaseAdapter {

        ArrayList<ProductClassBean> mBeans = new ArrayList<>();
        ProductClassBean subBean, parentBean;

        GridViewAdapter(ArrayList<ProductClassBean> mBeans, ProductClassBean subBean, ProductClassBean parentBean) {
            this.parentBean = parentBean;
            this.subBean = subBean;
            update(mBeans);
        }

        public void update(ArrayList<ProductClassBean> mBeans) {
            this.mBeans.clear();
            this.mBeans.addAll(mBeans);
        }

        @Override
        public int getCount() {
            return mBeans.size();
        }

        @Override
        public ProductClassBean getItem(int i) {
            return mBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View cnvertView, ViewGroup viewGroup) {
            CommonViewHolder mGridViewHolder;
            if (cnvertView == null) {
                cnvertView = getActivity().getLayoutInflater().inflate(R.layout.item_product_class_second_gridview_item, null);
                mGridViewHolder = new CommonViewHolder();
                mGridViewHolder.addView("imageview", cnvertView.findViewById(R.id.imageview));
                mGridViewHolder.addView("textview", cnvertView.findViewById(R.id.textview));
                cnvertView.setTag(mGridViewHolder);
            } else {
                mGridViewHolder = (CommonViewHolder) cnvertView.getTag();
            }
            final ProductClassBean bean = getItem(i);
            ImageLoader.displayImage(bean.getPicPath(),
                    mGridViewHolder.getImageView("imageview"),
                    ImageLoader.getCommon());
            mGridViewHolder.getTextView("textview").setText(bean.getClassName());
            cnvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ProductSubCatogeryActivity.class);
                    intent.putExtra("subBean", subBean);
                    intent.putExtra("parentBean", parentBean);
                    getBaseActivity().startActivity(intent);
                    // The hosting activity is finished right after starting the next one, so
                    // pressing back from the subcategory screen does not return to it.
                    getBaseActivity().finish();
                    getBaseActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            return cnvertView;
        }

        public void setParentBean(ProductClassBean bean) {
            this.parentBean = bean;
        }

        public void setSubBean(ProductClassBean bean) {
            this.subBean = bean;
        }
    }

    /**
     * Left-hand list of top-level catalogs. It holds the caller's list reference, so changes to
     * the fragment's catalogs appear after notifyDataSetChanged.
     */
    private class FirstTypeAdapter extends BaseAdapter {

        ArrayList<ProductClassBean> mbeans;
        /**
         * Row index highlighted as selected. It defaults to the first row, is changed by clicks,
         * and is reset to the first row when the catalogs are delivered again.
         */
        private int selected = 0;

        public FirstTypeAdapter(ArrayList<ProductClassBean> mbeans) {
            this.mbeans = mbeans;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        @Override
        public int getCount() {
            return mbeans.size();
        }

        @Override
        public ProductClassBean getItem(int position) {
            return mbeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, with no convertView reuse. The selected row
            // gets red text on white; all other rows get gray text on a gray background.
            View view = inflate(R.layout.item_product_class_selected);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(getItem(position).getClassName());
            if (position == getSelected()) {
                tv_name.setTextColor(getResources().getColor(R.color.red_1));
                view.setBackgroundColor(Color.WHITE);
            } else {
                tv_name.setTextColor(getResources().getColor(R.color.gray_4));
                view.setBackgroundColor(getResources().getColor(R.color.gray_1));
            }
            return view;
        }
    }

}

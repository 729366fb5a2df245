/*
 * Lets the user choose a self-pickup location and hands it back to the calling activity. A
 * LocationController bound to lay_pickup_location reports the chosen province, city and county
 * codes through onChanged. That sends a request whose response replaces the location list and
 * clears the selection. Tapping a row toggles selectedIndex. onFinished returns the selected bean
 * and the region text as the activity result, and a pull-down refresh repeats the last request
 * with the stored codes.
 */
package com.hk1949.gdp.product.pickupbyself;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.PickUpLocationBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickUpBySelfFragment extends BaseFragment implements
        LocationController.OnLocationChangeListener {

    View lay_pickup_location;
    PullToRefreshListView ptr_listview;
    LocationController locationController;
    /**
     * Codes from the last request, kept so a pull-down refresh can resend them; they stay null
     * until the first rqLocation call.
     */
    String provinceCode, cityCode, countyCode;
    LocationListAdapter mLocationListAdapter;
    ArrayList<PickUpLocationBean> locations;
    /**
     * Position in locations of the chosen row, or -1 for none; it is reset to -1 whenever a
     * response replaces the list, so an old index never points at a different location.
     */
    int selectedIndex;
    /**
     * Built in initRQs, or lazily by rqLocation if initRQs has not run yet.
     */
    JsonRequestProxy rqLocation;

    /**
     * Starts with an empty list and no selection, so the adapter shows zero rows and onFinished
     * refuses to finish until the user picks something.
     */
    public PickUpBySelfFragment() {
        locations = new ArrayList<>();
        selectedIndex = -1;
    }

    /**
     * 保存所选地点
     */
    public void onFinished() {
        // Without a selection a toast asks the user to choose a pickup location, and the activity
        // stays open.
        if (selectedIndex < 0) {
            ToastFactory.showToast(getActivity(), "请选择自提地点");
            return;
        }
        // The region text is the three controller labels joined with no separator, e.g. province,
        // then city, then county text run together.
        String place = locationController.tv_province.getText().toString() +
                locationController.tv_city.getText().toString() +
                locationController.tv_county.getText().toString();

        Intent intent = new Intent();

        // putExtra only accepts the bean because PickUpLocationBean is Serializable or Parcelable;
        // the caller reads it back under the key "bean".
        intent.putExtra("bean", locations.get(selectedIndex));

        intent.putExtra("place", place);

        // The caller that started this activity for a result receives RESULT_OK with the extras
        // "bean" and "place".
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void initViews() {
        rootView = inflate(R.layout.fragment_pick_up_by_self);

        lay_pickup_location = findViewById(R.id.lay_pickup_location);
        ptr_listview = (PullToRefreshListView) findViewById(R.id.ptr_listview);
        mLocationListAdapter = new LocationListAdapter();
        ptr_listview.setAdapter(mLocationListAdapter);
        // Only pull-down reloads; pull-up does nothing.
        ptr_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // If sending fails here, the refresh is ended so the list header does not keep
                // spinning.
                try {
                    rqLocation(provinceCode, cityCode, countyCode);
                } catch (Exception e) {
                    ptr_listview.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller fills the region views inside lay_pickup_location and calls onChanged on
        // this fragment each time the region changes.
        locationController = new LocationController(getBaseActivity(), lay_pickup_location);
        locationController.setOnLocationChangeListener(this);
        // 获取位置信息
        locationController.rqLocations();
    }

    @Override
    public void initRQs() {
        // The user's token is put into the URL once, when the request object is built.
        rqLocation = new JsonRequestProxy(URL.queryPickUpLocation(mUserManager.getToken()));
        rqLocation.setJsonResponseListener(new CommonJsonResponseListener2(getBaseActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog and the refresh spinner are dismissed before parsing, so they close
                // even when the response is null or parsing throws.
                hideProgressDialog();
                ptr_listview.onRefreshComplete();
                if (response != null) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        Gson gson = new Gson();
                        // Each element of "data" is turned back into a string and mapped to a
                        // PickUpLocationBean with Gson, in server order.
                        locations.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PickUpLocationBean bean = gson.fromJson(jsonArray.getJSONObject(i).toString(),
                                    PickUpLocationBean.class);
                            locations.add(bean);
                        }
                        selectedIndex = -1;
                        mLocationListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 请求自提地点信息
     *
     * @param provinceCode
     * @param cityCode
     * @param countyCode
     */
    private void rqLocation(String provinceCode, String cityCode, String countyCode) {
        // The dialog opened here is closed in the response listener.
        showProgressDialog();
        // Stored before sending so a later pull-down refresh repeats this same region.
        this.provinceCode = provinceCode;
        this.cityCode = cityCode;
        this.countyCode = countyCode;
        if (rqLocation == null)
            initRQs();
        try {
            JSONObject rqObj = new JSONObject();
            // The request body carries the three codes under the keys province, city and county.
            rqObj.put("province", provinceCode);
            rqObj.put("city", cityCode);
            rqObj.put("county", countyCode);
            sendRQ(rqLocation, rqObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(String provinceCode, String cityCode, String countyCode) {
        // Any dialog the controller left open is closed before rqLocation opens its own.
        hideProgressDialog();
        rqLocation(provinceCode, cityCode, countyCode);
    }

    /**
     * Shows each location's position name and street address, with a check icon only on the row at
     * selectedIndex.
     */
    private class LocationListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public PickUpLocationBean getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the selection is tracked by position in selectedIndex
            // instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.pick_up_location_item, null);
                holder = new ViewHolder();
                holder.initViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PickUpLocationBean item = getItem(position);
            holder.tv_address.setText(item.getStreetAddress());
            holder.tv_pos_name.setText(item.getPositionName());
            if (position == selectedIndex) {
                holder.iv_choose.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so rows don't shift when the
                // selection moves.
                holder.iv_choose.setVisibility(View.INVISIBLE);
            }
            // Tapping toggles the selection: with selectedIndex 2, tapping row 2 sets it to -1,
            // and tapping row 4 sets it to 4. notifyDataSetChanged redraws every row, which hides
            // the previous row's check icon.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex == position) {
                        selectedIndex = -1;
                    } else {
                        selectedIndex = position;
                    }
                    mLocationListAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Holds the three child views of one row layout so they are looked up once per inflated
         * row.
         */
        private class ViewHolder {
            TextView tv_pos_name;
            TextView tv_address;
            ImageView iv_choose;

            public void initViews(View view) {
                tv_pos_name = (TextView) view.findViewById(R.id.tv_pos_name);
                tv_address = (TextView) view.findViewById(R.id.tv_address);
                iv_choose = (ImageView) view.findViewById(R.id.iv_choose);
            }
        }
    }
}

/*
 * Keeps the last search result and, in a list parallel to it, the markers made from it, so a
 * tapped marker's position in that list is the index of its place in the result. Subclasses react
 * to taps by overriding onPoiClick.
 */
package com.hk1949.gdp.home.medicine.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.poi.PoiResult;
import com.hk1949.gdp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一次 POI 检索的结果作为标记放到百度地图上：每个地点一个标记，点击标记时回调 onPoiClick(该地点在结果中的序号)。
 * 用法：setData(结果)，addToMap()，zoomToSpan()，并把本对象设为地图的标记点击监听。
 */
public abstract class PoiOverlay implements BaiduMap.OnMarkerClickListener {

    protected final BaiduMap mBaiduMap;
    private PoiResult mPoiResult;
    /**
     * Markers in the same order as getAllPoi(): marker i stands for place i, which onMarkerClick
     * depends on.
     */
    private final List<Marker> mMarkers = new ArrayList<>();

    public PoiOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(PoiResult poiResult) {
        mPoiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return mPoiResult;
    }

    /**
     * 为结果中的每个地点在它的位置上加一个标记（本覆盖物只认最近一次加的这些）。
     */
    public void addToMap() {
        mMarkers.clear();
        // With no result or no places the overlay ends with an empty marker list and adds nothing
        // to the map.
        if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
            return;
        }
        for (int i = 0; i < mPoiResult.getAllPoi().size(); i++) {
            mMarkers.add((Marker) mBaiduMap.addOverlay(new MarkerOptions()
                    .position(mPoiResult.getAllPoi().get(i).location)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow_location))));
        }
    }

    /**
     * 保持地图当前的状态：地图已以检索的中心（当前位置）为中心，这里不再调整视野。
     */
    public void zoomToSpan() {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker not added by this overlay gives -1, so the tap is reported unhandled and
        // onPoiClick is not called.
        int index = mMarkers.indexOf(marker);
        return index >= 0 && onPoiClick(index);
    }

    /**
     * 点击了结果中序号为 i 的地点。
     *
     * @return 是否已处理这次点击
     */
    public boolean onPoiClick(int i) {
        // By default every tap stays unhandled; an override can read the place through
        // getPoiResult().getAllPoi().get(i).
        return false;
    }
}

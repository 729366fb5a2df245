/*
 * Shows the device's position on a Baidu map, searches once for nearby pharmacies, and lets the
 * user open a walking route to a chosen one in an external map app. onCreate binds the views, then
 * initValue sets up the map, the POI search and the location client. The first location fix
 * centers the map and starts a nearby search. Tapping a marker starts a detail search, and its
 * result fills mStart and mEnd and opens an address popup. That popup's navigate button opens a
 * chooser of map apps. mCurrentCenter, set on the first fix, supplies both the distance shown and
 * the route's start point.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.home.medicine.map.LocationUtils;
import com.hk1949.gdp.home.medicine.map.MapHelper;
import com.hk1949.gdp.home.medicine.map.PoiOverlay;
import com.hk1949.gdp.widget.CommonTitle;

import java.text.DecimalFormat;

/**
 * Both the nearby search and the detail search report through one mPoiSearch, so this activity
 * receives both kinds of result through this listener interface.
 */
public class NearDrugstoreActivity extends NewBaseActivity implements OnGetPoiSearchResultListener {
	private CommonTitle ctTitle;
	private MapView mMapView=null;//地图控件
	private BaiduMap mBaiduMap=null;//地图
	/**
	 * Order matters: initView must bind mMapView before initValue calls getMap on it, and
	 * initValue starts location updates that drive everything else.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_drugstore);
		initView();
		initValue();
		initEvent();
		initRequest();
	}
	@Override
	protected void initView() {
		ctTitle=(CommonTitle) findViewById(R.id.ct_title);
		mMapView=(MapView) findViewById(R.id.mapview);
	}

	@Override
	protected void initValue() {
		mBaiduMap = mMapView.getMap();  
        //普通地图  
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL );  
        mMapView.showZoomControls(false);  
        mBaiduMap.setMyLocationEnabled(true); 
        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        // The listener is registered before mLocClient.start(), so the search issued from the
        // first fix always has a receiver.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        //定位初始化  
        mLocClient = new LocationClient(this.getApplicationContext());
        mLocClient.registerLocationListener(myListener); 
        
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Fixes arrive as Baidu bd09ll latitude/longitude, which is why onGetPoiDetailResult
        // passes mStart and mEnd through MapHelper.BD09ToGCJ02 before other map apps use them.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms, so the location dot keeps updating, but only the first fix
        // triggers a search.
        option.setScanSpan(1000);
        //启动定位后要想获取POI信息，就要设置这个属性
        option.setIsNeedLocationPoiList(true);
        mLocClient.setLocOption(option);
        mLocClient.start();    
	}

	@Override
	protected void initEvent() {
		ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
			
			@Override
			public void onRightClick() {
			}
			
			@Override
			public void onLeftClick() {
				// The left title button closes the screen; the right button has no action.
				finish();
			}
		});
	}

	@Override
	protected void initRequest() {
	}
	/********************************************地图********************************************************************/       
	//定位SDK监听函数
    public MyLocationListenner myListener = new MyLocationListenner();      
    LocationClient mLocClient;
    MyLocationData locData;  
    float mCurrentAccracy;  
    /**
     * Nothing in this class changes the direction, so every MyLocationData is built with direction
     * 0.
     */
    int mCurrentDirection = 0; 
    double mCurrentLat = 0.0;  
    double mCurrentLon = 0.0; //当前经纬度  
    /**
     * Stays null until the first fix; the detail-result handler and the address popup read it, and
     * both can only run after the search that the first fix starts.
     */
    private LatLng mCurrentCenter; 
    /**
     * Cleared on the first accepted fix, so the recentering and the nearby search happen once per
     * activity instance.
     */
    boolean isFirstLoc = true;// 是否首次定位  
    
    private class MyLocationListenner implements BDLocationListener {  
  
        /**
         * A null fix is skipped, and so is any fix that arrives after onDestroy has set mMapView
         * to null. Each other fix updates the stored coordinates and the location layer.
         */
        @Override  
        public void onReceiveLocation(BDLocation location) {  
            //mapView 销毁后不在处理新接收的位置  
            if (location == null || mMapView == null){  
                return;  
            }
            mCurrentLat = location.getLatitude();  
            mCurrentLon = location.getLongitude();  
            mCurrentAccracy = location.getRadius();  
            locData = new MyLocationData.Builder()  
            .accuracy(mCurrentAccracy)  
            // 此处设置开发者获取到的方向信息，顺时针0-360  
            .direction(mCurrentDirection).latitude(mCurrentLat)  
            .longitude(mCurrentLon).build();  
            mBaiduMap.setMyLocationData(locData);  
            // The first fix moves the camera to zoom 18 on the position and searches around that
            // same point.
            if (isFirstLoc) { 
            	isFirstLoc=false;  
                LatLng ll = new LatLng(location.getLatitude(),
                		location.getLongitude());  
                MapStatus.Builder builder = new MapStatus.Builder();  
                builder.target(ll).zoom(18.0f);  
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder  
                        .build()));  
                mCurrentCenter = new LatLng(mCurrentLat, mCurrentLon); 
                // POI检索
                PoiNearbySearchOption option = new PoiNearbySearchOption();
                // Asks for up to 50 results on page 0 within 5000 m, nearest first; no later page
                // is requested, so at most 50 markers appear.
                option.keyword("药店").sortType(PoiSortType.distance_from_near_to_far).location(mCurrentCenter).pageCapacity(50)
                .radius(5000).pageNum(0);
                mPoiSearch.searchNearby(option);
            } 
            
        }
}
    /**
     * Created in initValue and released in onDestroy.
     */
    private PoiSearch mPoiSearch = null;

	@Override
	public void onGetPoiResult(PoiResult res) {
		// A null or not-found result shows a toast; any error code other than NO_ERROR returns
		// without feedback.
		if (res == null || res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(NearDrugstoreActivity.this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (res.error == SearchResult.ERRORNO.NO_ERROR) {
            // 清除地图覆盖物
            mBaiduMap.clear();    
            // The overlay also becomes the marker click listener, so tapping a marker reaches
            // MyPoiOverlay.onPoiClick with that marker's index.
            PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(res);
            overlay.addToMap();
            // Fitting all markers replaces the zoom-18 view set on the first fix.
            overlay.zoomToSpan();
            return;
        }
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// On success, mStart is set to the current center and mEnd to the chosen store, and both
		// are handed to MapHelper.BD09ToGCJ02 before the popup opens. The Tencent and Amap buttons
		// later read their coordinates; the Baidu button uses only the store name.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(NearDrugstoreActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        } else {
        	mStart.setLatitude(mCurrentCenter.latitude);
        	mStart.setLongitude(mCurrentCenter.longitude);
        	mStart.setName("我的位置");
        	
        	mEnd.setLatitude(result.getLocation().latitude);
        	mEnd.setLongitude(result.getLocation().longitude);
        	mEnd.setName(result.name);
        	
        	MapHelper.BD09ToGCJ02(mStart,mEnd);
            showAdressPopwindow(result);
        }
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult result) {
		
	}
	
	/**
     * 覆盖物Adapter
     *
     */
    private class MyPoiOverlay extends PoiOverlay{

        public MyPoiOverlay(BaiduMap map) {
            super(map);
        }
        @Override
        public boolean onPoiClick(int i) {
            super.onPoiClick(i);
            PoiInfo poi = getPoiResult().getAllPoi().get(i);
            mPoiSearch.searchPoiDetail((new PoiDetailSearchOption())
					.poiUid(poi.uid));
            return true;
        }
    }

	@Override
	protected void onDestroy() {
		// 退出时销毁定位  
		mLocClient.stop();
        // 关闭定位图层 
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mPoiSearch.destroy();
        mMapView = null;
		super.onDestroy();
	}

	@Override
    protected void onResume() {  
        // The MapView is told about resume and pause so its rendering follows the activity
        // lifecycle.
        mMapView.onResume();  
        super.onResume();  
    }  
  
    @Override  
    protected void onPause() {  
        mMapView.onPause();  
        super.onPause();  
    }  
    
    /**
     * Fills the store's name and address, shows the distance from mCurrentCenter in kilometres,
     * and slides the popup up from the bottom of the screen's first content view.
     */
    private void showAdressPopwindow(PoiDetailResult poiDetailResult) {
    	View view = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		View mAdressPopView = View.inflate(NearDrugstoreActivity.this,R.layout.pop_map, null);
		TextView tv_store_name=(TextView) mAdressPopView.findViewById(R.id.tv_store_name);
		TextView tv_store_adress=(TextView) mAdressPopView.findViewById(R.id.tv_store_adress);
		TextView tv_store_distance=(TextView) mAdressPopView.findViewById(R.id.tv_store_distance);
		final ImageView iv_navigate=(ImageView) mAdressPopView.findViewById(R.id.iv_navigate);
		tv_store_name.setText(poiDetailResult.getName());
		tv_store_adress.setText(poiDetailResult.getAddress());
		LatLng pt2=poiDetailResult.getLocation();
		double juli=DistanceUtil.getDistance(mCurrentCenter,pt2);
		// DistanceUtil gives metres; for example, 850 m becomes 850/1000 = 0.85, which formats as
		// "0.850", so the label reads "0.850km".
		DecimalFormat df = new DecimalFormat("0.000");//格式化小数  
		String s = df.format(juli/1000);//返回的是String类型的  
		tv_store_distance.setText(s+"km");
		iv_navigate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the map chooser for the same store whose details this popup shows.
				showMapPopwindow(poiDetailResult);
			}
		});
		//调用父布局的style是为了显示Linearlayout的宽度为mathparent
		final PopupWindow popupWindow = new PopupWindow(mAdressPopView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
    
    /**
     * Offers three map apps. Each button first checks through MapHelper that the app's package is
     * installed and shows a toast if it is not.
     */
    private void showMapPopwindow(PoiDetailResult result) {
    	View view = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		View mMapPopView = View.inflate(NearDrugstoreActivity.this,R.layout.pop_chooce_map, null);
		TextView tv_map_baidu=(TextView) mMapPopView.findViewById(R.id.tv_map_baidu);
		TextView tv_map_tenxun=(TextView) mMapPopView.findViewById(R.id.tv_map_tenxun);
		TextView tv_map_gaode=(TextView) mMapPopView.findViewById(R.id.tv_map_gaode);
		//调用父布局的style是为了显示Linearlayout的宽度为mathparent
		final PopupWindow popupWindow = new PopupWindow(mMapPopView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		result.getLocation();
		final String name=result.name;
		tv_map_baidu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MapHelper.checkMapAppsIsExist(NearDrugstoreActivity.this,"com.baidu.BaiduMap")) {
					Intent intent = new Intent();  
					// The origin is given as text and the destination only by its encoded name,
					// with no coordinates, in walking mode.
					String gpsposition="baidumap://map/direction?region=0&origin=我的位置&destination="+Uri.encode(name)+"&mode=walking";
	                intent.setData(Uri.parse(gpsposition));  
	                startActivity(intent);
				} else {
					Toast.makeText(NearDrugstoreActivity.this,"手机未安装百度地图",Toast.LENGTH_SHORT).show(); 
				}
			}
		});
		tv_map_tenxun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MapHelper.checkMapAppsIsExist(NearDrugstoreActivity.this,"com.tencent.map")) {
					Intent intent = new Intent();  
					// Passes the coordinates of mStart and mEnd as filled by the latest detail
					// result; only the destination name is URI-encoded.
					String gpsposition="qqmap://map/routeplan?type=walk"+"&from="+mStart.getName()+"&fromcoord="+mStart.getLatitude()+","+mStart.getLongitude()+
																	"&to="+Uri.encode(mEnd.getName())+"&tocoord="+mEnd.getLatitude()+","+mEnd.getLongitude()+
																	"&policy=1"+"&referer="+"好心大夫";
	                intent.setData(Uri.parse(gpsposition));  
	                startActivity(intent);
				} else {
					Toast.makeText(NearDrugstoreActivity.this,"手机未安装腾讯地图",Toast.LENGTH_SHORT).show(); 
				}
			}
		});
		tv_map_gaode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MapHelper.checkMapAppsIsExist(NearDrugstoreActivity.this,"com.autonavi.minimap")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// Setting the package sends the VIEW intent straight to that app rather than
					// letting the system pick a handler.
					intent.setPackage("com.autonavi.minimap");
					intent.addCategory("android.intent.category.DEFAULT");
					String gpsposition=
						"androidamap://route?" + "sourceApplication=" + "好心大夫" + "&slat=" + mStart.getLatitude() + "&slon=" + mStart.getLongitude() + "&sname=" + mStart.getName() 
						+"&dlat=" + mEnd.getLatitude() + "&dlon=" + mEnd.getLongitude() + "&dname=" + Uri.encode(mEnd.getName()) + "&dev=" + 0 + "&t=" + 4;
					intent.setData(Uri.parse(gpsposition));
					startActivity(intent);
				} else {
					Toast.makeText(NearDrugstoreActivity.this,"手机未安装高德地图",Toast.LENGTH_SHORT).show(); 
				}
			}
		});
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
    
    /**
     * Both are reused for every detail result and overwritten each time, so the chooser always
     * routes to the most recently tapped store.
     */
    LocationUtils mStart=new LocationUtils();
    LocationUtils mEnd=new LocationUtils();
}

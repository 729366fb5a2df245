package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's place search, over the seed list of places
 * stubs/server/data/baidu-poi.json (on the class path as server-data/baidu-poi.json: uid, name,
 * address, tag, lat, lng). A nearby search finds the places whose name or tag holds the keyword
 * within the radius (metres, great-circle) of the point, nearest first when asked, one page of
 * them; a detail search answers a place's name, address and point by its uid. Answers reach the
 * listener on the main thread; RESULT_NOT_FOUND when nothing matches.
 */
public class PoiSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        final List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : places()) {
            if ((place.optString("name").contains(option.keyword) || place.optString("tag").contains(option.keyword))
                    && DistanceUtil.getDistance(option.location, point(place)) <= option.radius) {
                found.add(place);
            }
        }
        if (option.sortType == PoiSortType.distance_from_near_to_far) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(DistanceUtil.getDistance(option.location, point(a)),
                            DistanceUtil.getDistance(option.location, point(b)));
                }
            });
        }
        int size = option.pageCapacity > 0 ? option.pageCapacity : 10;
        final List<PoiInfo> page = new ArrayList<>();
        for (int i = option.pageNum * size; i < found.size() && i < (option.pageNum + 1) * size; i++) {
            PoiInfo info = new PoiInfo();
            info.uid = found.get(i).optString("uid");
            info.location = point(found.get(i));
            page.add(info);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult(page.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
                            : SearchResult.ERRORNO.NO_ERROR, page));
                }
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        JSONObject found = null;
        for (JSONObject place : places()) {
            if (place.optString("uid").equals(option.poiUid)) {
                found = place;
            }
        }
        final PoiDetailResult result = found == null
                ? new PoiDetailResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null, null)
                : new PoiDetailResult(SearchResult.ERRORNO.NO_ERROR, found.optString("name"), found.optString("address"), point(found));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    private static LatLng point(JSONObject place) {
        return new LatLng(place.optDouble("lat"), place.optDouble("lng"));
    }

    /** The seed list of places, read from the class path. */
    private static List<JSONObject> places() {
        List<JSONObject> places = new ArrayList<>();
        try (InputStream in = PoiSearch.class.getResourceAsStream("/server-data/baidu-poi.json")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            JSONArray rows = new JSONArray(text.toString("UTF-8"));
            for (int i = 0; i < rows.length(); i++) {
                places.add(rows.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed list of places: " + e, e);
        }
        return places;
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}

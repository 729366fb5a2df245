/*
 * Loads the system dictionary entries used to filter physical-exam packages and hospitals. Every
 * method posts a list of dictionary type codes to the same SysDictUrl.query endpoint. The response
 * data is an object keyed by those codes; each value is read out as a string, parsed into model
 * objects and replaced by an empty list when null. Hospital types, hospital levels and crowds are
 * then turned into maps by PhysicalExamProcessor. queryPackageByFilter parses on a new background
 * thread and posts both outcomes back to the main thread, while the other two methods parse inside
 * the request callback.
 */
package com.hk1949.gdp.physicalexam.business.request;

import android.os.Handler;
import android.os.Looper;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.global.data.net.SysDictUrl;
import com.hk1949.gdp.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.gdp.physicalexam.business.response.OnGetByFilterTypeListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetPackageCrowdListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetTypeAndLevelListener;
import com.hk1949.gdp.physicalexam.data.model.CrowdType;
import com.hk1949.gdp.physicalexam.data.model.FilterType;
import com.hk1949.gdp.physicalexam.data.model.HospitalLevel;
import com.hk1949.gdp.physicalexam.data.model.HospitalType;
import com.hk1949.gdp.physicalexam.data.model.PackageType;
import com.hk1949.gdp.physicalexam.data.model.SortType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhysicalExamByConditionRequester extends BusinessRequester {

    /**
     * 查询医院等级和医院类型
     * */
    public String queryTypeAndLevel(String city, final OnGetTypeAndLevelListener onGetTypeAndLevelListener){
        //要查询的系统字典码
        List<String> dictTypeCodeList = new ArrayList<>();
        // These codes must match the keys read back from the response data below, because each
        // list is looked up by the same string.
        dictTypeCodeList.add("hospital_level");
        dictTypeCodeList.add("hospital_type");
        String data = dataParser.toDataStr(dictTypeCodeList);

        return asyncBusinessRequester.postViaHttp(
                SysDictUrl.query(),
                data,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String business) {
                        BusinessResponse response =
                                dataParser.parseObject(business, BusinessResponse.class);
                        // The data is still a raw string at this point, so each dictionary list is
                        // pulled out of it by key before parsing.
                        if(response.success()){
                            //医院类型
                            String hospitalTypeList =
                                    dataParser.getValue(response.getData(), "hospital_type", String.class);

                            //医院等级
                            String hospitalLevelList =
                                    dataParser.getValue(response.getData(), "hospital_level", String.class);

                            List<HospitalType> typeList = dataParser.parseList(hospitalTypeList, HospitalType.class);
                            List<HospitalLevel> levelList = dataParser.parseList(hospitalLevelList, HospitalLevel.class);

                            // Null lists are replaced with empty ones so that the map builders
                            // always receive a list.
                            typeList = typeList==null?new ArrayList<HospitalType>():typeList;
                            levelList = levelList==null?new ArrayList<HospitalLevel>():levelList;

                            Map<String, String> typeMap = PhysicalExamProcessor.getTypes(typeList);
                            Map<String, String> levelMap = PhysicalExamProcessor.getLevels(levelList);

                            // The level map is passed before the type map, the reverse of the
                            // order in which they were read.
                            onGetTypeAndLevelListener.onGetTypeAndLevelSuccess(levelMap, typeMap);
                        }else {
                            onGetTypeAndLevelListener.onGetTypeAndLevelFail(
                                    getErrorException(dataParser.getValue(business, "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        // Transport failures are forwarded to the listener unchanged.
                        onGetTypeAndLevelListener.onGetTypeAndLevelFail(e);
                    }
                }
        );
    }

    /**
     * 查询字典表中所有的筛选
     * */
    public String queryPackageByFilter(String city, final OnGetByFilterTypeListener onGetByFilterTypeListener) {

        // Four dictionary groups are requested in a single call, and each key is read back
        // separately below.
        List<String> dictTypeCodeList = new ArrayList<>();
        dictTypeCodeList.add("physical_package_type");//查询套餐类型
        dictTypeCodeList.add("physical_orderby_type");//查询排序方式
        dictTypeCodeList.add("physical_filter_type");//筛选用的数据
        dictTypeCodeList.add("appropriate_crowd");//适宜人群
        final String data = dataParser.toDataStr(dictTypeCodeList);

        return asyncBusinessRequester.postViaHttp(
                SysDictUrl.query(),
                data,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(final String business) {
                        // The handler is bound to the main looper, so results reach the UI thread
                        // whichever thread runs this callback.
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        // 在子线程解析，结果回到主线程回调
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // This runs on a freshly started thread, one per successful
                                // response. It parses the four lists and builds the crowd map
                                // before anything is delivered.
                                BusinessResponse response =
                                        dataParser.parseObject(business, BusinessResponse.class);
                                if (response.success()) {
                                    //套餐类型
                                    String packageList = dataParser.getValue(
                                            response.getData(), "physical_package_type", String.class);

                                    //筛选类型
                                    String filterList = dataParser.getValue(
                                            response.getData(), "physical_filter_type", String.class);

                                    //排序方式
                                    String orderList = dataParser.getValue(
                                            response.getData(), "physical_orderby_type", String.class);

                                    String crowd = dataParser.getValue(
                                            response.getData(), "appropriate_crowd", String.class);

                                    List<PackageType> packageTypeList = dataParser.parseList(packageList, PackageType.class);
                                    List<FilterType> filterTypeList = dataParser.parseList(filterList, FilterType.class);
                                    List<SortType> sortList = dataParser.parseList(orderList, SortType.class);
                                    List<CrowdType> list = dataParser.parseList(crowd, CrowdType.class);

                                    // Each null list becomes an empty one, so the listener never
                                    // receives null for any of the three lists.
                                    packageTypeList = packageTypeList == null ? new ArrayList<PackageType>() : packageTypeList;
                                    filterTypeList = filterTypeList == null ? new ArrayList<FilterType>() : filterTypeList;
                                    sortList = sortList == null ? new ArrayList<SortType>() : sortList;
                                    list = list == null ? new ArrayList<CrowdType>() : list;

                                    // The null guards above reassigned these lists, so they are
                                    // not effectively final. These final copies let the anonymous
                                    // Runnable capture them.
                                    final List<PackageType> finalPackageTypeList = packageTypeList;
                                    final List<FilterType> finalFilterTypeList = filterTypeList;
                                    final List<SortType> finalSortList = sortList;
                                    // The crowd map is also built on the worker thread, so the
                                    // main thread only calls the listener.
                                    final Map<String, String> finalCrowdMap = PhysicalExamProcessor.getCrowdType(list);

                                    // Success is posted to the main thread with package types,
                                    // filter types, sort types and the crowd map in that order,
                                    // which differs from the order in which the codes were
                                    // requested.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onGetByFilterTypeListener.onGetByFilterTypeSuccess(
                                                    finalPackageTypeList,
                                                    finalFilterTypeList,
                                                    finalSortList,
                                                    finalCrowdMap
                                            );
                                        }
                                    });
                                } else {
                                    // The failure path is posted to the main thread as well, and
                                    // the message is read from the raw body inside this Runnable.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onGetByFilterTypeListener.onGetByFilterTypeFail(getErrorException(
                                                    dataParser.getValue(business, "message", String.class)));
                                        }
                                    });
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        // Unlike the two outcomes above, a transport failure calls the listener
                        // directly on whichever thread delivers onBusinessFail, without going
                        // through mainHandler.
                        onGetByFilterTypeListener.onGetByFilterTypeFail(e);
                    }
                }
        );
    }

    /**
     * 查询字典表中的所有适宜人群
     * */
    public String queryPackageCrowd(String sysCode, final OnGetPackageCrowdListener onGetPackageCrowdListener){
        // Only the crowd dictionary is requested, and its key matches the one read from the
        // response.
        List<String> dictKey = new ArrayList<>();
        dictKey.add("appropriate_crowd");
        String data = dataParser.toDataStr(dictKey);

        return asyncBusinessRequester.postViaHttp(
                SysDictUrl.query(),
                data,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String business) {
                        BusinessResponse response =
                                dataParser.parseObject(business, BusinessResponse.class);
                        if (response.success()) {
                            String crowd = dataParser.getValue(
                                    response.getData(), "appropriate_crowd", String.class);

                            List<CrowdType> crowdTypeList = dataParser.parseList(crowd, CrowdType.class);

                            // A null parse result becomes an empty list before the map is built.
                            crowdTypeList = crowdTypeList == null ? new ArrayList<CrowdType>() : crowdTypeList;

                            Map<String, String> crowdMap = PhysicalExamProcessor.getCrowdType(crowdTypeList);

                            // The listener receives only the map built from the list, never the
                            // CrowdType list itself.
                            onGetPackageCrowdListener.onGetPackageCrowdSuccess(crowdMap);
                        } else {
                            onGetPackageCrowdListener.onGetPackageCrowdFail(getErrorException(
                                    dataParser.getValue(business, "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetPackageCrowdListener.onGetPackageCrowdFail(e);
                    }
                }
        );
    }
}

/*
 * Sends a user's physical-exam report requests: binding an archive by verification code, paging
 * report lists, reading one report or its item list, listing archive types, and saving, updating
 * and deleting reports. Each public method builds a JSON body with the inherited dataParser where
 * one is needed. It posts through asyncBusinessRequester to a URL built from the user id and
 * returns whatever postViaHttp returns. The reply arrives on an anonymous
 * OnRequestBusinessListener and is parsed as a BusinessResponse; on success its data part is
 * parsed and handed to the caller's listener, while a server refusal becomes an exception built
 * from the reply's error field.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.gdp.account.data.model.VerifyCode;
import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.physicalexam.business.response.OnDeleteReportListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetDictPhysicalItemListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetItemDetailListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportListListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportTypeListener;
import com.hk1949.gdp.physicalexam.business.response.OnSaveReportListener;
import com.hk1949.gdp.physicalexam.business.response.OnUpdateReportListener;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.data.model.ReportType;
import com.hk1949.gdp.physicalexam.data.net.DictPhysicalItemUrl;
import com.hk1949.gdp.physicalexam.data.net.PhysicalReportTypeUrl;
import com.hk1949.gdp.physicalexam.data.net.PhysicalReportUrl;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportRequester extends BusinessRequester {
    /**
     * 绑定健康档案并查询体检结果
     *
     * @param userId
     * @param code
     * @param onGetReportListListener
     * @return
     */
    public String bindAndQueryReportList(String userId, VerifyCode code,
                                         OnGetReportListListener onGetReportListListener) {
        // Without a verification code the map stays empty, so an empty object is posted; with a
        // code, its mobilephone and verifyCode values go in under exactly those keys.
        Map<String, Object> map = new HashMap<>();
        if(code != null) {
            map.put("mobilephone", code.getMobilephone());
            map.put("verifyCode", code.getVerifyCode());
        }
        String data = dataParser.toDataStr(map);
        // The user id travels in the bind URL, so the body carries only the phone and code.
        return asyncBusinessRequester.postViaHttp(PhysicalReportUrl.bindAndQueryUserReport(userId), data
                , new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        // Reaching this callback means the HTTP exchange completed; whether the
                        // server accepted the request is decided separately by success() on the
                        // parsed envelope.
                        BusinessResponse businessResponse = dataParser.parseObject(result, BusinessResponse.class);
                        if (businessResponse.success()) {
                            // The reports sit under objectList inside the data part, which is read
                            // back as a JSON string and then parsed again into HealthReport
                            // objects.
                            String objectList = dataParser.getValue(businessResponse.getData(),
                                    "objectList", String.class);
                            List<HealthReport> list = dataParser.parseList(objectList, HealthReport.class);
                            // An empty parsed list is swapped for a new ArrayList before delivery,
                            // so the listener receives an ArrayList instance when nothing came
                            // back.
                            if (list.isEmpty()) {
                                list = new ArrayList<>();
                            }
                            onGetReportListListener.onGetReportListSuccess(list);
                        } else {
                            // The message is read from the top-level error field of the raw reply,
                            // not from the data part.
                            onGetReportListListener.onGetReportListFail(getErrorException(
                                    dataParser.getValue(result, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        // Transport failures skip all parsing and reach the same fail callback as
                        // server refusals, so the callback alone does not tell the two apart.
                        onGetReportListListener.onGetReportListFail(e);
                    }
                });
    }

    /**
     * 查询体检结果
     *
     * @param userId
     * @param pageNo
     * @param pageCount
     * @param personIdNo
     * @param onGetReportListListener
     * @return
     */
    public String queryReportList(String userId, int pageNo, int pageCount, int personIdNo,
                                  OnGetReportListListener onGetReportListListener) {
        // Paging values go in the body as ints; for example, page 1 with 10 per page sends pageNo
        // 1 and pageCount 10 alongside personIdNo, while the user id stays in the URL.
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("pageCount", pageCount);
        map.put("personIdNo", personIdNo);
        String data = dataParser.toDataStr(map);
        return asyncBusinessRequester.postViaHttp(PhysicalReportUrl.queryArchivePhysical(userId), data
                , new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        BusinessResponse businessResponse = dataParser.parseObject(result, BusinessResponse.class);
                        if (businessResponse.success()) {
                            // Reply handling matches bindAndQueryReportList: objectList inside
                            // data becomes HealthReport objects, and an empty result becomes a new
                            // ArrayList.
                            String objectList = dataParser.getValue(businessResponse.getData(),
                                    "objectList", String.class);
                            List<HealthReport> list = dataParser.parseList(objectList, HealthReport.class);
                            if (list.isEmpty()) {
                                list = new ArrayList<>();
                            }
                            onGetReportListListener.onGetReportListSuccess(list);
                        } else {
                            onGetReportListListener.onGetReportListFail(getErrorException(
                                    dataParser.getValue(result, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetReportListListener.onGetReportListFail(e);
                    }
                });
    }

    /**
     * 删除体检结果
     *
     * @param userId
     * @param fileId
     * @param onDeleteReportListener
     * @return
     */
    public String deleteReportById(String userId, String fileId,
                                   final OnDeleteReportListener onDeleteReportListener) {
        // Both the user id and the file id are in the URL, so an empty string is posted; success
        // carries no data, only the callback.
        return asyncBusinessRequester.postViaHttp(PhysicalReportUrl.deleteArchivePhysicalFile(userId, fileId), "",
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        BusinessResponse businessResponse = dataParser.parseObject(result, BusinessResponse.class);
                        if (businessResponse.success()) {
                            onDeleteReportListener.onDeleteReportListSuccess();
                        } else {
                            onDeleteReportListener.onDeleteReportListFail(getErrorException(dataParser
                                    .getValue(result, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onDeleteReportListener.onDeleteReportListFail(e);
                    }
                });
    }

    /**
     * Fetches one report by visit id with no body; getItemDetailLists hits the same URL, but here
     * the whole data part is parsed as a single HealthReport.
     */
    public String queryReportDetail(int visitId, String userId, OnGetReportDetailListener onGetReportDetailListener) {
        return asyncBusinessRequester.postViaHttp(PhysicalReportUrl.queryReportByVisitId(visitId, userId)
                , null, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        BusinessResponse businessResponse = dataParser.parseObject(result, BusinessResponse.class);
                        if (businessResponse.success()) {
                            // Unlike the list methods, the report is read from data directly, with
                            // no nested key in between.
                            HealthReport report = dataParser.parseObject(businessResponse.getData(), HealthReport.class);
                            onGetReportDetailListener.onGetReportDetailSuccess(report);
                        } else {
                            onGetReportDetailListener.onGetReportDetailFail(getErrorException(
                                    dataParser.getValue(result, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetReportDetailListener.onGetReportDetailFail(e);
                    }
                });
    }

    /**
     * 获取健康档案分类
     *
     * @param userId
     * @param onGetReportTypeListener
     * @return
     */
    public String queryReportType(String userId, OnGetReportTypeListener onGetReportTypeListener) {
        // Archive types need only the user id, which is in the URL, so no body is sent.
        return asyncBusinessRequester.postViaHttp(PhysicalReportTypeUrl.queryArchiveType(userId), null
                , new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        BusinessResponse businessResponse = dataParser.parseObject(result, BusinessResponse.class);
                        if (businessResponse.success()) {
                            // Here data itself is the JSON array of types, with no objectList
                            // wrapper around it.
                            List<ReportType> reportTypes = dataParser.parseList(businessResponse.getData(), ReportType.class);
                            // A null parse result is replaced with an empty ArrayList, so this
                            // path never hands null to the listener.
                            if (reportTypes == null) {
                                reportTypes = new ArrayList<>();
                            }
                            onGetReportTypeListener.onGetReportTypeSuccess(reportTypes);
                        } else {
                            onGetReportTypeListener.onGetReportTypeFail(
                                    getErrorException(dataParser.getValue(result, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetReportTypeListener.onGetReportTypeFail(e);
                    }
                });
    }

    /**
     * The whole HealthReport is serialized by dataParser as the body; a successful save returns
     * nothing to the listener beyond the callback.
     */
    public String saveReport(String userId, HealthReport report, OnSaveReportListener onSaveReportListener) {
        String data = dataParser.toDataStr(report);
        return asyncBusinessRequester.postViaHttp(PhysicalReportUrl.saveReport(userId), data
                , new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        BusinessResponse response = dataParser.parseObject(result, BusinessResponse.class);
                        if (response.success()) {
                            onSaveReportListener.onSaveReportSuccess();
                        } else {
                            onSaveReportListener.onSaveReportFail(getErrorException(
                                    dataParser.getValue(result, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onSaveReportListener.onSaveReportFail(e);
                    }
                });
    }

    /**
     * Mirrors saveReport, differing only in the URL builder and the listener callbacks used.
     */
    public String updateReport(String userId, HealthReport report, OnUpdateReportListener onUpdateReportListener) {
        String data = dataParser.toDataStr(report);
        return asyncBusinessRequester.postViaHttp(PhysicalReportUrl.updateReport(userId), data
                , new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        BusinessResponse response = dataParser.parseObject(result, BusinessResponse.class);
                        if (response.success()) {
                            onUpdateReportListener.onUpdateReportSuccess();
                        } else {
                            onUpdateReportListener.onUpdateReportFail(getErrorException(
                                    dataParser.getValue(result, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onUpdateReportListener.onUpdateReportFail(e);
                    }
                });
    }

    /**
     * 获取指标详细列表
     *
     * @param userId
     * @param onGetItemDetailListener
     * @return
     */
    public String getItemDetailLists(int visitId, String userId, OnGetItemDetailListener onGetItemDetailListener) {
        // Uses the same visit-detail URL as queryReportDetail but keeps only the itemInfos list
        // from the data part.
        return asyncBusinessRequester.postViaHttp(PhysicalReportUrl.queryReportByVisitId(visitId, userId)
                , null, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        BusinessResponse businessResponse = dataParser.parseObject(result, BusinessResponse.class);
                        if (businessResponse.success()) {
                            // itemInfos is pulled out of data as a JSON string and then parsed
                            // into DictPhysicalItem objects.
                            String itemInfos = dataParser.getValue(businessResponse.getData(), "itemInfos", String.class);
                            List<DictPhysicalItem> dictPhysicalItems = dataParser.parseList(
                                    itemInfos, DictPhysicalItem.class);
                            // A null parse result becomes an empty ArrayList, so the listener
                            // never gets null here.
                            if (dictPhysicalItems == null) {
                                dictPhysicalItems = new ArrayList<>();
                            }
                            onGetItemDetailListener.onGetItemDetailSuccess(dictPhysicalItems);
                        } else {
                            onGetItemDetailListener.onGetItemDetailFail(getErrorException(
                                    dataParser.getValue(result, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetItemDetailListener.onGetItemDetailFail(e);
                    }
                });
    }

    /**
     * 获取指标列表
     * 此处的指标是各项详细检查指标，不是体检列表
     *
     * @param userId
     * @param onGetDictPhysicalItemListener
     * @return
     */
    public String queryDicPhysicalItem(int visitId, String userId,
                                       final OnGetDictPhysicalItemListener onGetDictPhysicalItemListener) {
        // The item dictionary for a visit comes from its own URL, separate from the report detail,
        // and no body is sent.
        return asyncBusinessRequester.postViaHttp(DictPhysicalItemUrl.queryDicPhysicalItem(visitId, userId)
                , null, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String result) {
                        BusinessResponse businessResponse = dataParser.parseObject(result, BusinessResponse.class);
                        if (businessResponse.success()) {
                            // data is parsed directly as an array of DictPhysicalItem, with no
                            // wrapping key.
                            List<DictPhysicalItem> items = dataParser.parseList(businessResponse.getData()
                                    , DictPhysicalItem.class);
                            // Each item name and then the count are logged on the list exactly as
                            // parsed, before the empty check below runs.
                            for (DictPhysicalItem item : items) {
                                Logger.e("dev getItemName", " getItemName " + item.getItemName());
                            }
                            Logger.e("dev size2", " items size value " + items.size());
                            // An empty list is replaced by a new ArrayList before delivery,
                            // matching the other list queries.
                            if (items.isEmpty()) {
                                items = new ArrayList<>();
                            }
                            onGetDictPhysicalItemListener.onGetDictPhysicalItemSuccess(items);
                        } else {
                            onGetDictPhysicalItemListener.onGetDictPhysicalItemFail(getErrorException(
                                    dataParser.getValue(result, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetDictPhysicalItemListener.onGetDictPhysicalItemFail(e);
                    }
                });
    }
}

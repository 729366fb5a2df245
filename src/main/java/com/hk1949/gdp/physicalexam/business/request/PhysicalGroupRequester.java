/*
 * Sends the group physical-exam requests: history list, person info, a group's institutions with
 * their packages, and bookable time slots. Each method sends a GET or POST through
 * asyncBusinessRequester and returns its String. On business success, the body is deserialized
 * asynchronously into a GenericBusinessResponse typed through GenericTypeWrapper. A null result or
 * a false success() is turned into an Exception with getErrorException. queryGroupDetail alone
 * reshapes the payload, reading it into the private GroupDetailWrapper tree and flattening it into
 * Hospital objects that hold their packages.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.physicalexam.business.response.OnGetGroupBookingTimeListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetGroupDetailListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetGroupPersonListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetPhysicalGroupListListener;
import com.hk1949.gdp.physicalexam.data.model.GroupPhysical;
import com.hk1949.gdp.physicalexam.data.model.GroupPhysicalBookingTime;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.net.PhysicalGroupBookingUrl;
import com.hk1949.gdp.physicalexam.data.net.PhysicalGroupUrl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团检相关接口
 */
public class PhysicalGroupRequester extends BusinessRequester {

    /**
     * 获取历史团检记录列表
     *
     * @param userId     用户ID
     */
    public String queryPhysicalGroupList(String userId, final OnGetPhysicalGroupListListener listener) {
        // Only the user id goes into the URL; the GET sends null parameters.
        final String URL = PhysicalGroupUrl.queryHistory(userId);
        return asyncBusinessRequester.getViaHttp(URL, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                // The type wrapper keeps the element type, so the parser builds a list of
                // GroupPhysical objects.
                final Type type = new GenericTypeWrapper<GenericBusinessResponse<List<GroupPhysical>>>() {
                }.getType();
                dataParser.asyncParseObject(result, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        final GenericBusinessResponse<List<GroupPhysical>> response = (GenericBusinessResponse<List<GroupPhysical>>) object;
                        if (response != null && response.success()) {
                            // The list is passed on as parsed, with no null-to-empty replacement,
                            // so the listener can receive null on success.
                            final List<GroupPhysical> data = response.getData();
                            listener.onGetPhysicalGroupListSuccess(data);
                        } else {
                            // A null parse result reports a fixed parse-failure message; otherwise
                            // the server message is used.
                            listener.onGetPhysicalGroupListFail(getErrorException(response == null ? "解析失败" : response.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception exception) {
                listener.onGetPhysicalGroupListFail(exception);
            }
        });
    }

    /**
     * 查询团检所需要的个人信息
     */
    public String queryGroupPerson(String userId, final OnGetGroupPersonListener listener) {
        // The URL is built from the user id alone and fetched with GET and no parameters.
        final String URL = PhysicalGroupUrl.queryPhysicalGroupPerson(userId);
        return asyncBusinessRequester.getViaHttp(URL, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                final Type type = new GenericTypeWrapper<GenericBusinessResponse<Person>>() {
                }.getType();
                dataParser.asyncParseObject(result, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        final GenericBusinessResponse<Person> response = (GenericBusinessResponse<Person>) object;
                        if (response != null && response.success()) {
                            // The Person is passed on as parsed and may be null when the envelope
                            // has no data.
                            final Person data = response.getData();
                            listener.onGetGroupPersonSuccess(data);
                        } else {
                            listener.onGetGroupPersonFail(getErrorException(response == null ? "解析失败" : response.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception exception) {
                listener.onGetGroupPersonFail(exception);
            }
        });
    }

    /**
     * 查询团检下所有机构及机构下面的套餐
     *
     * @param userId   用户ID
     * @param groupId  团检ID
     */
    public String queryGroupDetail(String userId, String groupId, final OnGetGroupDetailListener listener) {
        // Both the user id and the group id go into the URL.
        final String URL = PhysicalGroupUrl.queryGroupDetail(userId, groupId);
        return asyncBusinessRequester.getViaHttp(URL, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                // The payload is parsed into the private wrapper because it is shaped as
                // institution entries with package details, not as a list of Hospital objects.
                final Type type = new GenericTypeWrapper<GenericBusinessResponse<GroupDetailWrapper>>() {
                }.getType();
                dataParser.asyncParseObject(result, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        final GenericBusinessResponse<GroupDetailWrapper> response = (GenericBusinessResponse<GroupDetailWrapper>) object;
                        if (response != null && response.success()) {
                            // This collects one Hospital per institution that has at least one
                            // package.
                            final List<Hospital> hosiptalList = new ArrayList<>();

                            final GroupDetailWrapper data = response.getData();
                            final List<GroupDetailWrapper.PhysicalInfo> infos = data.getPhysicalInfo();
                            // The list is replaced at the top of each loop pass, so each hospital
                            // gets its own services list.
                            List<PhysicalExamService> servicesList = new ArrayList<>();
                            for (GroupDetailWrapper.PhysicalInfo info : infos) {
                                servicesList = new ArrayList<>();
                                // Each institution's detail entries are scanned for packages.
                                final List<GroupDetailWrapper.PhysicalInfo.DetailList> detailList = info.getDetailList();
                                for (GroupDetailWrapper.PhysicalInfo.DetailList list : detailList) {
                                    // Entries without a package are skipped.
                                    if(list.getPackageMaster() != null){
                                        // Each package is linked to its institution's basic info,
                                        // while the institution lists its packages, so the two
                                        // refer to each other.
                                        list.getPackageMaster().setHospitalBasicInfo(info.getHospitalBasicInfo());
                                        servicesList.add(list.getPackageMaster());
                                    }
                                }
                                // Worked case: institution X has packages A and B, and institution
                                // Y has none. X is added with services [A, B]. When Y is reached,
                                // the whole request fails with a fixed message, and X is
                                // discarded.
                                if(!servicesList.isEmpty()){
                                    info.getHospitalBasicInfo().setServices(servicesList);
                                    hosiptalList.add(info.getHospitalBasicInfo());
                                }else{
                                    listener.onGetGroupDetailFail(getErrorException("\u8be5\u533b\u9662\u4e0b\u6ca1\u6709\u7b26\u5408\u60a8\u6761\u4ef6\u7684\u4f53\u68c0\u5957\u9910"));
                                    // Returning here stops the loop and keeps
                                    // onGetGroupDetailSuccess from also being called.
                                    return;
                                }
                            }
                            // This is reached only when every institution contributed a package.
                            // An empty institution list yields a success with an empty list.
                            listener.onGetGroupDetailSuccess(hosiptalList);
                        } else {
                            listener.onGetGroupDetailFail(getErrorException(response == null ? "解析失败" : response.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception exception) {
                listener.onGetGroupDetailFail(exception);
            }
        });
    }

    /**
     * 获取团检预约时间的可选列表
     *
     * @param userId             操作人ID
     * @param hospitalId         体检机构的ID
     * @param physicalGroupId    团检的ID
     */
    public String getGroupPhysicalBookingTimeList(String userId, int hospitalId, int physicalGroupId, final OnGetGroupBookingTimeListener bookingTimeListener) {
        // Only the user id is in the URL; the hospital and group ids travel in the POST body.
        final String URL = PhysicalGroupBookingUrl.queryPhysicalBooking(userId);
        // The map keys are the field names sent in the body.
        Map<String, Object> params = new HashMap<>();
        params.put("hospitalIdNo", hospitalId);
        params.put("physicalGroupIdNo", physicalGroupId);
        params.put("status", 1);//表示获取可预约的时间
        // The parameter map is serialized once, before sending, and becomes the POST body.
        final String data = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(URL, data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                // The wrapper carries the generic list type, so each element is parsed as a
                // GroupPhysicalBookingTime.
                final Type type = new GenericTypeWrapper<GenericBusinessResponse<List<GroupPhysicalBookingTime>>>() {
                }.getType();
                dataParser.asyncParseObject(result, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        final GenericBusinessResponse<List<GroupPhysicalBookingTime>> response = (GenericBusinessResponse<List<GroupPhysicalBookingTime>>) object;
                        if (response != null && response.success()) {
                            // The time list is passed on as parsed, with no null-to-empty
                            // replacement.
                            final List<GroupPhysicalBookingTime> timeList = response.getData();
                            bookingTimeListener.onGetGroupBookingTimeSuccess(timeList);
                        } else {
                            // Same failure rule as the other methods: fixed parse-failure message
                            // for a null result, server message otherwise.
                            bookingTimeListener.onGetGroupBookingTimeFail(getErrorException(response == null ? "解析失败" : response.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception exception) {
                bookingTimeListener.onGetGroupBookingTimeFail(exception);
            }
        });
    }

    /**
     * This is the deserialization target for the group-detail payload, and only queryGroupDetail
     * reads it. That method uses physicalInfo, while personInfo is only parsed and stored.
     */
    private static class GroupDetailWrapper extends DataModel {
        Person personInfo;
        List<PhysicalInfo> physicalInfo;

        public Person getPersonInfo() {
            return personInfo;
        }

        public void setPersonInfo(Person personInfo) {
            this.personInfo = personInfo;
        }

        public List<PhysicalInfo> getPhysicalInfo() {
            return physicalInfo;
        }

        public void setPhysicalInfo(List<PhysicalInfo> physicalInfo) {
            this.physicalInfo = physicalInfo;
        }

        /**
         * One institution in the group: its Hospital basic info and the detail entries that list
         * its packages.
         */
        private static class PhysicalInfo extends DataModel {
            Hospital hospitalBasicInfo;
            List<DetailList> detailList;

            public Hospital getHospitalBasicInfo() {
                return hospitalBasicInfo;
            }

            public void setHospitalBasicInfo(Hospital hospitalBasicInfo) {
                this.hospitalBasicInfo = hospitalBasicInfo;
            }

            public List<DetailList> getDetailList() {
                return detailList;
            }

            public void setDetailList(List<DetailList> detailList) {
                this.detailList = detailList;
            }

            /**
             * One detail entry. Its packageMaster may be null, in which case queryGroupDetail
             * skips the entry.
             */
            private static class DetailList extends DataModel {
                /**
                 * 体检套餐
                 */
                public PhysicalExamService packageMaster;

                public PhysicalExamService getPackageMaster() {
                    return packageMaster;
                }

                public void setPackageMaster(PhysicalExamService packageMaster) {
                    this.packageMaster = packageMaster;
                }
            }
        }
    }
}

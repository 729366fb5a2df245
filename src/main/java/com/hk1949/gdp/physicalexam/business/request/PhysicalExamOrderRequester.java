/*
 * Sends the physical-exam order requests: submit, cancel (two forms), refund, order bonuses,
 * cancel and refund reason dictionaries, order detail, and the paged order list. Each public
 * method serializes its input with the inherited dataParser, hands it to asyncBusinessRequester as
 * a POST or GET, and returns the String that call gives back. The result arrives later in an
 * anonymous OnRequestBusinessListener. It parses the body into a BusinessResponse and checks
 * success(), then either decodes the data payload for the caller's success callback or wraps the
 * server message in an Exception via getErrorException. Transport failures skip parsing and go
 * straight to the caller's fail callback.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Pager;
import com.hk1949.gdp.global.data.net.SysDictUrl;
import com.hk1949.gdp.physicalexam.business.response.OnApplyRefundListener;
import com.hk1949.gdp.physicalexam.business.response.OnCancelExamOrderListener;
import com.hk1949.gdp.physicalexam.business.response.OnCancelOrderReasonListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetOrderListListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetOrderListener;
import com.hk1949.gdp.physicalexam.business.response.OnQueryPhysicalOrderListener;
import com.hk1949.gdp.physicalexam.data.model.ApplyRefund;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.OrderCancelReason;
import com.hk1949.gdp.physicalexam.data.model.PageQueryParam;
import com.hk1949.gdp.physicalexam.data.net.PhysicalExamUrl;
import com.hk1949.gdp.wealth.business.response.OnGetBonusListener;
import com.hk1949.gdp.wealth.data.model.Bonus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：个人体检的订单相关接口
 */

public class PhysicalExamOrderRequester extends BusinessRequester {

    /**
     * 提交订单
     *
     * @param personId             用户ID
     * @param order                待提交的订单
     * @param onGetOrderListener   提交订单的监听
     */
    public String commitOrder(String personId, NewPhysicalExamOrder order, final OnGetOrderListener onGetOrderListener) {
        // Both links are checked because physical info or its hospital may be absent, and services
        // are cleared only when both exist. This changes the caller's own order object, so that
        // hospital's package list is gone after the call.
        if (order.getPhysicalInfo() != null && order.getPhysicalInfo().getHospitalBasicInfo() != null) {
            //提交前清空体检中心的套餐列表
            order.getPhysicalInfo().getHospitalBasicInfo().setServices(null);
        }
        // Serialization comes after the clearing, so the posted body never carries the hospital's
        // package list.
        String data = dataParser.toDataStr(order);
        // The returned String is whatever postViaHttp returns. The listener runs later, so no
        // order is available when this method returns.
        return asyncBusinessRequester.postViaHttp(PhysicalExamUrl.commitOrder(personId), data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                // Every success branch parses the envelope first, and only success() decides
                // whether the payload is read or the message is reported.
                final BusinessResponse response = dataParser.parseObject(result, BusinessResponse.class);
                if (response.success()) {
                    // The data field is read out of the raw result as a String and then parsed
                    // again. The listener gets the order as the server returned it, not the object
                    // passed in.
                    final String data = dataParser.getValue(result, "data", String.class);
                    NewPhysicalExamOrder order = dataParser.parseObject(data, NewPhysicalExamOrder.class);
                    onGetOrderListener.onGetOrderSuccess(order);
                } else {
                    // The server replied but refused. Wrapping its message keeps both failure
                    // paths delivering an Exception to the same callback.
                    onGetOrderListener.onGetOrderFail(getErrorException(response.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                // A request-level failure is forwarded unchanged, with no envelope to parse.
                onGetOrderListener.onGetOrderFail(exception);
            }
        });
    }

    /**
     * 取消订单
     *
     * @param personId                     用户ID
     * @param reason                       撤销原因
     * @param onCancelExamOrderListener    取消订单的监听
     */
    public String cancelOrder(String personId, OrderCancelReason reason, final OnCancelExamOrderListener onCancelExamOrderListener) {
        // This overload puts the cancel details in the serialized reason body, and the URL carries
        // only the person id.
        String data = dataParser.toDataStr(reason);
        return asyncBusinessRequester.postViaHttp(PhysicalExamUrl.cancelOrder(personId), data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                final BusinessResponse response = dataParser.parseObject(result, BusinessResponse.class);
                if (response.success()) {
                    // No payload is read on success; only the envelope's success flag matters.
                    onCancelExamOrderListener.onCancelExamOrderSuccess();
                } else {
                    onCancelExamOrderListener.onCancelExamOrderFail(getErrorException(response.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onCancelExamOrderListener.onCancelExamOrderFail(exception);
            }
        });
    }

    /**
     * 取消订单
     *
     * @param personId                     操作人ID；
     * @param orderId                      订单ID;
     * @param onCancelExamOrderListener    取消订单的监听
     */
    public String cancelOrder(String personId, String orderId, final OnCancelExamOrderListener onCancelExamOrderListener) {
        // This overload puts the order id in the URL and posts a null body, so nothing is
        // serialized.
        return asyncBusinessRequester.postViaHttp(PhysicalExamUrl.cancelOrder(personId, orderId), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                final BusinessResponse response = dataParser.parseObject(result, BusinessResponse.class);
                if (response.success()) {
                    onCancelExamOrderListener.onCancelExamOrderSuccess();
                } else {
                    onCancelExamOrderListener.onCancelExamOrderFail(getErrorException(response.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onCancelExamOrderListener.onCancelExamOrderFail(exception);
            }
        });
    }

    /**
     * 申请退款
     *
     * @param personId                   用户ID
     * @param refund                     退款申请
     * @param onApplyRefundListener      申请退款的监听
     */
    public String applyRefund(String personId, ApplyRefund refund, final OnApplyRefundListener onApplyRefundListener) {
        // The refund application is serialized as the POST body, and the URL carries only the
        // person id.
        String data = dataParser.toDataStr(refund);
        return asyncBusinessRequester.postViaHttp(PhysicalExamUrl.applyRefund(personId), data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                final BusinessResponse response = dataParser.parseObject(result, BusinessResponse.class);
                if (response.success()) {
                    onApplyRefundListener.onApplyRefundSuccess();
                } else {
                    onApplyRefundListener.onApplyRefundFail(getErrorException(response.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onApplyRefundListener.onApplyRefundFail(exception);
            }
        });
    }

    /**
     * 查询订单对应产生的红包
     *
     * @param personId               用户ID
     * @param orderId                订单ID
     * @param onGetBonusListener     获取红包的监听
     */
    public String getBonusOfOrder(String personId, String orderId, final OnGetBonusListener onGetBonusListener) {
        // A GET with null parameters, because both ids are already encoded in the URL.
        return asyncBusinessRequester.getViaHttp(PhysicalExamUrl.getBonusOfOrder(personId, orderId), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                // The list is created before parsing, so the listener always gets a non-null list
                // on success. If data parses to null, it receives an empty list.
                List<Bonus> bonusList = new ArrayList<>();
                final BusinessResponse response = dataParser.parseObject(result, BusinessResponse.class);
                if (response.success()) {
                    final String data = response.getData();
                    // The parsed Bonus entries are copied into bonusList only when parsing
                    // returned a list.
                    final List<Bonus> physicalExamHistory = dataParser.parseList(data, Bonus.class);
                    if (physicalExamHistory != null) {
                        bonusList.addAll(physicalExamHistory);
                    }
                    onGetBonusListener.onGetBonusSuccess(bonusList);
                } else {
                    // A refusal uses the server message; the empty bonusList is discarded.
                    onGetBonusListener.onGetBonusFail(getErrorException(response.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onGetBonusListener.onGetBonusFail(exception);
            }
        });
    }

    /**
     * 查看订单撤销原因系统字典
     *
     * @param onCancelOrderReasonListener     撤销原因的监听
     */
    public String cancelReasons(final OnCancelOrderReasonListener onCancelOrderReasonListener) {
        // The same key names the dictionary entry in the request and picks it out of the reply.
        // The anonymous listener can use it because the local variable is effectively final.
        String KEY_ORDER_CANCEL_DESCRIPTION = "order_cancel_reason";
        List<String> keys = new ArrayList<>();
        keys.add(KEY_ORDER_CANCEL_DESCRIPTION);
        // The body is the serialized one-element key list, asking the dictionary endpoint for this
        // single entry.
        String data = dataParser.toDataStr(keys);
        return asyncBusinessRequester.postViaHttp(SysDictUrl.query(), data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                final BusinessResponse response = dataParser.parseObject(result, BusinessResponse.class);
                if (response.success()) {
                    // The reply data holds entries keyed by dictionary key. The value under the
                    // requested key is taken as a String and then parsed as a list of reasons.
                    final String data = dataParser.getValue(response.getData(), KEY_ORDER_CANCEL_DESCRIPTION, String.class);
                    List<OrderCancelReason> reasons = dataParser.parseList(data, OrderCancelReason.class);
                    // A missing or unparsable entry becomes an empty list, so the success callback
                    // never receives null.
                    if (reasons == null) {
                        reasons = new ArrayList<>();
                    }
                    onCancelOrderReasonListener.onCancelOrderReasonSuccess(reasons);
                } else {
                    onCancelOrderReasonListener.onCancelOrderReasonFail(getErrorException(response.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onCancelOrderReasonListener.onCancelOrderReasonFail(exception);
            }
        });
    }

    /**
     * 查看订单申请退款原因系统字典
     *
     * @param onCancelOrderReasonListener     申请退款原因的监听
     */
    public String cancelApplyRefundReasons(final OnCancelOrderReasonListener onCancelOrderReasonListener) {
        // Same flow as cancelReasons with the refund-reason key. The entries are still parsed as
        // OrderCancelReason and delivered through the cancel-reason listener.
        String KEY_ORDER_APPLY_REFUND_DESCRIPTION = "order_refund_reason";
        List<String> keys = new ArrayList<>();
        keys.add(KEY_ORDER_APPLY_REFUND_DESCRIPTION);
        String data = dataParser.toDataStr(keys);
        return asyncBusinessRequester.postViaHttp(SysDictUrl.query(), data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                final BusinessResponse response = dataParser.parseObject(result, BusinessResponse.class);
                if (response.success()) {
                    final String data = dataParser.getValue(response.getData(), KEY_ORDER_APPLY_REFUND_DESCRIPTION, String.class);
                    List<OrderCancelReason> reasons = dataParser.parseList(data, OrderCancelReason.class);
                    if (reasons == null) {
                        reasons = new ArrayList<>();
                    }
                    onCancelOrderReasonListener.onCancelOrderReasonSuccess(reasons);
                } else {
                    onCancelOrderReasonListener.onCancelOrderReasonFail(getErrorException(response.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onCancelOrderReasonListener.onCancelOrderReasonFail(exception);
            }
        });
    }

    /**
     * 根据订单ID，查询订单详情。
     *
     * @param personId                         用户ID
     * @param orderId                          订单ID
     * @param onQueryPhysicalOrderListener     查询订单的监听
     */
    public String queryOrderDetail(String personId, String orderId, final OnQueryPhysicalOrderListener onQueryPhysicalOrderListener) {
        // Both ids go into the URL, and the request is a POST with a null body.
        String URL = PhysicalExamUrl.getOrderById(personId, orderId);
        return asyncBusinessRequester.postViaHttp(URL, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                final BusinessResponse response = dataParser.parseObject(result, BusinessResponse.class);
                if (response.success()) {
                    final String data = response.getData();
                    // Unlike commitOrder, the payload is taken from response.getData() and parsed
                    // straight into an order.
                    NewPhysicalExamOrder order = dataParser.parseObject(data, NewPhysicalExamOrder.class);
                    onQueryPhysicalOrderListener.onQuerySuccess(order);
                } else {
                    onQueryPhysicalOrderListener.onQueryFail(getErrorException(response.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onQueryPhysicalOrderListener.onQueryFail(exception);
            }
        });
    }

    /**
     * 查询订单列表
     *
     * @param personId                     用户ID
     * @param param                        查询订单的参数
     * @param onGetOrderListListener       获取订单列表的监听
     */
    public String queryPhysicalOrderList(String personId, PageQueryParam param, final OnGetOrderListListener onGetOrderListListener) {
        // The paging parameters are serialized as the POST body for the list query.
        String data = dataParser.toDataStr(param);
        return asyncBusinessRequester.postViaHttp(PhysicalExamUrl.queryOrderList(personId), data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String result) {
                // Because of the anonymous subclass with {}, getType reports the full nested type,
                // so the parser can build a Pager of NewPhysicalExamOrder rather than an untyped
                // structure.
                Type type = new GenericTypeWrapper<GenericBusinessResponse<Pager<NewPhysicalExamOrder>>>() {
                }.getType();
                // Parsing happens in a separate async step. The list listener is called from
                // onAsyncDeserializeSuccess, not directly from onBusinessSuccess.
                dataParser.asyncParseObject(result, type, new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object object) {
                        // The unchecked cast matches the Type passed to asyncParseObject above.
                        GenericBusinessResponse<Pager<NewPhysicalExamOrder>> businessResponse =
                                (GenericBusinessResponse<Pager<NewPhysicalExamOrder>>) object;
                        // A null object means deserialization failed, so it is checked before
                        // success() is called.
                        if (businessResponse != null && businessResponse.success()) {
                            List<NewPhysicalExamOrder> data = businessResponse.getData().getObjectList();
                            // A page with no object list becomes an empty list, and the pager's
                            // total is still reported.
                            if (data == null) {
                                data = new ArrayList<>();
                            }
                            // The total record count is passed with the current page's items, so
                            // the caller can compare how many it has loaded against the total.
                            onGetOrderListListener.onGetOrderListSuccess(businessResponse.getData().getTotalRecord(), data);
                        } else {
                            // When parsing produced nothing, a fixed parse-failure message is used
                            // because there is no server message to report.
                            onGetOrderListListener.onGetOrderListFail(getErrorException(businessResponse == null ? "解析失败" : businessResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onGetOrderListListener.onGetOrderListFail(exception);
            }
        });
    }


}

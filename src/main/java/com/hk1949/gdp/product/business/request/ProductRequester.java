/*
 * Sends product-order requests to the server asynchronously and reports each outcome through a
 * matching listener. Every public method builds a URL from ids and serialises any body fields with
 * the inherited dataParser. It then posts through the inherited asyncBusinessRequester and returns
 * whatever postViaHttp returns. The callback parses the reply. A reply whose success() is false
 * and a transport failure both reach the listener's fail method as an exception that
 * getErrorException builds from a message, so callers handle a single error path.
 */
package com.hk1949.gdp.product.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.product.business.response.OnConfirmProductListener;
import com.hk1949.gdp.product.business.response.OnProductOrderRefundListener;
import com.hk1949.gdp.product.business.response.OnProductOrderTransportListener;
import com.hk1949.gdp.product.business.response.OnSaveOrderAppraiseListener;
import com.hk1949.gdp.product.business.response.OnSaveProductAppraiseListener;
import com.hk1949.gdp.product.data.mode.OrderDetailTransport;
import com.hk1949.gdp.product.data.mode.ProductOrderTransport;
import com.hk1949.gdp.product.data.net.ExpressUrl;
import com.hk1949.gdp.product.data.net.OrderappraiseUrl;
import com.hk1949.gdp.product.data.net.ProductOrderUrl;
import com.hk1949.gdp.product.data.net.ProductappraiseUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * Relies on dataParser, asyncBusinessRequester and getErrorException from BusinessRequester and
 * adds no fields of its own, so its methods share only that inherited state.
 */
public class ProductRequester extends BusinessRequester {

    /**
     * 确认收货
     */
    public String ConfirmProductOrder(String orderIdNo, String personIdNo,
                                      final OnConfirmProductListener onConfirmProductListener) {
        // Order and person ids travel only in the URL, which is why the post below sends a null
        // body.
        String url = ProductOrderUrl.ConfirmProduct(orderIdNo, personIdNo);
        // The listener parameter is final because the anonymous callback captures it; a null
        // listener throws only once a reply or failure arrives.
        return asyncBusinessRequester.postViaHttp(url, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                // A plain BusinessResponse is enough here because only the success flag and
                // message are read, never a data payload.
                BusinessResponse businessResponse = dataParser.parseObject(data,
                        BusinessResponse.class);
                if (businessResponse.success()) {
                    onConfirmProductListener.onConfirmProductSuccess();
                } else {
                    // A server-side refusal becomes an Exception built from the reply's message,
                    // so it shares the failure callback with network errors.
                    onConfirmProductListener.onConfirmProductFail(getErrorException(businessResponse
                            .getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                // Only error.getMessage() is passed on, so the listener never receives the
                // original exception object itself.
                onConfirmProductListener.onConfirmProductFail(getErrorException(error.getMessage()));
            }
        });
    }


    /**
     * 物流查询
     */
    public String queryProductOrderTransport(ProductOrderTransport transport, final OnProductOrderTransportListener onProductOrderTransportListener) {
        // Only the carrier and invoice number of the transport are used; a null transport throws
        // here, before any request is made.
        String url = ExpressUrl.queryOrderTransport(transport.getTransportCompany(), transport
                .getTransportInvoiceNo());
        return asyncBusinessRequester.postViaHttp(url, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                BusinessResponse businessResponse = dataParser.parseObject(data,
                        BusinessResponse.class);
                if (businessResponse.success()) {
                    // The reply is parsed twice: first for the envelope, then its data field again
                    // as OrderDetailTransport, which is what the listener receives.
                    OrderDetailTransport orderDetailTransport = dataParser
                            .parseObject(businessResponse.getData(),
                                    OrderDetailTransport.class);
                    onProductOrderTransportListener.onProductOrderTransportSuccess
                            (orderDetailTransport);
                } else {
                    onProductOrderTransportListener.onProductOrderTransportFail
                            (getErrorException(businessResponse
                                    .getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onProductOrderTransportListener.onProductOrderTransportFail(getErrorException(error.getMessage()));
            }
        });
    }


    /**
     * 保存产品评价
     */
    public String saveProductAppraise(String personIdNo, String productIdNo, String orderIdNo, float pointsAll, String comment, final OnSaveProductAppraiseListener onSaveProductAppraiseListener) {
        // Body fields are collected in a map and serialised by dataParser, while the person id
        // goes in the URL instead of the body.
        Map<String, Object> json = new HashMap<>();
        json.put("productIdNo", productIdNo);
        json.put("orderIdNo", orderIdNo);
        // pointsAll is stored as a boxed Float alongside the String fields, hence the Object value
        // type of the map.
        json.put("pointsAll", pointsAll);
        json.put("comment", comment);
        String url = ProductappraiseUrl.save(personIdNo);
        String data = dataParser.toDataStr(json);
        return asyncBusinessRequester.postViaHttp(url, data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                // The anonymous GenericTypeWrapper subclass keeps the full generic type
                // GenericBusinessResponse<String> at runtime, which a plain class literal could
                // not express.
                GenericBusinessResponse<String> genericBusinessResponse = dataParser.parseObject
                        (data, new GenericTypeWrapper<GenericBusinessResponse<String>>() {
                        }.getType());
                if (genericBusinessResponse.success()) {
                    onSaveProductAppraiseListener.onSaveProductAppraiseSuccess();
                } else {
                    onSaveProductAppraiseListener.onSaveProductAppraiseFail(getErrorException
                            (genericBusinessResponse
                                    .getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onSaveProductAppraiseListener.onSaveProductAppraiseFail(getErrorException
                        (error.getMessage()));
            }
        });
    }

    /**
     * 保存订单评价
     */
    public String saveOrderAppraise(String personIdNo, String orderIdNo, float pointsCover, float
            pointsSpeed, float pointsAttitude, final OnSaveOrderAppraiseListener
                                            onSaveOrderAppraiseListener) {

        // The three scores are separate floats in the body, unlike the product appraisal, which
        // sends one pointsAll score and a comment.
        Map<String, Object> json = new HashMap<>();
        json.put("orderIdNo", orderIdNo);
        json.put("pointsCover", pointsCover);
        json.put("pointsSpeed", pointsSpeed);
        json.put("pointsAttitude", pointsAttitude);
        // As with the product appraisal, only personIdNo is placed in the URL; orderIdNo goes in
        // the body.
        String url = OrderappraiseUrl.save(personIdNo);
        String data = dataParser.toDataStr(json);
        return asyncBusinessRequester.postViaHttp(url, data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                GenericBusinessResponse<String> genericBusinessResponse = dataParser.parseObject
                        (data, new GenericTypeWrapper<GenericBusinessResponse<String>>() {
                        }.getType());
                if (genericBusinessResponse.success()) {
                    onSaveOrderAppraiseListener.onSaveOrderAppraiseSuccess();
                } else {
                    onSaveOrderAppraiseListener.onSaveOrderAppraiseFail(getErrorException
                            (genericBusinessResponse
                                    .getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onSaveOrderAppraiseListener.onSaveOrderAppraiseFail(getErrorException(error
                        .getMessage()));
            }
        });
    }


    /**
     * 请求退货
     */
    public String productOrderRefund(String personIdNo, String orderIdNo, String
            refundReason, final OnProductOrderRefundListener onProductOrderRefundListener) {
        // A String-valued map is enough because the only body field is the reason text; both ids
        // go in the URL.
        Map<String, String> json = new HashMap<>();
        json.put("refundReason", refundReason);
        String url = ProductOrderUrl.refundProductOrder(orderIdNo, personIdNo);
        String data = dataParser.toDataStr(json);
        // The reply is handled exactly like the two appraisal saves: generic envelope, success
        // flag, then one of the two listener calls.
        return asyncBusinessRequester.postViaHttp(url, data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                GenericBusinessResponse<String> genericBusinessResponse = dataParser.parseObject
                        (data, new GenericTypeWrapper<GenericBusinessResponse<String>>() {
                        }.getType());
                if (genericBusinessResponse.success()) {
                    onProductOrderRefundListener.onProductOrderRefundSuccess();
                } else {
                    onProductOrderRefundListener.onProductOrderRefundFail(getErrorException
                            (genericBusinessResponse
                                    .getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onProductOrderRefundListener.onProductOrderRefundFail(getErrorException(error
                        .getMessage()));
            }
        });
    }
}

package com.hk1949.gdp.base;

import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务网络请求基类
 * 子类提供默认请求及其参数，由基类负责发送。
 */
public abstract class SingleNetworkBusiness extends BaseNetWorkBusiness {

    /**
     * Holds the last default request. sendDefaultRQ replaces it with a new proxy on every call.
     */
    private JsonRequestProxy request;

    /**
     * initDefaultRQ runs from this constructor, before the subclass's field initializers and
     * constructor body. An implementation must not rely on its own fields being set when it is
     * called.
     */
    public SingleNetworkBusiness(BaseActivity activity) {
        super(activity);
        initRQS();
    }
    @Override
    public void initRQS() {
        request = initDefaultRQ();
    }

    /**
     * 初始化默认的请求。
     *
     * @return 默认的网络请求
     */
    abstract public JsonRequestProxy initDefaultRQ();

    /**
     * 发送指定的请求。
     */
    public void sendRQ(JsonRequestProxy request, String json) {
        // Every overload cancels first and then posts on the same proxy, in that order.
        request.cancel();
        request.post(json);
    }

    /**
     * 发送默认的请求。
     */
    public void sendDefaultRQ() {
        // A fresh proxy replaces the stored one on each send, and the cancel inside sendRQ acts on
        // this new proxy, so a request still in flight is cancelled here first.
        if (request != null) {
            request.cancel();
        }
        request = initDefaultRQ();
        sendRQ(request, getRequestParams());
    }

    /**
     * @return 获取请求的参数的Json字符串。
     */
    abstract public String getRequestParams();

    public void sendRQ(JsonRequestProxy request, JSONObject object) {
        request.cancel();
        request.post(object.toString());
    }

    public void sendRQ(JsonRequestProxy request, JSONArray array) {
        request.cancel();
        request.post(array.toString());
    }

    /**
     * The map is handed to post as a map, not converted to a JSON string like the other overloads.
     */
    public void sendRQ(JsonRequestProxy request, HashMap<String, String> hashMap) {
        request.cancel();
        request.post(hashMap);
    }
}

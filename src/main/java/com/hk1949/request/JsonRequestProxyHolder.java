package com.hk1949.request;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps every request JsonRequestProxy has queued and not yet answered, so that logging out can
 * cancel them all.
 */
public class JsonRequestProxyHolder {

    private static final JsonRequestProxyHolder INSTANCE = new JsonRequestProxyHolder();

    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private JsonRequestProxyHolder() {
    }

    public static JsonRequestProxyHolder getInstance() {
        return INSTANCE;
    }

    public void put(Request request) {
        if (request != null) {
            requests.add(request);
        }
    }

    public void remove(Request request) {
        requests.remove(request);
    }

    /**
     * The live list, not a copy: clearing it forgets every held request.
     */
    public List getAll() {
        return requests;
    }
}

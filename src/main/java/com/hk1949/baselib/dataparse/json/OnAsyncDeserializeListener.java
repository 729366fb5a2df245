package com.hk1949.baselib.dataparse.json;

/**
 * Result of DataParser.asyncParseObject, delivered on the UI thread. Receivers cast the object to
 * the type they asked for.
 */
public interface OnAsyncDeserializeListener {
    void onAsyncDeserializeSuccess(Object object);
}

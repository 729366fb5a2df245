package com.hk1949.baselib.dataparse;

import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Turns objects into data strings and back. JsonDataParser is the JSON implementation that
 * DataParserFactory hands out.
 */
public interface DataParser {

    String toDataStr(Object object);

    String toDataStr(Map map);

    <T> T parseObject(String jsonData, Class<T> type);

    /**
     * For generic types, e.g. new GenericTypeWrapper&lt;GenericBusinessResponse&lt;X&gt;&gt;(){}.getType().
     * The result is of that type; the caller names it by the variable it assigns to.
     */
    <T> T parseObject(String jsonData, Type type);

    /**
     * Parses off the UI thread; the listener gets the result on the UI thread.
     */
    void asyncParseObject(String jsonData, Type type, OnAsyncDeserializeListener listener);

    <T> List<T> parseList(String jsonData, Class<T> type);

    /**
     * Reads one top-level field of a JSON object as the given type.
     */
    <T> T getValue(String jsonData, String key, Class<T> type);
}

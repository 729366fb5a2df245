/*
 * Implements the parser interface on top of fastjson. It writes objects and maps as JSON text and
 * parses text into a class, a runtime Type, a list, or a single key's value. The Type-based parse
 * can also run on an AsyncTask through DeserializeTask. The synchronous parses let fastjson
 * exceptions through, except getValue, which returns null on failure.
 */
package com.hk1949.baselib.dataparse.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.hk1949.baselib.dataparse.DataParser;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JsonDataParser implements DataParser {

    @Override
    public String toDataStr(Object object) {
        // DisableCircularReferenceDetect makes fastjson write each repeated reference to the same
        // object out in full instead of as "$ref" markers.
        return JSON.toJSONString(object,
                new SerializerFeature[]{SerializerFeature.DisableCircularReferenceDetect});
    }

    @Override
    public String toDataStr(Map map) {
        return JSON.toJSONString(map);
    }

    @Override
    public <T> T parseObject(String jsonData, Class<T> type) {
        return JSONObject.parseObject(jsonData, type);
    }

    @Override
    public Object parseObject(String jsonData, Type type) {
        // TypeReference normally captures its type from the generic argument of its subclass. Here
        // that captured type is Object, and reflection then overwrites the superclass's private
        // "type" field with the runtime Type. If the reflection fails, the stack trace is printed
        // and parsing goes on with the Object type.
        TypeReference typeReference = new TypeReference<Object>() {
        };
        try {
            Field field = typeReference.getClass().getSuperclass().getDeclaredField("type");
            field.setAccessible(true);
            field.set(typeReference, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JSONObject.parseObject(jsonData, typeReference);
    }

    @Override
    public void asyncParseObject(String jsonData, Type type,
                                 OnAsyncDeserializeListener listener) {
        DeserializeTask task = new DeserializeTask(this, jsonData, type, listener);
        // The task reports its result to the listener on the UI thread, and the result is null
        // when parsing threw.
        task.execute();
    }

    @Override
    public <T> List<T> parseList(String jsonData, Class<T> type) {
        return JSONObject.parseArray(jsonData, type);
    }

    @Override
    public <T> T getValue(String jsonData, String key, Class<T> type) {
        T t = null;
        try {
            String result = null;
            try {
                // Input that is not a JSON object throws JSONException and yields null. Any other
                // exception reaches the outer catch, where it is printed and null is returned.
                result = JSONObject.parseObject(jsonData).getString(key);
            } catch (JSONException e) {
                return t;
            }
            try {
                // This resolves to the Class<T> overload. When the value does not parse as the
                // requested type, the raw string is returned through an unchecked cast.
                return parseObject(result, type);
            } catch (JSONException e) {
            }
            return (T) result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}

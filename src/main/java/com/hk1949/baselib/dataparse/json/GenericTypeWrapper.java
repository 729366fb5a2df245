package com.hk1949.baselib.dataparse.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Type token: an anonymous subclass, new GenericTypeWrapper&lt;List&lt;X&gt;&gt;(){}, keeps its type argument,
 * and getType returns it for DataParser.parseObject(String, Type).
 */
public class GenericTypeWrapper<T> {

    private final Type type;

    public GenericTypeWrapper() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        } else {
            // Used without a subclass the argument is erased, so only Object is known.
            type = Object.class;
        }
    }

    public Type getType() {
        return type;
    }
}

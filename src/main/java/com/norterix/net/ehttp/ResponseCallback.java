/*
 * Base class for callbacks that captures its own generic type argument at construction, so that
 * the builder can parse the response JSON into that type with Gson.
 */
package com.norterix.net.ehttp;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ResponseCallback<T> {
    public abstract void onSuccess(T response);

    public abstract void onError(Exception e, int id);

    public Type responseType;

    public ResponseCallback() {
        responseType = resolveResponseType(getClass());
    }

    /**
     * For new ResponseCallback<User>(){} the generic superclass is ResponseCallback<User>, which
     * gives User. A raw subclass yields a plain Class, so null is returned and the raw string is
     * delivered instead. Only the direct superclass is inspected.
     */
    static Type resolveResponseType(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            return null;
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }
}

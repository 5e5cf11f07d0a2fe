package com.norterix.net;

import com.google.gson.internal.$Gson$Types;
import com.norterix.utils.ApiResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of ApiClient. mType is the Gson target of the reply body: T of a generic subclass, or
 * the type given to the constructor; null hands over the body as its JSON text.
 */
public abstract class ApiCallback<T> {
    public Type mType;

    public ApiCallback() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            mType = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        }
    }

    /**
     * For raw subclasses that cast the entity they receive.
     */
    public ApiCallback(Type type) {
        mType = type;
    }

    public abstract void onSuccess(T entity, ApiResponse.Head head);

    public abstract void onError(Exception e, int code);
}

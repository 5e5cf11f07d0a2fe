package com.norterix.net;

import com.norterix.utils.ApiResponse;

/**
 * Maps the reply body to the given type and hands it to the listener, unless the listener no
 * longer accepts replies to the request made at requestTime.
 */
public class TypedResponseCallback extends ApiCallback<Object> {

    public interface Listener<T> {
        boolean isRequestValid(long requestCode);

        void onError(Exception e, int code);

        void onResponse(T result, ApiResponse.Head head);
    }

    private final long requestTime;
    private final Listener listener;

    public TypedResponseCallback(long requestTime, Listener listener, Class<?> type) {
        super(type);
        this.requestTime = requestTime;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object entity, ApiResponse.Head head) {
        if (listener.isRequestValid(requestTime)) {
            listener.onResponse(entity, head);
        }
    }

    @Override
    public void onError(Exception e, int code) {
        if (listener.isRequestValid(requestTime)) {
            listener.onError(e, code);
        }
    }
}

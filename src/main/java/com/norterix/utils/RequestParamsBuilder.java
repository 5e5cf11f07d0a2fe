package com.norterix.utils;

import com.google.gson.Gson;

/**
 * Builds a request envelope whose body is an object as Gson writes it.
 */
public class RequestParamsBuilder extends ApiResponse {
    public String build(Object body) {
        return "{\"Head\":" + new Gson().toJson(getHead()) + ",\"Body\":" + new Gson().toJson(body) + "}";
    }
}

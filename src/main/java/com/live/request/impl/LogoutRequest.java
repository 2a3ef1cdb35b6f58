/*
 * POSTs an empty body to /api/user/logout, because the base getData stays null. It expects an
 * ApiResult of String.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;

public class LogoutRequest extends ApiRequest {

    public Type getJsonType() {
        return new TypeToken<ApiResult<String>>(){}.getType();
    }

    public String getPath() {
        return "/api/user/logout";
    }
}

/*
 * POSTs an empty body to /api/user/info and expects an ApiResult wrapping a UserAccount.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.model.UserAccount;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;

public class UserInfoRequest extends ApiRequest {

    public Type getJsonType() {
        return new TypeToken<ApiResult<UserAccount>>(){}.getType();
    }

    public String getPath() {
        return "/api/user/info";
    }
}

/*
 * POSTs a LoginForm to /api/login. The reply is declared as an ApiResult wrapping a UserSession,
 * so its data can be parsed into that model.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.form.LoginForm;
import com.live.model.UserSession;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;

public class LoginRequest extends ApiRequest {
    private LoginForm form;
    public LoginRequest(LoginForm form){
        this.form = form;
    }

    public Object getData() {
        return form;
    }

    public Type getJsonType() {
        return new TypeToken<ApiResult<UserSession>>(){}.getType();
    }

    public String getPath() {
        return "/api/login";
    }
}

/*
 * POSTs a RegisterForm as JSON to /api/register and reads the reply as an ApiResult whose data is
 * a String.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.form.RegisterForm;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;

public class RegisterRequest extends ApiRequest {
    private RegisterForm form;
    public RegisterRequest(RegisterForm form){
        this.form = form;
    }
    public Object getData() {
        return form;
    }

    public Type getJsonType() {
        return new TypeToken<ApiResult<String>>(){}.getType();
    }

    public String getPath() {
        return "/api/register";
    }
}

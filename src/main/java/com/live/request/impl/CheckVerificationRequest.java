/*
 * POSTs a CheckVerificationCodeForm as JSON to /api/token and reads the reply as an ApiResult
 * whose data is a String.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.form.CheckVerificationCodeForm;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;

public class CheckVerificationRequest extends ApiRequest {
    private CheckVerificationCodeForm form;
    public CheckVerificationRequest(CheckVerificationCodeForm form){
        this.form = form;
    }

    public Object getData() {
        return form;
    }

    public Type getJsonType() {
        // Each call creates an anonymous TypeToken subclass so that the generic argument survives
        // to runtime for Gson.
        return new TypeToken<ApiResult<String>>(){}.getType();
    }

    public String getPath() {
        return "/api/token";
    }
}

/*
 * POSTs a VerificationForm as JSON to /api/verification and reads the reply as an ApiResult
 * carrying a String.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.form.VerificationForm;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;

public class VerificationRequest extends ApiRequest {
    private VerificationForm form;
    public VerificationRequest(VerificationForm form){
        this.form = form;
    }

    public Object getData() {
        return form;
    }

    public Type getJsonType() {
        return new TypeToken<ApiResult<String>>(){}.getType();
    }

    public String getPath() {
        return "/api/verification";
    }
}

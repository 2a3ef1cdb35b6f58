/*
 * POSTs a ResetPasswordForm to /api/resetPassword and declares the reply as an ApiResult whose
 * data is an Integer.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.form.ResetPasswordForm;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;

public class ResetPasswordRequest extends ApiRequest {
    private ResetPasswordForm form;
    public ResetPasswordRequest(ResetPasswordForm form){
        this.form = form;
    }
    public Object getData() {
        return form;
    }

    public Type getJsonType() {
        return new TypeToken<ApiResult<Integer>>(){}.getType();
    }

    public String getPath() {
        return "/api/resetPassword";
    }
}

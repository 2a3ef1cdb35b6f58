/*
 * Posts a ModifyPasswordForm to /api/user/modifyPassword. The base adds the cached token header
 * when one is stored, and the reply is an ApiResult of Integer.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.form.ModifyPasswordForm;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;

public class ModifityPasswordRequest extends ApiRequest {
    private ModifyPasswordForm form;
    public ModifityPasswordRequest(ModifyPasswordForm form){
        this.form = form;
    }
    public Object getData() {
        return form;
    }

    public Type getJsonType() {
        return new TypeToken<ApiResult<Integer>>(){}.getType();
    }

    public String getPath() {
        return "/api/user/modifyPassword";
    }
}

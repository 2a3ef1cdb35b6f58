/*
 * POSTs a UserAccount to /api/user/updateInfo. Gson writes its fields, with any Date fields in the
 * base's date pattern, and the reply is an ApiResult of String.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.model.UserAccount;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;

public class UpdateInfoRequest extends ApiRequest {
    private UserAccount form;
    public UpdateInfoRequest(UserAccount form){
        this.form = form;
    }
    public Object getData() {
        return form;
    }

    public Type getJsonType() {
        return new TypeToken<ApiResult<String>>(){}.getType();
    }

    public String getPath() {
        return "/api/user/updateInfo";
    }
}

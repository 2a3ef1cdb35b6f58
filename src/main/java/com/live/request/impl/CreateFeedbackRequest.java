/*
 * Sends a Feedback object as the JSON body of a POST to /api/feedback/create. The reply is read as
 * an ApiResult carrying an Integer.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.model.Feedback;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;

public class CreateFeedbackRequest extends ApiRequest {
    private Feedback form;

    public CreateFeedbackRequest(Feedback form) {
        this.form = form;
    }

    public Object getData() {
        return form;
    }

    public Type getJsonType() {
        return new TypeToken<ApiResult<Integer>>() {
        }.getType();
    }

    public String getPath() {
        return "/api/feedback/create";
    }
}

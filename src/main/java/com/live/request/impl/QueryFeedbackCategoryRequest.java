/*
 * POSTs to /api/feedback/category and reads the reply as an ApiResult holding a list of
 * FeedbackCategory.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.model.FeedbackCategory;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;
import java.util.List;

public class QueryFeedbackCategoryRequest extends ApiRequest {

    public QueryFeedbackCategoryRequest() {
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<ApiResult<List<FeedbackCategory>>>() {
        }.getType();
    }

    @Override
    public Object getData() {
        // Returning null makes the base send an empty body, the same as not overriding this
        // method.
        return null;
    }

    @Override
    public String getPath() {
        return "/api/feedback/category";
    }
}

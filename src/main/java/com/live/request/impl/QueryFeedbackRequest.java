/*
 * POSTs a QueryFeedbackForm to /api/feedback and expects an ApiResult whose data is a list of
 * Feedback.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.form.page.QueryFeedbackForm;
import com.live.model.Feedback;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;
import java.util.List;

public class QueryFeedbackRequest extends ApiRequest {

    private QueryFeedbackForm form;

    public QueryFeedbackRequest(QueryFeedbackForm form) {
        this.form = form;
    }


    @Override
    public Object getData() {
        // A null form also gives an empty body, since the base serializes only non-null data.
        return form;
    }

    @Override
    public Type getJsonType() {
        return new TypeToken<ApiResult<List<Feedback>>>() {
        }.getType();
    }

    @Override
    public String getPath() {
        return "/api/feedback";
    }
}

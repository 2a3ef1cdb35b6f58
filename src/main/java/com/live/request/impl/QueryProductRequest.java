/*
 * POSTs a QueryProductForm to /api/product and reads the reply as an ApiResult whose data is a
 * list of Product.
 */
package com.live.request.impl;

import com.google.gson.reflect.TypeToken;
import com.live.form.page.QueryProductForm;
import com.live.model.Product;
import com.live.request.ApiRequest;
import com.live.request.ApiResult;

import java.lang.reflect.Type;
import java.util.List;

public class QueryProductRequest extends ApiRequest {
    private QueryProductForm form;

    public QueryProductRequest(QueryProductForm form) {
        this.form = form;
    }

    public Object getData() {
        // A null form makes the base send an empty body instead of JSON.
        return form;
    }

    public Type getJsonType() {
        return new TypeToken<ApiResult<List<Product>>>() {
        }.getType();
    }

    public String getPath() {
        return "/api/product";
    }
}

/*
 * Base for GET calls. enqueue fills the subclass path into the base URL and sends it with no body
 * and no headers. The result is reported through ApiCallBack, as in the POST base.
 */
package com.live.request;

import java.lang.reflect.Type;

import okhttp3.Request;

public abstract class ApiRequestGet implements IApiRequest {

    @Override
    public IApiRequest addHeader(String key, String value) {
        // Nothing is stored here, so any header passed in never reaches the request.
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends IApiRequest> T enqueue() {
        String url = String.format(Api.URL_FORMAT, this.getPath());
        Request.Builder builder = new Request.Builder();
        builder.url(url).get();
        Api.HTTP_CLIENT.newCall(builder.build()).enqueue(new ApiCallBack(this));
        return (T) this;
    }

    public Object getData(){
        return null;
    }

    public abstract Type getJsonType();
    public abstract String getPath();
}

/*
 * Base for POST calls. A subclass supplies the path, the body object and the response type, and
 * enqueue turns them into a JSON request on the shared client. The call runs asynchronously, so
 * its outcome arrives later as an ApiMessage on EventBus through ApiCallBack, not through the
 * return value.
 */
package com.live.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.live.kit.StringKit;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class ApiRequest implements IApiRequest {
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * These are extra headers for this request object only, and a repeated key keeps only the last
     * value.
     */
    private Map<String, String> headers = new HashMap<>();

    @Override
    public IApiRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends IApiRequest> T enqueue() {
        String url = String.format(Api.URL_FORMAT, this.getPath());
        Object data = this.getData();
        // When getData is null the empty string stays, so post() always gets a JSON-typed body,
        // possibly empty.
        String json = "";
        if(data!=null){
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            json = gson.toJson(data);
        }
        RequestBody body = RequestBody.create(JSON, json.getBytes());
        Request.Builder builder = new Request.Builder();
        // A stored token goes out as the header token. Custom headers are added after it, and
        // OkHttp's addHeader appends, so a custom token header is sent in addition to it, not
        // instead.
        if (!StringKit.isEmpty(Api.getToken())) {
            builder.addHeader("token", Api.getToken());
        }
        if (!headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        builder.url(url).post(body);
        Api.HTTP_CLIENT.newCall(builder.build()).enqueue(new ApiCallBack(this));
        // The unchecked cast holds only if the caller's T is this object's class or a supertype.
        // Otherwise the ClassCastException surfaces at the caller.
        return (T) this;
    }
    public Object getData(){
        return null;
    }
    public abstract Type getJsonType();
    public abstract String getPath();
}

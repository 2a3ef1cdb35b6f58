/*
 * Holds the outcome of one API request. It carries the request object, plus either the exception
 * that ended it or the OkHttp Response, and a string-keyed map for extra payload such as a body
 * string or a bitmap. Receivers pick out their own messages by comparing request references, check
 * isSuccess, then read the string or parse it with getJson. The typed body accessors read and
 * write the same map under fixed keys, so putData with one of those keys replaces them.
 */
package com.live.event;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.live.request.ApiRequest;
import com.live.request.IApiRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ApiMessage {
    public final static String MK_RESPONSE_IMAGE = "mk_response_image";
    public final static String MK_RESPONSE_STRING = "mk_response_string";

    private IApiRequest apiRequest;
    private Exception exception;
    private Response response;

    private Map<String, Object> data = new HashMap<>();

    /**
     * Each constructor sets only one of exception and response; the other stays null.
     */
    public ApiMessage(IApiRequest apiRequest, Exception exception) {
        this.apiRequest = apiRequest;
        this.exception = exception;
    }

    public ApiMessage(IApiRequest apiRequest, Response response) {
        this.apiRequest = apiRequest;
        this.response = response;
    }

    public IApiRequest getApiRequest() {
        return apiRequest;
    }

    public ApiMessage setApiRequest(ApiRequest apiRequest) {
        this.apiRequest = apiRequest;
        return this;
    }

    public Exception getException() {
        return exception;
    }

    public ApiMessage setException(Exception exception) {
        this.exception = exception;
        return this;
    }

    public Response getResponse() {
        return response;
    }

    public ApiMessage setResponse(Response response) {
        this.response = response;
        return this;
    }

    /**
     * Throws ClassCastException if putData stored a non-Bitmap object under MK_RESPONSE_IMAGE.
     */
    public Bitmap getResponseImage() {
        Object object = data.get(MK_RESPONSE_IMAGE);
        if (object != null)
            return (Bitmap) object;
        return null;
    }

    public void setResponseImage(Bitmap responseImage) {
        data.put(MK_RESPONSE_IMAGE, responseImage);
    }

    public String getResponseString() {
        Object object = data.get(MK_RESPONSE_STRING);
        // Any object stored under MK_RESPONSE_STRING through putData is returned as its toString
        // form.
        if (object != null)
            return object.toString();
        return null;
    }

    public void setResponseString(String responseString) {
        data.put(MK_RESPONSE_STRING, responseString);
    }

    public void putData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }

    /**
     * 是否是本请求的消息
     */
    public boolean isMyMessage(ApiRequest apiRequest) {
        // Compares references, not equals, so only the exact request instance matches.
        return getApiRequest() == apiRequest;
    }

    /**
     * 是否 当前消息 在 请求类型队列 中
     */
    public boolean isMessageIn(ApiRequest... apiRequests) {
        // A null array or null elements give false instead of throwing.
        if(apiRequests != null) {
            for(ApiRequest ar : apiRequests) {
                if(ar != null && getApiRequest() == ar)
                    return true;
            }
        }
        return false;
    }

    /**
     * 返回是否成功：是否没有异常
     */
    public boolean isSuccess() {
        // Looks only at the exception. A received response with an error status still counts as
        // success.
        return getException() == null ;
    }

    /**
     * 返回是结果的json类型，也可返回空
     */
    public <T> T getJson() {
        try {
            Gson gson = new Gson();
            // T is inferred at the call site and is not checked against the request's JSON type.
            // Gson returns null when the response string is null. Only JsonSyntaxException is
            // caught; other exceptions propagate.
            return gson.fromJson(getResponseString(), apiRequest.getJsonType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}

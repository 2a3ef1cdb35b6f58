/*
 * Shared contract of the GET and POST bases, which lets ApiCallBack hold either kind of request.
 */
package com.live.request;

import java.lang.reflect.Type;

public interface IApiRequest {
    <T extends IApiRequest> T addHeader(String key, String value);
    <T extends IApiRequest> T enqueue();
    Object getData();
    Type getJsonType();
    String getPath();
}

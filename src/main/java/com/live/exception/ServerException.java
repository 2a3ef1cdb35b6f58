package com.live.exception;

/**
 * 服务器返回了 200 以外的 HTTP 状态码，消息中带有该状态码
 */
public class ServerException extends Exception {

    public ServerException(int code) {
        super("HTTP " + code);
    }
}

/*
 * Holds one server-side validation error, read-only, pairing a field name with its message.
 */
package com.live.request;

/**
 * 表单校验错误（ApiResult.errors 的一项）：name 为字段名，tip 为提示
 */
public class ValidatorError {
    private String name;
    private String tip;

    public String getName() {
        return name;
    }

    public String getTip() {
        return tip;
    }
}

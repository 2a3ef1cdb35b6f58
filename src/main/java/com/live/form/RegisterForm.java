/*
 * Carries the registration fields, all three set once by the constructor with no checks on their
 * values.
 */
package com.live.form;

/**
 * 注册表单：{"phone","password","code"}，code 为短信验证码
 */
public class RegisterForm {
    private String phone;
    private String password;
    private String code;

    public RegisterForm(String phone, String password, String code) {
        this.phone = phone;
        this.password = password;
        this.code = code;
    }
}

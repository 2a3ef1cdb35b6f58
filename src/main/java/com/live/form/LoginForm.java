/*
 * Carries the login fields; the two-argument constructor leaves code null, and the three-argument
 * one calls it before setting code.
 */
package com.live.form;

/**
 * 登录表单，以 JSON 发送：{"phone","password","code"}。password 为 SignKit.password 的摘要，
 * code 为图形验证码，服务器要求时才有
 */
public class LoginForm {
    private String phone;
    private String password;
    private String code;

    public LoginForm(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    public LoginForm(String phone, String password, String code) {
        this(phone, password);
        this.code = code;
    }
}

/*
 * Carries a password reset, with all three fields set once by the constructor and no checks on
 * their values.
 */
package com.live.form;

/**
 * 重置密码：{"phone","password","token"}，token 来自短信验证码校验
 */
public class ResetPasswordForm {
    private String phone;
    private String password;
    private String token;

    public ResetPasswordForm(String phone, String password, String token) {
        this.phone = phone;
        this.password = password;
        this.token = token;
    }
}

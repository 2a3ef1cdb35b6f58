/*
 * Holds the phone and SMS code sent to check a password-recovery code; both fields are fixed at
 * construction.
 */
package com.live.form;

/**
 * 校验找回密码的短信验证码：{"phone","code"}，成功时服务器返回重置密码用的 token
 */
public class CheckVerificationCodeForm {
    private String phone;
    private String code;

    public CheckVerificationCodeForm(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}

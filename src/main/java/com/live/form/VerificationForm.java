/*
 * Carries an SMS code request; the two-argument constructor leaves code null, and the
 * three-argument one calls it first and then adds the image code.
 */
package com.live.form;

/**
 * 获取短信验证码：{"type","phone","code"}。type 0 为注册，1 为找回密码；
 * code 为图形验证码，服务器要求时才有
 */
public class VerificationForm {
    private int type;
    private String phone;
    private String code;

    public VerificationForm(int type, String phone) {
        this.type = type;
        this.phone = phone;
    }

    public VerificationForm(int type, String phone, String code) {
        this(type, phone);
        this.code = code;
    }
}

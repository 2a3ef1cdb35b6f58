/*
 * Carries a password change; the constructor takes the new password first, then the old one.
 */
package com.live.form;

/**
 * 修改密码：{"password","oldPassword"}，新密码在前
 */
public class ModifyPasswordForm {
    private String password;
    private String oldPassword;

    public ModifyPasswordForm(String password, String oldPassword) {
        this.password = password;
        this.oldPassword = oldPassword;
    }
}

/*
 * Holds the login reply: the session token in id and the user's profile, both read-only.
 */
package com.live.model;

/**
 * 登录结果：id 为 token，account 为用户资料
 */
public class UserSession {
    private String id;
    private UserAccount account;

    public String getId() {
        return id;
    }

    public UserAccount getAccount() {
        return account;
    }
}

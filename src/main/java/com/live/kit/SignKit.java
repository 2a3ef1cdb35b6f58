/*
 * Hashes a password with MD5 over its UTF-8 bytes and writes the 16 digest bytes as 32 lowercase
 * hex characters; a null password throws on getBytes.
 */
package com.live.kit;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码摘要：密码不以明文发送，发送的是 MD5 的 32 位小写十六进制
 */
public class SignKit {

    public static String password(String password) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] bytes = digest.digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}

/*
 * Hashes the UTF-8 bytes and keeps hex characters 8 to 23 of the lowercase MD5. Null text throws.
 */
package com.zw.common.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class Md5Helper {

    /**
     * 16位MD5(32位小写MD5的第8到24位)
     */
    public static String encrypt16(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8)).substring(8, 24);
    }
}

/*
 * Hashes text with MD5 and renders the digest as hexadecimal. The request signatures are built
 * from this hash.
 */
package com.lorlenix.wygamesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

    private Md5Utils() {
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text; null counts as "".
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The high nibble is written first, then the low one. The & 0xf drops sign
                // extension: byte 0xff shifts to -1, which masks to 15, giving "f". Byte 0x0a
                // becomes "0a", so the output is always 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this exception is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}

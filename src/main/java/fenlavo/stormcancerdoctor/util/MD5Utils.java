/*
 * Static helper that turns a String map into a 32-character lowercase hex MD5 string. An empty map
 * hashes the empty string.
 */
package fenlavo.stormcancerdoctor.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名: token = MD5(按键排序的 "key=value" 用 "&" 连接, UTF-8), 小写十六进制
 */
public class MD5Utils {

    public static String getToken(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order, so the caller's map order does not
        // matter: {b=2, a=1} becomes "a=1&b=2". A null value is appended as "null", and a null key
        // makes the copy throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte into 0..255, so each byte gives exactly two hex
                // digits; for example, -1 gives "ff". Sixteen digest bytes therefore always give
                // 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so reaching this branch
            // indicates a broken runtime.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Builds URL-encoded query strings for requests and reads response bodies as UTF-8 text.
 */
package com.car.record.framework.data;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * DataTask 的请求参数与响应读取工具
 */
public class Util {

    public static String appendParams(String url, List<Pair<String, String>> params) {
        String query = toQueryString(params);
        if (query.length() == 0) {
            return url;
        }
        // An existing '?' means the URL already has a query, so "/a?x=1" with page 2 becomes
        // "/a?x=1&page=2", while "/a" becomes "/a?page=2".
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static String toQueryString(List<Pair<String, String>> params) {
        StringBuilder sb = new StringBuilder();
        // A null or empty list yields "", which appendParams treats as no query at all.
        if (params != null) {
            for (Pair<String, String> kv : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(kv.first)).append('=').append(encode(kv.second));
            }
        }
        return sb.toString();
    }

    public static String join(List<Pair<String, String>> pairs, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> kv : pairs) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            // Unlike toQueryString, keys and values are joined as they are, without URL encoding.
            sb.append(kv.first).append('=').append(kv.second);
        }
        return sb.toString();
    }

    public static String readStream(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The stream is closed here after a full read, so callers must not reuse it.
        in.close();
        // Decoding only after all bytes are collected keeps a multi-byte character that straddles
        // two buffer reads intact.
        return out.toString("UTF-8");
    }

    /**
     * 去掉响应开头的 BOM，Gson 无法解析带 BOM 的 JSON
     */
    public static String decodeBody(String body) {
        if (body != null && body.startsWith("\uFEFF")) {
            return body.substring(1);
        }
        return body;
    }

    private static String encode(String value) {
        try {
            // A null key or value is sent as an empty string; Java always supports UTF-8, so the
            // catch is not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}

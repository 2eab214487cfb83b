package com.weldatra.paysdk.utils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RequestParamUtil {

    /**
     * The map as JSON, in URL-safe Base64, so it can be sent as a body or appended to a URL as is.
     */
    public static String getRequestParamString(Map<String, String> map) {
        String json = new JSONObject(map).toString();
        return java.util.Base64.getUrlEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}

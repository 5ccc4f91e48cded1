/*
 * Turns relative server paths into full addresses under one fixed base address.
 */
package com.lorrinia.sport.constant;

/**
 * 描述：服务器地址
 */
public class ServerUrls {
    /**
     * 服务器地址
     */
    public static final String BASE_URL = "http://000.000.000.000:8080/xxx";

    /**
     * 将路径转换成服务器地址，不是http开头的路径即视为服务器内地址。
     * @param url 路径
     * @return 补充上服务器路径的文件路径，
     */
    public static String resolveUrl(String url) {
        // Any string beginning with "http" (so "https" too) is returned as is. Anything else, such
        // as "/a.jpg", becomes BASE_URL + "/a.jpg", with no slash added or removed. A null url
        // throws NullPointerException here.
        if (url.startsWith("http")) {
           return url;
        } else {
            return BASE_URL + url;
        }

    }

}

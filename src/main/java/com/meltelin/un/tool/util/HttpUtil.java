/*
 * Makes one blocking GET with five-second connect and read timeouts and returns the body as text,
 * optionally sending the request to another host and port. Android forbids network access on the
 * main thread, so callers must run it on a worker thread.
 */
package com.meltelin.un.tool.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests of the app (the update check).
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    /**
     * GET the url and return its body as UTF-8. Throws on an IO error or a status other than 2xx.
     * When the system property un.update.address ("host:port") is set, the request goes to that
     * address instead of the url's own scheme://host:port; path and query are kept.
     */
    public static String getRequest(String url) throws Exception {
        String address = System.getProperty("un.update.address");
        if (address != null && !"".equals(address)) {
            url = "http://" + address + new URL(url).getFile();
        }
        UNLog.debug_print(0, TAG, "getRequest() url = " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            int code = connection.getResponseCode();
            // getResponseCode makes the actual request, so connection failures surface as
            // exceptions here.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            return CCGlobal.readText(connection.getInputStream());
        } finally {
            // disconnect runs on success and on failure alike, after readText has already closed
            // the body stream.
            connection.disconnect();
        }
    }
}

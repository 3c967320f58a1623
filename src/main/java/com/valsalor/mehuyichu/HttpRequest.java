/*
 * Blocking HTTP GET helper that reads the whole reply body as UTF-8 text, with ten-second connect
 * and read timeouts. Any failure is logged and turned into an empty string.
 */
package com.valsalor.mehuyichu;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    /**
     * GETs url, with "?" and param appended when param is not null, and returns the reply's text.
     * A failed request returns "".
     */
    public String sendGet(String url, String param, Context context) {
        String urlName = param == null ? url : url + "?" + param;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlName).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // An error status such as 404 makes getInputStream throw, so that reply also ends as
            // an empty string.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.w("HttpRequest", "GET " + urlName + " failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

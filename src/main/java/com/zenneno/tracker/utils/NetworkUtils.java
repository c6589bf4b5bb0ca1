/*
 * Every public method calls one private send, differing only in verb, body, version header and
 * timeout. send opens the connection, writes the body as UTF-8 and reads the status. It then reads
 * either the normal stream or the error stream in full into a ResponseData.
 */
package com.zenneno.tracker.utils;

import com.zenneno.tracker.models.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection calls that send and receive JSON. A reply of any status comes back as
 * its code and body; only a failure to reach the server throws.
 */
public class NetworkUtils {

    /**
     * In milliseconds, used for both the connect and the read timeout by sendHttpPostWithTimeOut;
     * the other calls pass 0, which HttpURLConnection takes as no limit.
     */
    private static final int TIMEOUT = 15000;

    public static ResponseData sendHttpGet(String url) throws IOException {
        return send("GET", url, null, null, 0);
    }

    public static ResponseData sendHttpPost(String url, String body) throws IOException {
        return send("POST", url, body, null, 0);
    }

    public static ResponseData sendHttpPostWithTimeOut(String url, String body) throws IOException {
        return send("POST", url, body, null, TIMEOUT);
    }

    public static ResponseData sendHttpPut(String url, String body) throws IOException {
        return send("PUT", url, body, null, 0);
    }

    /**
     * Sends the installed version in the x-android-version header.
     */
    public static ResponseData sendHttpGetForVersonCheck(String url, String currentVersion) throws IOException {
        return send("GET", url, null, currentVersion, 0);
    }

    private static ResponseData send(String method, String url, String body, String version, int timeout)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty(Constants.CONTENT_TYPE, Constants.CONTENT_TYPE_JSON);
            if (version != null) {
                connection.setRequestProperty(Constants.APP_VERSION, version);
            }
            // A null body, as on every GET here, opens no output stream.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Sends the request if it is not yet sent; an IOException here reaches the caller, and
            // disconnect still runs in finally.
            int code = connection.getResponseCode();
            // For status 400 and above getInputStream would throw, so a 401 reply, for example, is
            // read through the error stream instead.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            return new ResponseData(code, read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream gives null when the reply has no body, which becomes an empty string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}

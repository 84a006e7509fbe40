/*
 * Performs a blocking HTTP request and maps a 200 response body onto a class with Gson. execute
 * turns the Bundle into a URL-encoded query string and sends it as the body for POST; GET sends
 * none of the Bundle's values. It then reads the status and Date header and parses the body, while
 * executePost and executeGet only fix the method. Any other status returns null, which the command
 * classes turn into an empty-response error.
 */
package lv.lanribex.mobile.api.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import lv.lanribex.mobile.core.App;

public class HttpUtils {

    private static final String TAG = HttpUtils.class.getSimpleName();
    private static final String GET = "GET";
    private static final String POST = "POST";

    /**
     * Milliseconds since the epoch from the last response's Date header, or 0 if the header is
     * missing. Every execute call overwrites it, whichever thread makes the call.
     */
    public static long SERVER_TIMESTAMP = 0;

    private static String paramsToQueryString(Bundle params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        if (params == null)
            return "";
        // True until the first pair is written, so "&" goes only between pairs. For example,
        // {session_id="a b", page="2"} gives "session_id=a+b&page=2", in whatever order the
        // Bundle's key set yields.
        boolean hasParam = true;
        for (String key : params.keySet()) {
            String value = "";
            try {
                // A null value stays "", so it is skipped below instead of sent as "null".
                if (params.getSerializable(key) != null)
                    value = String.valueOf(params.getSerializable(key));
            } catch (ClassCastException e) {
                if (App.DEBUG)
                    e.printStackTrace();
            }
            if (App.DEBUG)
                String.format("Original params : %s = %s", key, value);
            if (!TextUtils.isEmpty(value)) {
                if (hasParam) {
                    hasParam = false;
                } else {
                    result.append("&");
                }
                // Keys are lowercased before encoding, so keys that differ only in case are each
                // sent under the same lowercase name.
                key = URLEncoder.encode(key.toLowerCase(), "UTF-8");
                String encodedValue = URLEncoder.encode(value, "UTF-8");
                result.append(key).append("=").append(encodedValue);
                if (App.DEBUG)
                    String.format("URL params : %s = %s", key, encodedValue);
            }
        }
        return result.toString();
    }

    /**
     * Writes the query as the UTF-8 request body. Opening the output stream starts the connection,
     * so this must run after all request settings are made.
     */
    private static void writeParams(String params, HttpURLConnection conn) throws IOException {
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(params);
        writer.flush();
        writer.close();
        os.close();
    }

    public static <T> T execute(String url, String method, Integer timeout, Bundle params, Class<T> clazz) throws IOException {

        String query = paramsToQueryString(params);
        if (App.DEBUG) {
            String.format("Request to url : %s", url);
            String.format("Request params : %s", query);
        }
        URL requestUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
        // setDefaultUseCaches also changes the default for connections opened later.
        conn.setDefaultUseCaches(false);
        conn.setUseCaches(false);
        conn.setRequestMethod(method);
        conn.setDoInput(true);
        // The value is in milliseconds. With null no read timeout is set, and no connect timeout
        // is set in either case.
        if (timeout != null) {
            conn.setReadTimeout(timeout);
        }
        if (method.equals(POST)) {
            conn.setDoOutput(true);
            writeParams(query, conn);
        }
        // For POST, writing the body has already connected, so this call only takes effect for
        // GET.
        conn.connect();
        SERVER_TIMESTAMP = conn.getHeaderFieldDate("Date", 0);
        T result = null;
        try {
            // Any status other than 200 leaves result null and the body unread.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                Gson gson = new Gson();
                // The debug path joins the body's lines without their line breaks before parsing.
                // An empty body makes Gson return null.
                if (App.DEBUG) {
                    StringWriter sw = new StringWriter();

                    String str;
                    while ((str = reader.readLine()) != null) {
                        sw.append(str);
                    }
                    String json = sw.toString();

                    result = gson.fromJson(json, clazz);
                } else {
                    result = gson.fromJson(reader, clazz);
                }
            }
        } finally {
            // Runs on a read or parse error too, so the connection and its stream are released.
            conn.disconnect();
        }
        return result;
    }

    public static <T> T executePost(String url, Integer timeout, Bundle params, Class<T> clazz) throws IOException {
        return execute(url, POST, timeout, params, clazz);
    }

    public static <T> T executeGet(String url, Integer timeout, Bundle params, Class<T> clazz) throws IOException {
        return execute(url, GET, timeout, params, clazz);
    }


}

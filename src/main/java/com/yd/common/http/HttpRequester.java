/*
 * Runs GET and form POST requests on ExecutorHolder's pool and hands each result to a ResponseCall
 * that wraps the caller's listener. Both doGet overloads and doPost lead to request, which opens
 * the connection, sends any body, rejects a non-2xx status and reads the whole response into
 * memory. Text callers get that response decoded as UTF-8. Any exception on the worker thread,
 * such as a bad URL or a timeout, goes to doFail instead of escaping the pool thread.
 */
package com.yd.common.http;

import com.yd.config.http.HttpCallbackBytesListener;
import com.yd.config.http.HttpCallbackStringListener;
import com.yd.config.http.ResponseCall;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.ExecutorHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * The SDK's HTTP client: requests run on the SDK's executor and answer on the main thread.
 */
public class HttpRequester {
    /**
     * Used as both the connect timeout and the read timeout, 10 seconds each.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static HttpRequester instance;

    public static HttpRequester getInstance() {
        if (instance == null) {
            synchronized (HttpRequester.class) {
                instance = new HttpRequester();
            }
        }
        return instance;
    }

    public void doGet(String url, HttpCallbackStringListener listener) {
        requestText(url, null, listener);
    }

    /**
     * Takes the same path as the text GET but passes the raw bytes on without decoding them as
     * UTF-8.
     */
    public void doGet(final String url, HttpCallbackBytesListener listener) {
        final ResponseCall<byte[]> call = new ResponseCall<>(listener);
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call.doSuccess(request(url, null));
                } catch (Exception e) {
                    call.doFail(e);
                }
            }
        });
    }

    /** Posts the params as an application/x-www-form-urlencoded form. */
    public void doPost(String url, Map<String, Object> params, HttpCallbackStringListener listener) {
        StringBuilder form = new StringBuilder();
        // Entries are joined as k=v&k=v, with keys and values URL-encoded. A null value becomes
        // the text "null" through String.valueOf. An empty map posts an empty body, and request
        // still uses POST because the array is not null.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(DeviceInfo.urlEncode(entry.getKey())).append('=')
                    .append(DeviceInfo.urlEncode(String.valueOf(entry.getValue())));
        }
        requestText(url, form.toString().getBytes(UTF_8), listener);
    }

    private void requestText(final String url, final byte[] body, HttpCallbackStringListener listener) {
        final ResponseCall<String> call = new ResponseCall<>(listener);
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call.doSuccess(new String(request(url, body), UTF_8));
                } catch (Exception e) {
                    call.doFail(e);
                }
            }
        });
    }

    /** GET when body is null, else a form POST; the response body, or an IOException for a non-2xx status. */
    private byte[] request(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                // The body must be written before getResponseCode, which sends the request and
                // reads the status.
                out.close();
            }
            int status = conn.getResponseCode();
            // A 404, for example, throws here and reaches the listener's onError through doFail.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until the stream returns -1, copying only the n bytes that each read filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs even when the status check or a read throws.
            conn.disconnect();
        }
    }
}

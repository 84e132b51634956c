/*
 * Runs simple HTTP requests with HttpURLConnection on a shared thread pool and reports results
 * through StringCallback or BytesCallback. Callers get the single instance from getInstance and
 * call getString, getBytes or postJson, each of which returns at once and does the network work on
 * an executor thread. Every request adds the entries from getHeaders, uses 5-second connect and
 * read timeouts, treats any status other than 200 as an error, and hands the result or exception
 * to a new MainThreadCallback. postJson first converts its parameter map to JSON with toJson on
 * the calling thread.
 */
package com.yd.em.net;

import android.accounts.NetworkErrorException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static HttpClient instance;
    /**
     * Shared by every request; a cached pool reuses idle threads and creates new ones without
     * limit, so many requests at once each get their own thread.
     */
    static ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpClient getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // keeps two racing threads from both creating one.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Extra request headers for every call; the base version returns an empty map, so it adds
     * nothing unless a subclass overrides it. Each request calls it up to three times.
     */
    protected Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    public void getString(final String url, final StringCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL newUrl = new URL(url);
                    connection = (HttpURLConnection) newUrl.openConnection();
                    connection.setRequestMethod("GET");

                    // The null and empty checks skip the loop; otherwise each entry is set as a
                    // request property.
                    if (getHeaders() != null && !getHeaders().isEmpty()) {
                        Iterator<Map.Entry<String, String>> iterator = getHeaders()
                                .entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> item = iterator.next();
                            connection.setRequestProperty(item.getKey(),
                                    item.getValue());
                        }
                    }

                    // Both limits are 5000 ms; a timeout surfaces as an IOException and reaches
                    // the callback's error path.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuffer sb = new StringBuffer();
                        InputStream is = connection.getInputStream();
                        String readLine;
                        if (is != null) {
                            BufferedReader br = new BufferedReader(
                                    new InputStreamReader(is, "UTF-8"));

                            // readLine strips line terminators and nothing is appended between
                            // lines, so a body of "a\nb" is delivered as "ab".
                            while ((readLine = br.readLine()) != null) {
                                sb.append(readLine);
                            }

                            br.close();
                            is.close();
                        }

                        new MainThreadCallback<String>(callback).deliverResult(sb.toString());
                    } else {
                        // A non-200 status becomes a NetworkErrorException whose message carries
                        // the code, for example "response err code:404".
                        new MainThreadCallback<String>(callback).deliverError(
                                new NetworkErrorException("response err code:" + connection.getResponseCode())
                        );
                    }
                } catch (MalformedURLException e) {
                    // MalformedURLException is a subclass of IOException, so it has to be caught
                    // first; both reach the same error path, and errors are only delivered when a
                    // callback was given.
                    if (callback != null) {
                        new MainThreadCallback<String>(callback).deliverError(e);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        new MainThreadCallback<String>(callback).deliverError(e);
                    }
                } finally {
                    // Runs on success, error status and exceptions alike, releasing the
                    // connection.
                    if (connection != null) connection.disconnect();
                }
            }
        });
    }

    /**
     * Same flow as getString but reads the body as raw bytes; FeedAdapter uses it to fetch images.
     */
    public void getBytes(final String url, final BytesCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL newUrl;
                    newUrl = new URL(url);
                    connection = (HttpURLConnection) newUrl
                            .openConnection();

                    if (getHeaders() != null && !getHeaders().isEmpty()) {
                        Iterator<Map.Entry<String, String>> iterator = getHeaders()
                                .entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> item = iterator.next();
                            connection.setRequestProperty(item.getKey(),
                                    item.getValue());
                        }
                    }
                    // Headers and method can be set in either order here because both are applied
                    // before getResponseCode opens the connection.
                    connection.setRequestMethod("GET");

                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);

                    // The early return still runs the finally block, so the connection is
                    // disconnected.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        new MainThreadCallback<byte[]>(callback).deliverError(
                                new NetworkErrorException("response err code:" + connection.getResponseCode())
                        );
                        return;
                    }


                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    InputStream in = connection.getInputStream();

                    if (in != null) {
                        BufferedInputStream bin = new BufferedInputStream(in);
                        // Copies the body into memory in 1024-byte chunks; a null stream delivers
                        // an empty array.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = bin.read(buf)) != -1) {
                            bs.write(buf, 0, len);
                        }

                        bin.close();
                        in.close();
                    }

                    new MainThreadCallback<byte[]>(callback).deliverResult(bs.toByteArray());
                } catch (MalformedURLException e) {
                    if (callback != null) {
                        new MainThreadCallback<byte[]>(callback).deliverError(e);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        new MainThreadCallback<byte[]>(callback).deliverError(e);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * The map is converted to JSON on the calling thread before the task is queued, so later
     * changes to params do not affect the body, and a null map throws NullPointerException in the
     * caller.
     */
    public void postJson(final String url, Map<String, Object> params, final StringCallback callback) {
        final String json = toJson(params).toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL postUrl = new URL(url);
                    conn = (HttpURLConnection) postUrl.openConnection();
                    // Fixed headers go first so that entries from getHeaders with the same name
                    // replace them.
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("Content-Type", "application/json");

                    if (getHeaders() != null && !getHeaders().isEmpty()) {
                        Iterator<Map.Entry<String, String>> iterator = getHeaders()
                                .entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> item = iterator.next();
                            conn.setRequestProperty(item.getKey(),
                                    item.getValue());
                        }
                    }

                    conn.setRequestMethod("POST");

                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // setDoOutput is needed before getOutputStream can be used to send the body.
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);

                    // The body is written as UTF-8 and the writer is closed before
                    // getResponseCode, which sends the request and waits for the reply.
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(conn.getOutputStream(), "UTF-8")
                    );

                    writer.write(json);
                    writer.close();

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuffer sb = new StringBuffer();
                        InputStream is = conn.getInputStream();
                        String readLine;
                        if (is != null) {
                            BufferedReader br = new BufferedReader(
                                    new InputStreamReader(is, "UTF-8"));

                            while ((readLine = br.readLine()) != null) {
                                sb.append(readLine);
                            }

                            br.close();
                            is.close();
                        }

                        new MainThreadCallback<String>(callback).deliverResult(sb.toString());
                    } else {
                        new MainThreadCallback<String>(callback).deliverError(
                                new NetworkErrorException(
                                        "response err code:"
                                                + conn.getResponseCode())
                        );
                    }
                } catch (MalformedURLException e) {
                    if (callback != null) {
                        new MainThreadCallback<String>(callback).deliverError(e);
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        new MainThreadCallback<String>(callback).deliverError(e);
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Builds a JSONObject from the map, recursing into values that are themselves maps so nested
     * maps become nested objects; other values go to putOpt unchanged.
     */
    private static JSONObject toJson(Map<String, Object> data) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if (entry.getValue() instanceof Map) {
                    Map<String, Object> subMap = (Map<String, Object>) entry.getValue();
                    json.putOpt(entry.getKey(), toJson(subMap));
                } else {
                    // putOpt skips entries whose key or value is null, so a map holding only "a"
                    // mapped to null produces an empty object.
                    json.putOpt(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // A JSONException, such as one for a non-finite Double, ends the loop, and entries not
            // yet visited are missing from the returned object.
            e.printStackTrace();
        }

        return json;
    }
}

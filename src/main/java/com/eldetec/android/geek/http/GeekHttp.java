/*
 * Sends GET or POST form requests on a pool of three daemon threads and reports back on the main
 * thread. request builds the URL or form body from HttpParams, requires HTTP 200, reads the body
 * as UTF-8 and parses it into a Result that also keeps the raw text. Any exception along the way,
 * including a non-200 status or an empty or unparsable body, becomes onFailed with the status code
 * and elapsed time. A null callback gets no report at all.
 */
package com.eldetec.android.geek.http;

import android.os.Handler;
import android.os.Looper;

import com.eldetec.android.geek.utils.JSONUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * @Description: HTTP 请求：后台线程执行，结果解析为 Result 后在主线程回调
 * @className: GeekHttp.java
 */
public class GeekHttp {

    /**
     * One shared instance, so every caller uses the same pool: at most three requests run at once
     * and the rest queue.
     */
    private static final GeekHttp http = new GeekHttp();

    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GeekHttp");
            // Pending requests do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static GeekHttp getHttp() {
        return http;
    }

    /**
     * POST，参数为表单；callBack 可为 null（不关心回复）
     */
    public void post(int what, String url, HttpParams params, ResultCallBack callBack) {
        request("POST", what, url, params, callBack);
    }

    /**
     * GET，参数拼在地址后
     */
    public void get(int what, String url, HttpParams params, ResultCallBack callBack) {
        request("GET", what, url, params, callBack);
    }

    private void request(final String method, final int what, final String url, final HttpParams params,
                         final ResultCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // Stays 0 when the failure comes before a status is read, such as a connect
                // timeout or a malformed URL.
                int code = 0;
                try {
                    String query = encode(params);
                    boolean get = "GET".equals(method);
                    // The query joins with "&" when the URL already has "?", else with "?":
                    // "a?x=1" plus y=2 gives "a?x=1&y=2". An empty query leaves the URL as it is.
                    HttpURLConnection conn = (HttpURLConnection) new URL(get && query.length() > 0
                            ? url + (url.contains("?") ? "&" : "?") + query : url).openConnection();
                    conn.setRequestMethod(method);
                    // 15 seconds each for connecting and for reading.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // POST always writes the encoded params as the body, even when that string is
                    // empty.
                    if (!get) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    // Every status but 200, other 2xx codes included, is reported as a failure
                    // carrying that code.
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code);
                    }
                    String body = read(conn.getInputStream());
                    conn.disconnect();
                    final Result result = JSONUtil.getObj(body, Result.class);
                    // Callers dereference the result, so an empty body is a failure.
                    if (result == null) {
                        throw new IOException("Empty body");
                    }
                    result.setJson(body);
                    // Success here means only that the body parsed; retCode is left to
                    // Result.isSuccess.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) callBack.onSuccess(what, result);
                        }
                    });
                } catch (final Exception e) {
                    // Copied into finals for the main-thread runnable; millis runs from task start
                    // to the failure.
                    final int responseCode = code;
                    final long millis = System.currentTimeMillis() - start;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // tag is always null from this class.
                            if (callBack != null) callBack.onFailed(what, url, null, e, responseCode, millis);
                        }
                    });
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        // A new Handler on the main looper for each post, so callbacks run on the UI thread in the
        // order posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * key=value&...，UTF-8 编码，跳过 null 值
     */
    private static String encode(HttpParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Keys go out in insertion order, since HttpParams is a LinkedHashMap. Each key and
        // String.valueOf(value) is UTF-8 URL-encoded: name "a b" and n 3 give "name=a+b&n=3".
        // params must be non-null.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4 KB at a time to end of stream, then decodes all bytes at once, so a multibyte
        // character split across reads stays whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

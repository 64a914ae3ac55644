// Stand-in for the NoHttp SDK (com.yolanda.nohttp): the real HTTP request through HttpURLConnection,
// so the JVM proxy settings (http.proxyHost/http.proxyPort) apply. Only the members the app calls.
package com.yolanda.nohttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NoHttp {

    /** A String request; without a method argument it is a GET. */
    public static Request<String> createStringRequest(String url) {
        return new Request<String>(url);
    }

    /** Runs the request on the calling thread and blocks until the whole body is read. */
    public static Response<String> startRequestSync(Request<String> request) {
        try {
            StringBuilder url = new StringBuilder(request.url);
            char sep = request.url.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                sep = '&';
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A 4xx/5xx status throws here, so it ends up as a failed response.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            in.close();
            conn.disconnect();
            return new Response<String>(out.toString("UTF-8"), null);
        } catch (Exception e) {
            return new Response<String>(null, e);
        }
    }
}

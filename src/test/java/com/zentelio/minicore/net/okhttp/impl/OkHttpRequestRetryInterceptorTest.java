/*
 * Starts a JDK HTTP server on a free local port and checks which requests
 * OkHttpRequestRetryInterceptor sends again: a failing request is retried, one with a retry_close
 * header is not, and a successful one is sent once.
 */
package com.zentelio.minicore.net.okhttp.impl;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import okhttp3.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpRequestRetryInterceptorTest {
    @Test
    public void retriesFailuresUnlessClosed() throws Exception {
        // StringBuffer, because the handler appends from the server's threads.
        var hits = new StringBuffer();
        var s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.append(path);
            // Only /ok answers 200, any other path 500; -1 sends no body.
            ex.sendResponseHeaders(path.equals("/ok") ? 200 : 500, -1);
            ex.close();
        });
        s.start();
        var c = new OkHttpClient.Builder().addInterceptor(new OkHttpRequestRetryInterceptor()).build();
        String url = "http://127.0.0.1:" + s.getAddress().getPort();
        c.newCall(new Request.Builder().url(url + "/a").build()).execute().close();
        c.newCall(new Request.Builder().url(url + "/b").header("retry_close", "1").build()).execute().close();
        c.newCall(new Request.Builder().url(url + "/ok").build()).execute().close();
        s.stop(0);
        // /a four times is the first try plus three retries of the 500; /b and /ok are each sent
        // once.
        assertEquals("/a/a/a/a/b/ok", hits.toString());
    }
}

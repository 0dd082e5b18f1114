/*
 * Sends HTTP requests on a fixed-size thread pool and hands the outcome to a callback through
 * TaskDispatcher. sendRequest builds an HttpURLConnection from the wrapped request's URL, method
 * and content type, writes the body only for POST, and on a 200 response reads the full body into
 * a UTF-8 string. Any other status, or any exception, becomes a failure notification; a success
 * passes the body through the callback's parse before onSuccess.
 */
package com.dalnorix.data.acquisition.http;

import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.http.request.HttpRequest;
import com.dalnorix.data.acquisition.http.callback.ResponseCallback;
import com.dalnorix.data.acquisition.http.wrapper.RequestWrapper;
import com.dalnorix.data.acquisition.manager2.TaskDispatcher;
import com.dalnorix.data.acquisition.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestSender {

    // 线程池
    private ExecutorService executor;
    private static volatile HttpRequestSender instance;
    /**
     * Pool size read from config when the instance was built; getInstance compares it with the
     * current config value.
     */
    private static int threadPoolSize;

    private HttpRequestSender() {
        threadPoolSize = STCBigDataConfig.getThreadPoolSize();
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    /**
     * A new sender is created only while none exists, so the executor keeps the size read at first
     * creation even when the config value later differs.
     */
    public static HttpRequestSender getInstance() {
        if ((instance == null || threadPoolSize != STCBigDataConfig.getThreadPoolSize())) {
            if (instance == null) {
                synchronized (HttpRequestSender.class) {
                    instance = new HttpRequestSender();
                }
            }
        }
        return instance;
    }

    public HttpRequest createRequest() {
        return new HttpRequest();
    }

    /**
     * Returns at once after logging the URL and content; the connection, write and read all happen
     * on a pool thread.
     */
    public void sendRequest(final RequestWrapper request, final ResponseCallback callback) {

        LogUtil.debug("-REQUEST ", "http url is :" + request.getRequest().getUrl() + " --- content is :" + request.getRequest().getContent());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                HttpURLConnection conn = null;
                ByteArrayOutputStream bos = null;
                try {
                    URL url = new URL(request.getRequest().getUrl());
                    conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestProperty("Content-Type", request.getRequest().getContentType());
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestMethod(request.getRequest().getMethod());
                    // The config interval is in seconds and is converted to milliseconds; for
                    // example, 10 gives 10000 ms for both connect and read.
                    conn.setConnectTimeout(STCBigDataConfig.getTimeOutInterval() * 1000);
                    conn.setReadTimeout(STCBigDataConfig.getTimeOutInterval() * 1000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    // Only POST writes a body. The content string is encoded as UTF-8, and the
                    // stream is closed before the response code is read.
                    if ("POST".equalsIgnoreCase(request.getRequest().getMethod())) {
                        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                        dos.write(request.getRequest().getContent().getBytes("UTF-8"));

                        dos.flush(); // 流操作，将dos中的数据写入conn
                        dos.close();
                    }

                    // A 200 reads the whole body in 1024-byte chunks; any other status, for
                    // example 404, is reported as an IOException carrying that status code.
                    int failcode = conn.getResponseCode();
                    if (failcode == HttpURLConnection.HTTP_OK) {
                        in = new BufferedInputStream(conn.getInputStream());

                        bos = new ByteArrayOutputStream();
                        byte[] bytes = new byte[1024];

                        int len;
                        while ((len = in.read(bytes)) != -1) {
                            bos.write(bytes, 0, len);
                        }

                        String bodyBack = new String(bos.toByteArray(), "UTF-8");

                        notifySuccess(bodyBack, callback);
                    } else if (callback != null) {
                        notifyFailure(new IOException("Canceled Or Failed ，" + "statusCode " + failcode), callback);
                    }
                } catch (Exception e) {
                    // Malformed URLs, connection errors and timeouts all land here and reach the
                    // callback as failures.
                    if (callback != null) {
                        notifyFailure(e, callback);
                    }
                } finally {
                    // 关闭外层的流
                    if (in != null) {
                        // A failure while closing is also passed to the callback, in addition to
                        // whatever outcome was already posted.
                        try {
                            in.close();
                        } catch (Exception e) {
                            if (callback != null) {
                                notifyFailure(e, callback);
                            }
                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            if (callback != null) {
                                notifyFailure(e, callback);
                            }
                        }
                    }
                    // Disconnect runs in the finally block, so it happens after an exception as
                    // well.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }


    /**
     * Posts the failure through TaskDispatcher instead of calling onFailure directly; a null
     * callback is skipped.
     */
    public void notifyFailure(final Exception exception, final ResponseCallback callback) {
        if (callback != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(exception);
                }
            });
        }
    }


    /**
     * The response is turned into a string and run through the callback's own parse inside the
     * posted task, so parsing happens wherever TaskDispatcher runs it.
     */
    public void notifySuccess(final Object response, final ResponseCallback callback) {

        if (callback != null) {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug("-RESPONSE", "response is :" + response);
                    callback.onSuccess(callback.parse(response.toString()));
                }
            });
        }
    }
}

/*
 * Wraps one shared OkHttpClient for asynchronous form POSTs and multipart uploads, both funnelled
 * through enqueue. Every URL is first passed through localUrl, which swaps its scheme, host and
 * port for a configurable server. enqueue posts each outcome to the main thread. onResponse gets
 * the body text of a 2xx reply; onError gets the request plus either the network failure or an
 * IOException naming the HTTP status.
 */
package fenlavo.stormcancerdoctor.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求: 异步表单 POST 与文件上传, 结果回到主线程
 */
public class OkHttpClientManager {

    /**
     * Package-visible so AppUpdateService issues its downloads on the same client, sharing its
     * connection pool and dispatcher.
     */
    static final OkHttpClient CLIENT = new OkHttpClient();
    private static final UploadDelegate UPLOAD_DELEGATE = new UploadDelegate();

    /**
     * 把地址的 "scheme://host:port" 换成系统属性 stormcancer.server 指定的服务器(默认本机 7070 端口)
     */
    public static String localUrl(String url) {
        // Read on every call, so setting the system property takes effect for requests built
        // afterwards.
        String server = System.getProperty("stormcancer.server", "http://127.0.0.1:7070");
        // The pattern matches only a leading http or https scheme plus host and optional port, so
        // just the path and query of the given URL survive after the server prefix. A URL with any
        // other scheme is returned trimmed but otherwise unchanged.
        return url.trim().replaceFirst("^https?://[^/:]+(:\\d+)?", server);
    }

    /**
     * 异步 POST 表单
     */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback<String> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one url-encoded form field, in the map's iteration order. An
        // empty map posts an empty form.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(localUrl(url)).post(builder.build()).build(), callback);
    }

    public static UploadDelegate getUploadDelegate() {
        return UPLOAD_DELEGATE;
    }

    private static void enqueue(final Request request, final ResultCallback<String> callback) {
        // Created on the main looper for each request, so callbacks reach the UI thread even when
        // postAsyn is called from a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(handler, request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Turning a non-2xx status into an IOException sends it to onError by the same
                    // path as a network failure, with a message such as "HTTP 500".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Reads the body fully on the OkHttp thread before posting, because the
                    // response is closed in the finally block and cannot be read afterwards.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    sendError(handler, request, e, callback);
                } finally {
                    // Closes the response on every path so the connection goes back to the pool.
                    response.close();
                }
            }
        });
    }

    /**
     * Shared by both failure paths. The exception is handed over as it is, so onError sees either
     * OkHttp's own IOException or the HTTP-status one.
     */
    private static void sendError(Handler handler, final Request request, final Exception e,
                                  final ResultCallback<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * 文件上传(multipart): 文件放在名为 fileKey 的部分, 其余为普通表单字段
     */
    public static class UploadDelegate {
        /**
         * Adds the plain fields first, in array order, then the file part. params must be a
         * non-null array; an empty array sends only the file.
         */
        public void postAsyn(String url, String fileKey, File file, Param[] params, ResultCallback<String> callback) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Param param : params) {
                builder.addFormDataPart(param.key, param.value);
            }
            // Sends the file as application/octet-stream with its own name as the part's filename.
            // OkHttp reads the file's bytes when it writes the request, not at this line.
            builder.addFormDataPart(fileKey, file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
            enqueue(new Request.Builder().url(localUrl(url)).post(builder.build()).build(), callback);
        }
    }

    /**
     * Key and value for one UploadDelegate form field; the package-visible fields are read
     * directly by postAsyn.
     */
    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Main-thread callback used by enqueue, where T is always String: onResponse receives a 2xx
     * body and onError a failed or non-2xx request.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}

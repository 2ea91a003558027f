/*
 * Downloads a file from a URL, after OkHttpClientManager.localUrl has rewritten it, to a local
 * path on the shared OkHttp client, copying the body in 8 KB chunks. Progress and the final
 * outcome are posted to the main thread through a Handler, so listener methods run on the UI
 * thread. onProgress fires only when the whole-percent value changes. onSuccess gets true only
 * when the reply was 2xx and the copy finished without an IOException, and false for a network
 * failure or a non-2xx status.
 */
package fenlavo.stormcancerdoctor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本安装包, 进度与结果回到主线程
 */
public class AppUpdateService {

    public interface OnProgressListener {
        void onProgress(int progress);

        void onSuccess(boolean isSuccess);
    }

    public static void startUpdate(Context context, String url, final String savePath, final OnProgressListener listener) {
        // OkHttp runs its callbacks on a background thread, so each listener call is posted
        // through this main-looper Handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(OkHttpClientManager.localUrl(url)).build();
        OkHttpClientManager.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean success = false;
                try {
                    if (response.isSuccessful()) {
                        File file = new File(savePath);
                        // Creates any missing parent directories before the file is opened for
                        // writing.
                        file.getParentFile().mkdirs();
                        long total = response.body().contentLength();
                        long done = 0;
                        int last = -1;
                        byte[] buf = new byte[8192];
                        // try-with-resources closes both streams even when a read or write throws.
                        // FileOutputStream without append truncates an existing file at savePath.
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(file)) {
                            for (int n; (n = in.read(buf)) != -1; ) {
                                out.write(buf, 0, n);
                                done += n;
                                // Gives the whole percent of bytes written: for example, 3,000,000
                                // of 12,000,000 bytes gives 3,000,000*100/12,000,000 = 25. When
                                // the length is unknown (contentLength returns -1) or zero,
                                // progress stays 0. The multiply is done in long.
                                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                                // Posting only on a change caps progress callbacks at about 101
                                // per download instead of one per chunk. With an unknown length it
                                // posts 0 once.
                                if (progress != last) {
                                    last = progress;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onProgress(progress);
                                        }
                                    });
                                }
                            }
                        }
                        success = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the response on every path so its connection is released back to the
                    // client.
                    response.close();
                }
                // Also reached after a non-2xx status or a caught IOException, and then reports
                // false.
                finish(success);
            }

            private void finish(final boolean success) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(success);
                    }
                });
            }
        });
    }
}

/*
 * Replacement for the com.ansen.http library's caller (not served by a registry): downloads a file
 * with the JDK's HttpURLConnection.
 */
package com.ansen.http.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ansen.http.entity.HttpConfig;

import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HTTPCaller {

    private static HTTPCaller sInstance;
    private HttpConfig mHttpConfig = new HttpConfig();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized HTTPCaller getInstance() {
        if (sInstance == null) {
            sInstance = new HTTPCaller();
        }
        return sInstance;
    }

    public void setHttpConfig(HttpConfig httpConfig) {
        mHttpConfig = httpConfig;
    }

    /**
     * GETs url into saveFilePath off the main thread, making its folder if missing. The listener
     * hears start, progress and finish on the main thread; a failed download leaves no file behind
     * and still finishes.
     */
    public void downloadFile(final String url, final String saveFilePath, final Map<String, String> headers,
                             final ProgressUIListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(saveFilePath);
                try {
                    download(url, file, headers, listener);
                } catch (IOException e) {
                    log("download failed: " + url + ", " + e);
                    file.delete();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUIProgressFinish();
                    }
                });
            }
        }).start();
    }

    private void download(String url, File file, Map<String, String> headers, final ProgressUIListener listener)
            throws IOException {
        log("download: " + url + " -> " + file);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (mHttpConfig.isAgent()) {
                connection.setRequestProperty("User-Agent", System.getProperty("http.agent", "Android"));
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            final long total = connection.getContentLength();
            file.getParentFile().mkdirs();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUIProgressStart(total);
                }
            });
            long begin = System.currentTimeMillis();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long numBytes = done;
                    final float percent = total > 0 ? (float) done / total : 0;
                    final float speed = done * 1000f / Math.max(1, System.currentTimeMillis() - begin);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUIProgressChanged(numBytes, total, percent, speed);
                        }
                    });
                }
            }
            log("downloaded " + done + " bytes");
        } finally {
            connection.disconnect();
        }
    }

    private void log(String msg) {
        if (mHttpConfig.isDebug()) {
            Log.d(mHttpConfig.getTagName(), msg);
        }
    }
}

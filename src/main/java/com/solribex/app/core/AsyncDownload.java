/*
 * Runs each download as one task on the executor of its DownloadConfiguration, and reports back
 * through a Handler bound to the main looper. A task posts onStart, then streams the HTTP body
 * into the target file, posting a progress percentage whenever it changes. At the end it posts a
 * single runnable that calls onSuccess or onFailure, followed by onFinish. Because every post goes
 * through a main-looper handler, listeners receive these events in the order they were posted.
 */
package com.solribex.app.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP download into a file on the configured executor; the listener is called on the main
 * thread.
 */
public class AsyncDownload {
    private static AsyncDownload instance;
    private DownloadConfiguration configuration;

    public static synchronized AsyncDownload getInstance() {
        if (instance == null) {
            instance = new AsyncDownload();
        }
        return instance;
    }

    /**
     * A new configuration replaces the old one; the old executor is shut down.
     */
    public synchronized void init(DownloadConfiguration configuration) {
        // shutdown lets tasks already submitted to the old executor finish but refuses new ones;
        // later downloads use the new configuration.
        if (this.configuration != null) {
            this.configuration.executor.shutdown();
        }
        this.configuration = configuration;
    }

    public synchronized void download(final DownloadParams params, final DownloadListener listener) {
        if (configuration == null) {
            // Falls back to the Builder defaults when init was never called: one daemon thread, a
            // 10 s connect timeout and a 30 s read timeout.
            configuration = new DownloadConfiguration.Builder().build();
        }
        // Captured here, so the running task keeps using this configuration's timeouts even if
        // init replaces it later.
        final DownloadConfiguration config = configuration;
        final Handler handler = new Handler(Looper.getMainLooper());
        config.executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
                String error = null;
                try {
                    save(params, config, handler, listener);
                } catch (IOException | RuntimeException e) {
                    // Some exceptions carry a null message; toString still gives onFailure
                    // non-null text, such as the exception's class name.
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(message);
                        }
                        listener.onFinish();
                    }
                });
            }
        });
    }

    private void save(DownloadParams params, DownloadConfiguration config, Handler handler, final DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(params.getUrl()).openConnection();
        connection.setConnectTimeout(config.connectionTimeout);
        connection.setReadTimeout(config.socketTimeout);
        try {
            int code = connection.getResponseCode();
            // Any status outside 200-299, for example 404, fails with the message "HTTP 404".
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            // Is -1 when the server sends no length; progress updates and the completeness check
            // below are then both skipped.
            long total = connection.getContentLengthLong();
            File file = new File(params.getSavePath());
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Computed in long so that large files do not overflow. For example, with
                        // total 20000 and full 8192-byte reads, the percent is 40 after the first
                        // read and 81 after the second, and each new value is posted once.
                        final int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgressUpdate(percent);
                                }
                            });
                        }
                    }
                }
                // A body that ends early while its length is known, for example after 12000 of
                // 20000 bytes, is reported as a failure instead of a success.
                if (total > 0 && done != total) {
                    throw new IOException("incomplete download: " + done + "/" + total);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}

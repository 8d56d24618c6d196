package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Fast Android Networking's ANRequest (download requests only): an HTTP GET with
 * HttpURLConnection on a worker thread, written to the target file (the folder is made if
 * missing, a partly written file is deleted on failure). Every listener is called on the main looper,
 * progress at most every 100 ms.
 */
public class ANRequest {
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
            new PriorityBlockingQueue<>());

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private final DownloadBuilder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AnalyticsListener analyticsListener;
    private DownloadProgressListener progressListener;

    private ANRequest(DownloadBuilder builder) {
        this.builder = builder;
    }

    public ANRequest setAnalyticsListener(AnalyticsListener listener) {
        analyticsListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void startDownload(DownloadListener listener) {
        EXECUTOR.execute(new Task(builder.priority, () -> download(listener)));
    }

    private void download(DownloadListener listener) {
        long start = now();
        boolean writing = false;
        File file = new File(builder.dirPath, builder.fileName);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(builder.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new ANError("HTTP " + code + " for " + builder.url, code);
            }
            long total = connection.getContentLengthLong();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long done = 0;
            long lastReport = start;
            writing = true;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (now() - lastReport >= 100) {
                        lastReport = now();
                        reportProgress(done, total);
                    }
                }
            }
            if (done > 0) {
                reportProgress(done, total);
            }
            long received = done;
            long took = now() - start;
            mainHandler.post(() -> {
                if (analyticsListener != null) {
                    // Bytes sent is fixed at 0 and isFromCache at false here, whereas the library
                    // reports both from the actual call.
                    analyticsListener.onReceived(took, 0, received, false);
                }
                listener.onDownloadComplete();
            });
        } catch (IOException | ANError | RuntimeException e) {
            if (writing) {
                file.delete();
            }
            ANError error = e instanceof ANError ? (ANError) e : new ANError(e);
            mainHandler.post(() -> listener.onError(error));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static long now() {
        return System.nanoTime() / 1000000;
    }

    private void reportProgress(long done, long total) {
        if (progressListener != null) {
            mainHandler.post(() -> progressListener.onProgress(done, total));
        }
    }

    private static class Task implements Runnable, Comparable<Task> {
        private final Priority priority;
        private final long sequence = SEQUENCE.getAndIncrement();
        private final Runnable work;

        Task(Priority priority, Runnable work) {
            this.priority = priority;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(Task other) {
            return priority != other.priority ? other.priority.compareTo(priority) : Long.compare(sequence, other.sequence);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Priority priority = Priority.MEDIUM;
        private Object tag;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * Names the request; the stand-in keeps it only (it has no cancel by tag).
         */
        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}

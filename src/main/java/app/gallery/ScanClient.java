package app.gallery;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.gson.Gson;
import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.antivirus.entity.PostFileResponse;
import com.selveza.antivitus.guuplus.antivirus.entity.VirusResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP client of the hash-report and file-upload service, shared by ScanApi (the app list)
 * and ScanProgress (one file). Its base URL is the string resource scan_service_url:
 * GET {base}report?md5={md5} answers a VirusResponse as JSON, and POST {base}upload, a
 * multipart/form-data body whose part "file" holds the file, answers a PostFileResponse.
 * <p>
 * The blocking calls run on the callers' worker threads. Each Handler has at most one request
 * under way; cancel(Handler) stops it, and an outcome reaches its Handler only if the request was
 * not cancelled before it got there.
 */
final class ScanClient {

    interface ProgressListener {
        void onProgress(long sent, long total);
    }

    /**
     * One request under way for one Handler.
     */
    static final class Call {
        final Handler handler;
        final boolean upload;
        volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        private Call(Handler handler, boolean upload) {
            this.handler = handler;
            this.upload = upload;
        }

        private HttpURLConnection open(URL url) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            connection = conn;
            if (cancelled) {
                conn.disconnect();
                throw new IOException("cancelled");
            }
            return conn;
        }

        private void cancel() {
            cancelled = true;
            HttpURLConnection conn = connection;
            if (conn != null) {
                // Closes the socket, so a connect, write or read under way on the worker fails now
                conn.disconnect();
            }
        }
    }

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;
    private static final Gson GSON = new Gson();
    private static final Map<Handler, Call> CALLS = new HashMap<>();

    private ScanClient() {
    }

    static String baseUrl(Context context) {
        String url = context.getString(R.string.scan_service_url).trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Registers a new request for handler. One still under way for it is cancelled.
     */
    static Call begin(Handler handler, boolean upload) {
        Call call = new Call(handler, upload);
        Call previous;
        synchronized (CALLS) {
            previous = CALLS.put(handler, call);
            if (previous != null) {
                previous.cancelled = true;
            }
        }
        if (previous != null) {
            previous.cancel();
        }
        return call;
    }

    /**
     * Stops the request under way for handler and returns it, or null when there was none.
     */
    static Call cancel(Handler handler) {
        Call call;
        synchronized (CALLS) {
            call = CALLS.remove(handler);
            if (call != null) {
                call.cancelled = true;
            }
        }
        if (call != null) {
            call.cancel();
        }
        return call;
    }

    /**
     * On the handler's thread: unless the call has been cancelled by then, ends it, runs before
     * (when not null) and sends what with obj.
     */
    static void deliver(final Call call, final int what, final Object obj, final Runnable before) {
        call.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (CALLS) {
                    if (call.cancelled) {
                        return;
                    }
                    if (CALLS.get(call.handler) == call) {
                        CALLS.remove(call.handler);
                    }
                }
                if (before != null) {
                    before.run();
                }
                call.handler.sendMessage(call.handler.obtainMessage(what, obj));
            }
        });
    }

    /**
     * The report for md5; null when the body is empty. Throws IOException when the service can't
     * be reached or answers other than 200, and JsonParseException when the body isn't a report.
     */
    static VirusResponse report(Call call, String baseUrl, String md5) throws IOException {
        URL url = new URL(baseUrl + "report?md5=" + URLEncoder.encode(md5, "UTF-8"));
        HttpURLConnection conn = call.open(url);
        try {
            return GSON.fromJson(readBody(conn), VirusResponse.class);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Posts the content of in (the file's) as the multipart part "file", telling listener after
     * each block written. Throws like report.
     */
    static PostFileResponse upload(Call call, String baseUrl, File file, InputStream in,
                                   ProgressListener listener) throws IOException {
        String boundary = "----ScanUpload" + Long.toHexString(System.nanoTime());
        String name = file.getName().replace("\"", "_").replace("\r", "_").replace("\n", "_");
        byte[] head = ("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "\r\n").getBytes("UTF-8");
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        long total = file.length();

        HttpURLConnection conn = call.open(new URL(baseUrl + "upload"));
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Streams the body as it is written instead of buffering it, so the progress is the
            // upload's own
            long length = head.length + total + tail.length;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                conn.setFixedLengthStreamingMode(length);
            } else if (length <= Integer.MAX_VALUE) {
                conn.setFixedLengthStreamingMode((int) length);
            } else {
                conn.setChunkedStreamingMode(0);
            }
            OutputStream out = conn.getOutputStream();
            out.write(head);
            byte[] buffer = new byte[8192];
            long sent = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (call.cancelled) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, n);
                sent += n;
                listener.onProgress(sent, total);
            }
            out.write(tail);
            out.close();
            return GSON.fromJson(readBody(conn), PostFileResponse.class);
        } finally {
            conn.disconnect();
        }
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status);
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

package app.gallery;

import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.selveza.antivitus.guuplus.antivirus.entity.PostFileResponse;
import com.selveza.antivitus.guuplus.antivirus.entity.VirusResponse;
import com.selveza.antivitus.guuplus.view.NumberProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The scan service for one file (MnualActivity). The hash query answers 900 with the
 * VirusResponse, 700 when the service couldn't be asked, 710 for a value that isn't an MD5 or an
 * answer that isn't a report. The upload answers 600 with the PostFileResponse, 400 when it
 * failed, 410 when the file isn't there; meanwhile the bar shows how much of the file is sent.
 * cancel answers 500 when it stopped an upload, 800 otherwise.
 */
public class ScanProgress {

    private static final String TAG = "ScanProgress";

    public static void start(Handler handler, final String md5, NumberProgressBar bar) {
        if (md5 == null || !md5.matches("[0-9a-fA-F]{32}")) {
            handler.sendEmptyMessage(710);
            return;
        }
        final String baseUrl = ScanClient.baseUrl(bar.getContext());
        final ScanClient.Call call = ScanClient.begin(handler, false);
        new Thread("scan-report") {
            @Override
            public void run() {
                try {
                    VirusResponse response = ScanClient.report(call, baseUrl, md5);
                    ScanClient.deliver(call, response != null ? 900 : 710, response, null);
                } catch (JsonParseException e) {
                    Log.w(TAG, "report for " + md5 + " unreadable: " + e);
                    ScanClient.deliver(call, 710, null, null);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "report for " + md5 + " failed: " + e);
                    ScanClient.deliver(call, 700, null, null);
                }
            }
        }.start();
    }

    public static void start(Handler handler, final File file, final NumberProgressBar bar) {
        final InputStream in;
        try {
            if (file == null) {
                throw new FileNotFoundException();
            }
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            handler.sendEmptyMessage(410);
            return;
        }
        final String baseUrl = ScanClient.baseUrl(bar.getContext());
        final ScanClient.Call call = ScanClient.begin(handler, true);
        new Thread("scan-upload") {
            @Override
            public void run() {
                try {
                    PostFileResponse response = ScanClient.upload(call, baseUrl, file, in,
                            new ScanClient.ProgressListener() {
                                private int shown = -1;

                                @Override
                                public void onProgress(long sent, long total) {
                                    // 0-99 while sending: the screen sets 99 and 100 itself
                                    int percent = total > 0 ? (int) Math.min(99, sent * 99 / total) : 99;
                                    if (percent != shown) {
                                        shown = percent;
                                        showProgress(call, bar, percent);
                                    }
                                }
                            });
                    boolean taken = response != null && response.getResponse_code() == 1;
                    ScanClient.deliver(call, taken ? 600 : 400, taken ? response : null, null);
                } catch (Exception e) {
                    Log.w(TAG, "upload of " + file + " failed: " + e);
                    ScanClient.deliver(call, 400, null, null);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }.start();
    }

    /**
     * Stops the request under way, whose outcome then never arrives.
     */
    public static void cancel(Handler handler) {
        ScanClient.Call call = ScanClient.cancel(handler);
        handler.sendEmptyMessage(call != null && call.upload ? 500 : 800);
    }

    private static void showProgress(final ScanClient.Call call, final NumberProgressBar bar, final int percent) {
        // The bar is drawn on the UI thread, the one the handler runs on
        call.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.cancelled) {
                    bar.setProgress(percent);
                }
            }
        });
    }
}

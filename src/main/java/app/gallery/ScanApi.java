package app.gallery;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selveza.antivitus.guuplus.antivirus.entity.MD5Entity;
import com.selveza.antivitus.guuplus.antivirus.entity.VirusResponse;

/**
 * Asks the scan service for the report on one app's MD5 (MD5Activity's list). The entity holds
 * the answer before the handler hears of it: 200 with the service's report, 100 when the service
 * couldn't be asked (the entity then holds an error report, response_code -1, with no engines).
 * cancelScan answers 300 instead.
 */
public class ScanApi {

    private static final String TAG = "ScanApi";

    public static void requestScan(Context context, Handler handler, final MD5Entity entity) {
        final String baseUrl = ScanClient.baseUrl(context);
        final String md5 = entity.getMD5();
        final ScanClient.Call call = ScanClient.begin(handler, false);
        new Thread("scan-report") {
            @Override
            public void run() {
                VirusResponse response = null;
                try {
                    response = ScanClient.report(call, baseUrl, md5);
                } catch (Exception e) {
                    Log.w(TAG, "report for " + md5 + " failed: " + e);
                }
                final VirusResponse result = response != null ? response : new VirusResponse();
                ScanClient.deliver(call, response != null ? 200 : 100, null, new Runnable() {
                    @Override
                    public void run() {
                        entity.setResponse(result);
                    }
                });
            }
        }.start();
    }

    /**
     * Stops the request under way, whose outcome then never arrives, and answers 300.
     */
    public static void cancelScan(Handler handler) {
        ScanClient.cancel(handler);
        handler.sendEmptyMessage(300);
    }
}

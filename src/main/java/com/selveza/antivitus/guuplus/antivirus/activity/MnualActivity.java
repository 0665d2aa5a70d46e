/*
 * Scans one file chosen by path. It hashes the file, passes the hash to ScanProgress, and reacts
 * to the VirusResponse delivered as code 900: it uploads the file when the response code is 0, or
 * lists per-engine verdicts with an option to delete the file. Background threads do the slow work
 * and report back by integer codes sent to a main-thread Handler, whose switch acts as the state
 * machine that updates the screen and starts the next step. A shared cancelled flag, once set by
 * the terminal codes, makes every later progress message be ignored. onCreate must find the file
 * before onStart starts hashing, and the started flag keeps hashing from repeating.
 */
package com.selveza.antivitus.guuplus.antivirus.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.antivirus.entity.PostFileResponse;
import com.selveza.antivitus.guuplus.antivirus.entity.Scans;
import com.selveza.antivitus.guuplus.antivirus.entity.VirusResponse;
import com.selveza.antivitus.guuplus.base.UnLockActivity;
import com.selveza.antivitus.guuplus.clean.memory.view.ProgressBarCircularIndeterminate;
import com.selveza.antivitus.guuplus.view.NumberProgressBar;

import app.gallery.FileDeleter;
import app.gallery.Md5Calculator;
import app.gallery.ScanProgress;
import app.gallery.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MnualActivity extends UnLockActivity implements View.OnClickListener {

    @Bind(R.id.tv_file)
    TextView mTvFile;
    @Bind(R.id.tv_state)
    TextView mTvState;
    @Bind(R.id.tv_tip)
    TextView mTvTip;
    @Bind(R.id.lv)
    ListView mLv;
    @Bind(R.id.tv_safe)
    TextView mTvSafe;
    @Bind(R.id.bt_cancel)
    Button mBtCancel;
    @Bind(R.id.bt_delete)
    Button mBtDelete;
    @Bind(R.id.fl_bottom)
    FrameLayout mFlBottom;
    @Bind(R.id.npb)
    NumberProgressBar mNpb;
    @Bind(R.id.pbci)
    ProgressBarCircularIndeterminate mPbci;

    /**
     * Set once in onCreate from the "path" extra. If it is empty or the file does not exist,
     * onCreate finishes the activity before initViews runs.
     */
    private String filePath;
    private File file;

    /**
     * Counts upload attempts begun by code 456, including the first, and is never reset. Code 400
     * retries only while the count is below 2. Example: response code 0 starts attempt one (count
     * 1), a 400 retries (count 2), and the next 400 shows failure, so at most two uploads run.
     */
    private int uploadRetries = 0;

    /**
     * Written by the hashing thread before it sends code 123, so the handler reads it only after
     * that message arrives.
     */
    private String fileMd5;
    private PostFileResponse uploadResponse;
    /**
     * Latest response from code 900; showResults reads its scans map and positives count.
     */
    private VirusResponse virusResponse;

    /**
     * Cleared and refilled by showResults on each result; any adapter created holds this same list
     * instance.
     */
    private List<ScanResult> results = new ArrayList<>();
    private ResultAdapter adapter;
    /**
     * Once true it stays true. Codes 410, 500, 800 and 710 set it, after which the handlers for
     * 123, 400, 456, 600, 700 and 900 do nothing, so late messages from background threads cannot
     * move the screen again.
     */
    private boolean cancelled = false;


    /**
     * Built during field initialization on the main thread, so handleMessage runs there and may
     * touch views; the worker threads only post codes to it.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Code 123 shows the scanning state, offers cancel instead of delete, hides the
                // list, and passes the hash, this handler and the progress bar to ScanProgress.
                case 123:
                    if (cancelled) break;
                    mTvState.setText(String.format(getString(R.string.file_state), getString(R.string.file_scan)));
                    mTvTip.setText(getString(R.string.upload_check_waiting));

                    mBtCancel.setVisibility(View.VISIBLE);
                    mBtDelete.setVisibility(View.GONE);
                    mLv.setVisibility(View.GONE);

                    ScanProgress.start(handler, fileMd5, mNpb);
                    break;
                // Code 400 schedules another upload via 456 after a one-second sleep off the main
                // thread, or gives up with the failure screen once uploadRetries has reached 2.
                case 400:
                    if (!cancelled) {
                        if (uploadRetries < 2) {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    SystemClock.sleep(1000);
                                    Tracker.getInstance(MnualActivity.this).sendEvent("文件扫描界面", "Handle", "文件上传失败---再尝试");
                                    handler.sendEmptyMessage(456);

                                }
                            }.start();
                        } else {
                            Tracker.getInstance(MnualActivity.this).sendEvent("文件扫描界面", "Handle", "文件上传失败---取消");
                            showFailure(R.string.upload_it_fail);
                        }
                    }
                    break;
                // Code 410 is handled even after a cancel, and it latches cancelled itself before
                // showing the not-found screen.
                case 410:
                    Tracker.getInstance(MnualActivity.this).sendEvent("文件扫描界面", "Handle", "文件不存在");
                    cancelled = true;
                    showNotFound(R.string.file_no_find);
                    break;
                // Code 456 starts one upload attempt: it counts it, resets the bar, and passes the
                // File rather than the hash to ScanProgress.
                case 456:
                    if (cancelled) break;
                    uploadRetries++;
                    mNpb.setProgress(0);
                    ScanProgress.start(handler, file, mNpb);
                    mTvState.setText(String.format(getString(R.string.file_state), getString(R.string.file_upload)));
                    mTvTip.setText(getString(R.string.upload_check_waiting));

                    mBtCancel.setVisibility(View.VISIBLE);
                    mBtDelete.setVisibility(View.GONE);
                    mLv.setVisibility(View.GONE);
                    break;
                // Codes 500 and 800 share one handling: the failure screen, then the cancelled
                // latch. Neither checks cancelled first.
                case 500:
                case 800:
                    showFailure(R.string.cancel_antivirus);
                    cancelled = true;
                    Tracker.getInstance(MnualActivity.this).sendEvent("文件扫描界面", "Handle", "扫描取消");
                    break;
                // Code 600 stores msg.obj as the upload response, then sends 123 from a background
                // thread two seconds later so the hash is checked again.
                case 600:
                    if (!cancelled) {
                        Tracker.getInstance(MnualActivity.this).sendEvent("文件扫描界面", "Handle", "文件上传成功");
                        mNpb.setProgress(99);
                        mTvState.setText(String.format(getString(R.string.file_state), getString(R.string.scan_file)));
                        uploadResponse = (PostFileResponse) msg.obj;

                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                SystemClock.sleep(2000);
                                // Inside the anonymous Handler, this call resolves to the
                                // enclosing handler's own method.
                                sendEmptyMessage(123);
                            }
                        }.start();

                    }
                    break;
                // Code 700 is reached from a hashing exception, a null response, or response code
                // -1.
                case 700:
                    if (!cancelled) {
                        Tracker.getInstance(MnualActivity.this).sendEvent("文件扫描界面", "Handle", "文件获取结果失败---取消");
                        showFailure(R.string.scan_it_fail);
                    }
                    break;
                case 710:
                    Tracker.getInstance(MnualActivity.this).sendEvent("文件扫描界面", "Handle", "值不正确");
                    cancelled = true;
                    showInvalidResult(R.string.file_no_pars);
                    break;
                // Code 900 branches on the response code: -1 fails, 0 uploads, and 1 and 3 show
                // results with partiallyComplete false and true respectively. Any other code
                // leaves the screen unchanged.
                case 900:
                    if (!cancelled) {
                        virusResponse = (VirusResponse) msg.obj;

                        if (virusResponse == null) {
                            sendEmptyMessage(700);
                            // Returning skips the response-code switch below, which would
                            // otherwise call a method on the null response.
                            return;
                        }

                        switch (virusResponse.getResponse_code()) {
                            case -1:
                                sendEmptyMessage(700);
                                break;
                            case 0:
                                // No result yet: upload the file itself
                                mNpb.setProgress(1);
                                Tracker.getInstance(MnualActivity.this).sendEvent("文件扫描界面", "Handle", "文件获取结果成功---没有结果(post文件)");
                                handler.sendEmptyMessage(456);
                                break;
                            case 1:
                                mNpb.setProgress(99);
                                partiallyComplete = false;
                                showResults();
                                Tracker.getInstance(MnualActivity.this).sendEvent("文件扫描界面", "Handle", "文件获取结果成功---已完成");
                                break;
                            case 3:
                                mNpb.setProgress(99);
                                partiallyComplete = true;
                                showResults();
                                Tracker.getInstance(MnualActivity.this).sendEvent("文件扫描界面", "Handle", "文件获取结果成功---部分完成");
                                break;
                        }
                    }
                    break;
            }

        }
    };
    /**
     * Guards onStart, which runs each time the activity becomes visible, so the file is hashed
     * only once per activity instance.
     */
    boolean started = false;
    /**
     * Set by code 900 just before showResults. When it is true and the result has no positives,
     * showResults schedules another lookup instead of the final list.
     */
    private boolean partiallyComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mnual);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // A missing or empty extra, or a path to a file that does not exist, returns
        // RESULT_CANCELED to the caller.
        filePath = getIntent().getStringExtra("path");
        file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (TextUtils.isEmpty(filePath) || file == null || !file.exists()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen. Other items return false and are left unconsumed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Sets the initial uploading text and registers this activity for both buttons; which button
     * is visible is left to the layout until the handler changes it.
     */
    private void initViews() {
        mTvFile.setText(String.format(getString(R.string.file_name), filePath));
        mTvState.setText(String.format(getString(R.string.file_state), "uploading"));
        mTvTip.setText(getString(R.string.upload_check_waiting));
        mNpb.setProgress(0);

        mBtCancel.setOnClickListener(this);
        mBtDelete.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Hashing runs off the main thread because it reads the whole file. If it
                        // throws, the screen shows the scan as failed.
                        fileMd5 = Md5Calculator.compute(file);
                        handler.sendEmptyMessage(123);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(700);
                    }
                }
            }.start();

        }
    }

    /**
     * One list row: an engine key from the scans map and that engine's verdict text.
     */
    class ScanResult {
        String name;
        String result;
    }

    /**
     * Failure screen: hides the tip, the list, the safe label and the circular indicator, turns
     * the progress bar red, and shows delete instead of cancel. It then toasts the same message.
     */
    private void showFailure(@StringRes int stateRes) {

        mTvState.setText(String.format(getString(R.string.file_state), getString(stateRes)));
        mTvTip.setVisibility(View.GONE);
        mLv.setVisibility(View.GONE);
        //----------取消菊花
        mPbci.setVisibility(View.GONE);
        mTvSafe.setVisibility(View.GONE);
        mNpb.setReachedBarColor(getResources().getColor(R.color.red));
        mNpb.setProgressTextColor(getResources().getColor(R.color.red));

        mBtDelete.setVisibility(View.VISIBLE);
        mBtCancel.setVisibility(View.GONE);

        Toast.makeText(this, getString(stateRes), Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike showFailure, this keeps the circular indicator and the bar colors, and shows delete
     * but disabled.
     */
    private void showNotFound(@StringRes int stateRes) {

        mTvState.setText(String.format(getString(R.string.file_state), getString(stateRes)));
        mTvTip.setVisibility(View.GONE);
        mLv.setVisibility(View.GONE);
        mTvSafe.setVisibility(View.GONE);

        mBtCancel.setVisibility(View.GONE);
        mBtDelete.setVisibility(View.VISIBLE);
        mBtDelete.setEnabled(false);

        Toast.makeText(this, getString(stateRes), Toast.LENGTH_SHORT).show();
    }

    /**
     * Like showFailure, except the circular indicator stays visible.
     */
    private void showInvalidResult(@StringRes int stateRes) {

        mTvState.setText(String.format(getString(R.string.file_state), getString(stateRes)));
        mTvTip.setVisibility(View.GONE);
        mLv.setVisibility(View.GONE);
        mTvSafe.setVisibility(View.GONE);

        mBtCancel.setVisibility(View.GONE);
        mBtDelete.setVisibility(View.VISIBLE);

        mNpb.setReachedBarColor(getResources().getColor(R.color.red));
        mNpb.setProgressTextColor(getResources().getColor(R.color.red));

        Toast.makeText(this, getString(stateRes), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one row per key of the scans map. HashMap order is unspecified, so the rows are
     * unsorted. The final list shows when the scan was cancelled, the result is complete, or any
     * engine flagged the file. Example: a partial result with 0 positives loops back through 123
     * after two seconds, while a partial result with 2 positives shows at once.
     */
    private void showResults() {

        mTvTip.setVisibility(View.VISIBLE);
        mBtCancel.setVisibility(View.VISIBLE);
        mBtDelete.setVisibility(View.GONE);
        mBtCancel.setEnabled(true);

        HashMap<String, Scans> scans = virusResponse.getScans();
        results.clear();

        for (String key : scans.keySet()) {
            ScanResult result = new ScanResult();
            result.name = key;
            result.result = scans.get(key).getResult();
            results.add(result);
        }

        mLv.setVisibility(View.VISIBLE);
        mTvSafe.setVisibility(View.GONE);
        if (cancelled || !partiallyComplete || virusResponse.getPositives() > 0) {
            mNpb.setProgress(100);

            mTvState.setText(String.format(getResources().getString(R.string.file_state), getString(R.string.scan_end)));

            mTvTip.setVisibility(View.VISIBLE);
            mBtCancel.setVisibility(View.GONE);
            mBtDelete.setVisibility(View.VISIBLE);
            // A new adapter is created on each final display, wrapping the shared results list.
            adapter = new ResultAdapter(this, results);
            mLv.setAdapter(adapter);

            mPbci.setVisibility(View.GONE);
        } else {
            // Partial result without positives: query again after a delay
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Clears the flag before the next lookup; code 900 sets it again from the new
                    // response code.
                    partiallyComplete = false;
                    SystemClock.sleep(2000);
                    handler.sendEmptyMessage(123);
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        partiallyComplete = false;
    }

    @Override
    public void onClick(View v) {
        // Cancel only hands the handler to ScanProgress, so the screen changes only when a code
        // reaches the handler. Delete finishes the activity when FileDeleter reports success and
        // stays open with a toast otherwise.
        switch (v.getId()) {
            case R.id.bt_cancel:
                ScanProgress.cancel(handler);
                break;
            case R.id.bt_delete:
                if (FileDeleter.delete(file)) {
                    Toast.makeText(this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Adapts the ScanResult list to item_md5_result rows. Row views are reused through a
     * ViewHolder kept in each row's tag.
     */
    public class ResultAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<ScanResult> items;

        @Override
        public Object getItem(int position) {
            return getResult(position);
        }

        public ResultAdapter(Context context, List<ScanResult> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }


        @Override
        public int getCount() {

            return items.size();
        }

        public ScanResult getResult(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a newly inflated row gets a holder attached; recycled rows already carry one in
            // their tag, which the next lines rely on.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_md5_result, parent, false);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            ScanResult item = getResult(position);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            bindViewHolder(item, viewHolder);

            return convertView;
        }

        /**
         * Concatenating with an empty string shows a null name or verdict as "null". Only the
         * exact verdict "safe" is black; every other verdict, null included, is red.
         */
        private void bindViewHolder(ScanResult item, ViewHolder viewHolder) {
            viewHolder.nameView.setText("" + item.name);
            viewHolder.resultView.setText("" + item.result);

            if ("safe".equals(item.result)) {
                viewHolder.resultView.setTextColor(MnualActivity.this.getResources().getColor(R.color.text_black));
            } else {
                viewHolder.resultView.setTextColor(MnualActivity.this.getResources().getColor(R.color.red));
            }
        }

        /**
         * Caches the two text views of a row so rebinding skips findViewById.
         */
        public class ViewHolder {
            private TextView nameView, resultView;

            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_name);
                resultView = (TextView) view.findViewById(R.id.tv_result);
            }
        }
    }
}

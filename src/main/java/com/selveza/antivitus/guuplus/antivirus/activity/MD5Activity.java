/*
 * Hashes the APK of every user-installed app with MD5 and has a scan service check the apps one at
 * a time, updating each list row and then showing a summary. A background task builds one entity
 * per non-system app, installs the adapter and starts the chain at index 0. Each step hashes one
 * APK on a worker thread and posts 111 to the main-thread handler, which calls ScanApi. A 100 or
 * 200 reply marks the row and starts the next index. The chain stops at the end of the list or
 * once the shared cancelled flag is set.
 */
package com.selveza.antivitus.guuplus.antivirus.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.antivirus.entity.MD5Entity;
import com.selveza.antivitus.guuplus.antivirus.entity.ScanState;
import com.selveza.antivitus.guuplus.antivirus.entity.VirusResponse;
import com.selveza.antivitus.guuplus.base.UnLockActivity;
import com.selveza.antivitus.guuplus.clean.memory.view.ProgressBarCircularIndeterminate;

import app.gallery.FileUtils;
import app.gallery.Md5Calculator;
import app.gallery.PrefsHelper;
import app.gallery.ScanApi;
import app.gallery.Tracker;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MD5Activity extends UnLockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @Bind(R.id.iv_logo)
    ImageView mIvLogo;
    @Bind(R.id.lv)
    public ListView mLv;
    @Bind(R.id.bt_cancel)
    Button mBtCancel;
    @Bind(R.id.iv_scan_line)
    ImageView mIvScanLine;
    @Bind(R.id.rl_top)
    RelativeLayout mRlTop;
    @Bind(R.id.bt_out)
    Button mBtOut;
    @Bind(R.id.bt_manual)
    Button mBtManual;
    @Bind(R.id.ll_scan_result)
    LinearLayout mLlScanResult;
    @Bind(R.id.fl_bottom)
    FrameLayout mFlBottom;

    /**
     * Position of the entity being scanned. Only the handler writes it, on the main thread, and it
     * reads it to know which entity a 100 or 200 reply belongs to.
     */
    private int currentIndex = 0;
    private ObjectAnimator animator;
    private ScanAdapter adapter;
    /**
     * Entity whose detail screen was opened last. It is removed from the list when that screen
     * returns RESULT_OK for request 222.
     */
    private MD5Entity selectedEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_md5);

        //ButterKnift的初始化
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //设置是否显示返回箭头
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        //绑定View的事件和获取数据
        init();
    }

    private void init() {
        //隐藏扫描结果区域
        mLlScanResult.setVisibility(View.GONE);
        //设置listView不可用，因为这时是scan，应该不能点击查看扫描结果
        mLv.setEnabled(false);
        // The load goes to the thread pool executor, so it does not queue behind other AsyncTasks
        // on the default serial executor. The scan starts only when this task's onPostExecute
        // runs.
        new LoadAppsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //取消扫描按钮
        mBtCancel.setOnClickListener(this);
        //退出按钮
        mBtOut.setOnClickListener(this);
        //Button手动扫描触发View
        mBtManual.setOnClickListener(this);
        //列表点击事件
        mLv.setOnItemClickListener(this);
    }


    /**
     * 设置ToolBar的左侧返回箭头的点击跳转事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Only the action bar's up arrow is handled, and it just closes the screen. Any other item
        // returns false.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 222 is the request onItemClick uses for a row's detail screen. An OK result there drops
        // that row's entity and redraws the list.
        if (requestCode == 222 && resultCode == RESULT_OK) {
            if (selectedEntity != null) {
                adapter.getEntities().remove(selectedEntity);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 333 && resultCode == RESULT_OK) {
            if (data != null) {

                // 333 is the chooser opened by chooseFile. The returned content URI has to be
                // turned into a file path before the manual scan screen can take it.
                Uri uri = data.getData();
                String fPath = null;
                // From KitKat on, FileUtils.getPath resolves the URI. Older versions use only the
                // URI's path part.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    fPath = FileUtils.getPath(this, uri);

                } else {
                    fPath = uri.getPath();
                }
                // A path that cannot be resolved and a file that does not exist both record the
                // same failure event and open nothing.
                if (fPath == null) {
                    Tracker.getInstance(this).sendEvent("APK扫描界面", "点击", "获取文件失败");
                    return;
                }

                File file = new File(fPath);
                if (file == null || !file.exists()) {
                    Tracker.getInstance(this).sendEvent("APK扫描界面", "点击", "获取文件失败");
                    return;
                }
                openManualActivity(fPath);
                Tracker.getInstance(this).sendEvent("APK扫描界面", "点击", "获取文件正确");
            }
        }
    }

    public void openManualActivity(String filePath) {
        Intent intent = new Intent(this, MnualActivity.class);
        intent.putExtra("path", filePath);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bt_cancel:

                //发停止消息
                cancelled = true;
                // The flag is set before ScanApi is asked to stop, so any reply still arriving for
                // the current app ends the chain instead of starting the next app.
                ScanApi.cancelScan(handler);
                break;

            //退出
            case R.id.bt_out:
                Tracker.getInstance(this).sendEvent("APK扫描界面", "点击", "退出");
                finish();
                break;

            //手动扫描
            case R.id.bt_manual:
                chooseFile();
                Tracker.getInstance(this).sendEvent("APK扫描界面", "点击", "选择文件");
                break;
        }
    }


    /**
     * The picked file comes back through onActivityResult with request code 333.
     */
    public void chooseFile() {
        Intent intent = FileUtils.createGetContentIntent();
        Intent chooseFile = Intent.createChooser(intent, getString(R.string.chooser_title));
        try {
            startActivityForResult(chooseFile, 333);
        } catch (ActivityNotFoundException ex) {
            //没有可用的文件选择器时忽略
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks do nothing until the adapter exists and has entries. The list is only enabled by
        // showScanResult, so by then only apps with a response remain to be opened.
        if (adapter == null || adapter.getCount() <= 0) return;
        selectedEntity = adapter.getEntity(position);
        if (selectedEntity != null) {
            Tracker.getInstance(this).sendEvent("APK扫描界面", "点击", "查看结果");
            Intent intent = new Intent(this, MD5ResultActivity.class);
            intent.putExtra("entity", selectedEntity);
            startActivityForResult(intent, 222);
        }
    }

    /**
     * Builds the entity list off the main thread and hands it over on the main thread. It reaches
     * the adapter and list view through its own activity reference.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, List<MD5Entity>> {

        private MD5Activity activity;

        public LoadAppsTask(MD5Activity activity) {
            this.activity = activity;
        }

        @Override
        protected List<MD5Entity> doInBackground(Void... params) {
            return loadEntities(params);
        }

        @Override
        protected void onPostExecute(List<MD5Entity> entities) {
            onEntitiesLoaded(entities);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Wraps each non-system app from getUserApps in a new entity, in the package manager's
         * order. An app whose entity setup throws is logged and left out, and the rest are kept.
         */
        protected List<MD5Entity> loadEntities(Void... params) {

            List<ApplicationInfo> list = activity.getUserApps(activity);
            List<MD5Entity> entities = new ArrayList<>();
            for (ApplicationInfo info : list) {
                try {
                    MD5Entity entity = new MD5Entity();
                    entity.setApplicationInfo(info);
                    entities.add(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return entities;
        }

        /**
         * This runs on the main thread, so the adapter and list view can be set here. scanApp(0)
         * then starts the chain, and with no user apps its range check stops the animation at
         * once.
         */
        protected void onEntitiesLoaded(List<MD5Entity> entities) {

            activity.adapter = new ScanAdapter(activity, entities);
            activity.mLv.setAdapter(activity.adapter);
            scanApp(0);
        }

    }

    /**
     * The handler is created during activity construction with the default constructor, so it is
     * bound to the main looper. Every message and posted runnable below runs on the UI thread,
     * which is the only place the adapter list and views are changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 111 comes from scanApp's worker thread once the MD5 of the app at arg1 is known. The
            // row is redrawn to show its spinner, and the entity goes to ScanApi, which is handed
            // this handler for its reply.
            if (msg.what == 111) {// 成功获得MD5，请求扫描
                currentIndex = msg.arg1;
                if (currentIndex == adapter.getCount() || cancelled) {
                    stopScanAnimation();
                } else {
                    adapter.notifyDataSetChanged();
                    ScanApi.requestScan(MD5Activity.this, this, adapter.getEntity(currentIndex));
                    Tracker.getInstance(MD5Activity.this).sendEvent("APK扫描界面", "点击", "请求扫描");
                }
            } else if ((msg.what == 100 || msg.what == 200)
                    && adapter.getEntity(currentIndex) != null && adapter.getEntity(currentIndex).getResponse() != null) {
                // 扫描完成，更新状态并请求下一个应用
                if (msg.what == 100) {
                    // This branch needs a 100 or 200 while the current entity has a response
                    // object. scanApp's failure path sets an empty response before sending 100 so
                    // that it passes. A 100 marks the row as failed.
                    Tracker.getInstance(MD5Activity.this).sendEvent("APK扫描界面", "点击", "扫描失败---网络问题");
                    adapter.getEntity(currentIndex).setScanState(ScanState.SCAN_FAIL);
                } else {
                    // The description only labels the analytics event. A positives count above
                    // zero takes priority; otherwise codes 0, 1, 3 and -1 each get their own
                    // label, and any other code keeps the plain success text.
                    String desc = "扫描成功";
                    if (adapter.getEntity(currentIndex).getResponse().getPositives() > 0) {
                        desc = "扫描成功--有毒";
                    } else {
                        switch (adapter.getEntity(currentIndex).getResponse().getResponse_code()) {
                            case 0:
                                desc = "扫描成功--无毒-没有结果";
                                break;
                            case 1:
                                desc = "扫描成功--无毒-已完成";
                                break;
                            case 3:
                                desc = "扫描成功--无毒-部分扫描";
                                break;
                            case -1:
                                desc = "扫描成功--无毒-出错";
                                break;
                        }
                    }
                    Tracker.getInstance(MD5Activity.this).sendEvent("APK扫描界面", "点击", desc);
                    adapter.getEntity(currentIndex).setScanState(ScanState.SCAN_SUCCESS);
                }
                adapter.notifyDataSetChanged();
                // Scrolls three rows past the finished app so the coming rows stay in view. With
                // 10 entries, index 5 scrolls to 8. Index 8 would give 11, which is past the end,
                // so it scrolls to 8 itself.
                int toPosition = currentIndex + 3;
                if (toPosition >= adapter.getCount()) {
                    toPosition = currentIndex;
                }
                mLv.smoothScrollToPosition(toPosition);

                // The index only moves after a reply is handled, so apps are hashed and queried
                // one after another. Reaching the list size or a set cancel flag shows the
                // summary; otherwise the next app is hashed.
                currentIndex++;
                if (currentIndex == adapter.getCount() || cancelled) {
                    stopScanAnimation();
                    showScanResult();
                } else {
                    scanApp(currentIndex);
                }
            } else if (msg.what == 300) {
                // 300 ends the scan the same way a finished list does, with a summary of the apps
                // answered so far.
                Tracker.getInstance(MD5Activity.this).sendEvent("APK扫描界面", "点击", "扫描取消");
                stopScanAnimation();
                showScanResult();
            }
        }

    };

    /**
     * The guard lets the scan go on only when the index is in range and the scan isn't cancelled.
     * Otherwise it stops the animation.
     */
    public void scanApp(final int index) {
        // For example, with 4 entries, index 4 fails the range check. Once showScanResult or
        // onDestroy has set cancelled, any further call also stops here.
        if (!(adapter != null && adapter.getCount() > index) || cancelled) {
            stopScanAnimation();
            return;
        }
        final MD5Entity entity = adapter.getEntity(index);
        if (entity == null)
            return;

        // A plain thread does the hashing, so reading a large APK does not block the UI thread.
        // Its results reach the UI through handler messages.
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    // sourceDir is the path of the installed base APK. Any exception while reading
                    // or hashing it goes to the catch below.
                    String md5 = Md5Calculator.compute(new File(entity.getApplicationInfo().sourceDir));
                    entity.setMD5(md5);
                    // The state is set before the message is sent, so the redraw in the 111 branch
                    // shows this row's progress spinner.
                    entity.setScanState(ScanState.SCAN_ING);
                    Message msg = handler.obtainMessage();
                    msg.what = 111;
                    msg.arg1 = index;
                    Tracker.getInstance(MD5Activity.this).sendEvent("APK扫描界面", "点击", "获取MD5");
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The app then fails as when the service can't be asked, and the scan goes on.
                    // This is decided on the UI thread and only while the scan runs: once it is
                    // cancelled, the result list has been trimmed and currentIndex is another app.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                entity.setResponse(new VirusResponse());
                                handler.sendEmptyMessage(100);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Adapter over the activity's entity list. getEntities returns that same list, so removals
     * made by the activity show up after notifyDataSetChanged.
     */
    class ScanAdapter extends BaseAdapter {

        private LruCache<String, Drawable> iconCache;
        private LayoutInflater inflater;
        private List<MD5Entity> entities;
        private Context context;

        public ScanAdapter(Context context, List<MD5Entity> entities) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.entities = entities;
            // LruCache counts each entry as one unit unless sizeOf is overridden, so this value
            // caps the number of icons held. A 256 MB heap gives 262144 KB and a limit of 65536
            // icons.
            int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int cacheSize = maxMemoryKb / 4;
            iconCache = new LruCache<String, Drawable>(cacheSize);
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        public List<MD5Entity> getEntities() {
            return entities;
        }

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        /**
         * Returns null instead of throwing when the list is null or empty, or when the position is
         * at or past its size. The handler relies on this when it checks the current index.
         */
        public MD5Entity getEntity(int position) {
            if (entities == null || entities.size() == 0 || entities.size() <= position) {
                return null;
            } else {
                return entities.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused. The holder kept in the tag saves repeated
            // view lookups, and each bind with an entity rewrites the icon, state and name, so
            // nothing carries over from a recycled row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_md5, null);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            MD5Entity entity = getEntity(position);
            bindView(entity, holder);
            return convertView;
        }

        private void bindView(MD5Entity entity, ViewHolder holder) {

            if (entity == null) {
                return;
            }

            final ApplicationInfo appInfo = entity.getApplicationInfo();
            Drawable drawable = iconCache.get(appInfo.packageName);
            Resources res = holder.icon.getResources();
            // The icon load started for a recycled row is kept in the view's tag. Cancelling it on
            // every bind, a cached icon included, stops an older load from setting its icon after
            // the row is reused.
            AsyncTask<String, Void, Drawable> getIconTask = (AsyncTask<String, Void, Drawable>) holder.icon.getTag();
            if (getIconTask != null)
                getIconTask.cancel(true);
            // A cached icon is shown at once. A miss shows the launcher placeholder and loads the
            // real icon in the background for this package.
            if (appInfo == null || drawable == null) {
                try {
                    holder.icon.setImageResource(com.tdc.decodeadservice.R.mipmap.ic_launcher);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                getIconTask = new AsyncTask<String, Void, Drawable>() {
                    @Override
                    protected Drawable doInBackground(String... params) {
                        return loadIcon(params);
                    }

                    @Override
                    protected void onPostExecute(Drawable drawable) {
                        showIcon(drawable);
                    }

                    protected Drawable loadIcon(String... params) {
                        Drawable icon = null;
                        if (params.length > 0) {
                            String packageName = params[0];
                            PackageManager pm = context.getPackageManager();
                            try {
                                icon = pm.getApplicationIcon(packageName);
                                if (icon instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                                    // Icons wider or taller than 168 px are scaled to exactly 168
                                    // by 168 without keeping the aspect ratio. A 192 by 192 bitmap
                                    // becomes 168 by 168, and a 144 by 144 one is left as is.
                                    // Drawables that are not bitmaps are never scaled.
                                    if (bitmap.getWidth() > 84 * 2 || bitmap.getHeight() > 84 * 2) {
                                        int width = 84 * 2;
                                        int height = 84 * 2;
                                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                                        icon = new BitmapDrawable(res, bitmap);
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                icon = null;
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                icon = null;
                            }
                        }
                        // A missing package or a failed decode leaves the icon null, so the
                        // placeholder stays and nothing is cached.
                        return icon;
                    }

                    // AsyncTask skips onPostExecute for a cancelled task, so this only sets the
                    // icon of a row that was not rebound since. The icon is also cached for later
                    // binds.
                    protected void showIcon(Drawable icon) {
                        if (icon != null) {
                            holder.icon.setImageDrawable(icon);
                            iconCache.put(appInfo.packageName, icon);
                        }
                    }
                };
                holder.icon.setTag(getIconTask);
                getIconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appInfo.packageName);
            } else {
                holder.icon.setImageDrawable(drawable);
            }

            if (appInfo != null) {
                PackageManager pm = context.getPackageManager();
                // The scan state chooses between a static state icon and a running spinner. Each
                // branch sets the visibility of both views, so a recycled row does not keep the
                // other view showing.
                ScanState scanState = entity.getScanState();
                switch (scanState) {
                    case SCAN_READY:
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.setRun(false);
                        holder.scanStateIcon.setVisibility(View.VISIBLE);
                        holder.scanStateIcon.setImageResource(R.drawable.ic_scan_ready);
                        break;
                    case SCAN_ING:
                        holder.scanStateIcon.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setRun(true);
                        break;
                    case SCAN_FAIL:
                        holder.scanStateIcon.setImageResource(R.drawable.ic_scan_fail);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.setRun(false);
                        holder.scanStateIcon.setVisibility(View.VISIBLE);
                        break;
                    case SCAN_SUCCESS:
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressBar.setRun(false);
                        holder.scanStateIcon.setVisibility(View.VISIBLE);
                        // A success with positive detections shows the virus icon, and otherwise
                        // the checked icon. A success without a response falls back to the failure
                        // icon.
                        if (entity.getResponse() != null) {
                            if (entity.getResponse().getPositives() > 0) {
                                holder.scanStateIcon.setImageResource(R.drawable.ic_antivirus);
                            } else {
                                holder.scanStateIcon.setImageResource(R.drawable.cb_process_select);
                            }
                        } else {
                            holder.scanStateIcon.setImageResource(R.drawable.ic_scan_fail);
                        }
                        break;
                }
                holder.appName.setText(pm.getApplicationLabel(appInfo));
            }
        }

        public class ViewHolder {

            private ImageView icon;
            private TextView appName;
            private ImageView scanStateIcon;
            private ProgressBarCircularIndeterminate progressBar;

            public ViewHolder(View view) {
                this.icon = (ImageView) view.findViewById(R.id.iv_icon);
                this.appName = (TextView) view.findViewById(R.id.tv_app_name);
                this.scanStateIcon = (ImageView) view.findViewById(R.id.iv_scan_state);
                this.progressBar = (ProgressBarCircularIndeterminate) view.findViewById(R.id.pb);

            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Once the scan has ended, coming back to the screen doesn't spin the line again.
        if (!cancelled) {
            startScanAnimation();
        }

    }

    /**
     * Any earlier animator is cancelled first, so repeated onStart calls do not leave two
     * rotations running. The line turns a full circle every 3000 ms around the pivot given by the
     * two dimensions, repeating until stopScanAnimation.
     */
    public void startScanAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        mIvScanLine.setVisibility(View.VISIBLE);
        mIvScanLine.setPivotX(getResources().getDimension(R.dimen.md5_line_width));
        mIvScanLine.setPivotY(getResources().getDimension(R.dimen.md5_line_height));
        animator = ObjectAnimator.ofFloat(mIvScanLine, "rotation", 0f, 360f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();

    }

    public void showScanResult() {
        mRlTop.setVisibility(View.GONE);
        mLlScanResult.setVisibility(View.VISIBLE);
        mBtCancel.setVisibility(View.GONE);
        mLv.setEnabled(true);
        //移除没有扫描结果的应用
        if (adapter != null && adapter.getEntities() != null) {
            // Apps that never got a reply are dropped, such as those after the current one when
            // the scan is cancelled. The enabled list then only offers answered apps.
            Iterator<MD5Entity> iterator = adapter.getEntities().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getResponse() == null) {
                    iterator.remove();
                }
            }
            adapter.notifyDataSetChanged();
        }
        PrefsHelper.setLastScanFinishTime(this, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date()));
        // Once this is set, a reply still in flight or a later scanApp call ends instead of
        // scanning another app.
        cancelled = true;
    }

    public void stopScanAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        mIvScanLine.setVisibility(View.GONE);
    }

    /**
     * Shared stop flag. The cancel button, showScanResult and onDestroy set it; the handler,
     * scanApp, its failure runnable and onStart read it. Nothing clears it, so each activity
     * instance scans only once.
     */
    private boolean cancelled = false;

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops while the screen is hidden; the scan chain keeps running.
        stopScanAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the chain: the next handler message or scanApp call sees the flag and stops instead
        // of starting another app.
        cancelled = true;
    }

    /**
     * Keeps only apps without the FLAG_SYSTEM bit, so preinstalled apps are left out, including
     * updated ones that still carry the bit. The flags value 0 requests no extra package details.
     */
    public List<ApplicationInfo> getUserApps(Context context) {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        List<ApplicationInfo> result = new ArrayList<>();
        for (ApplicationInfo info : packages) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                result.add(info);
            }
        }
        return result;
    }
}

/*
 * Lists launcher apps so the user can mark which ones the lock guards. When locking is on and a
 * refresh is pending, onStart runs LoadAppInfoTask off the main thread; it puts locked apps first,
 * sorts each group by label, and hands the list to AppListAdapter. Tapping a row flips that app's
 * selected flag and writes every selected package to LockManager. On Lollipop and newer, if usage
 * access is missing, the tap opens a dialog that leads to system settings instead. A local
 * broadcast marks the list stale for the next onStart, and search narrows what the adapter shows
 * without touching the full list.
 */
package com.selveza.antivitus.guuplus.app.lock.activity;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.view.DividerItemDecoration;
import com.selveza.antivitus.guuplus.base.LockActivity;

import app.gallery.LockManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用列表页面
 */
public class AppListActivity extends LockActivity {

    private RecyclerView recyclerView;
    /**
     * The full sorted list from the last load. Search and saveSelection read it, while the adapter
     * may hold a filtered subset.
     */
    private List<AppInfo> appInfos;
    private BroadcastReceiver localReceiver;
    /**
     * Set in onCreate and by the local broadcast, and cleared as soon as onStart starts a load.
     */
    private boolean needRefresh;
    /**
     * Shown during a load and closed either by onStop or by the finished task, whichever comes
     * first.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_list);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setTitle(R.string.applock_main_title_apps);

        setSupportActionBar(toolBar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // True here so the first onStart loads the list.
        needRefresh = true;
        recyclerView = (RecyclerView) findViewById(R.id.app_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter has no data yet, so it shows zero rows until the task's onPostExecute
        // supplies the list.
        RecyclerView.Adapter adapter = new AppListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.dividerline));

        final String className = AppListActivity.class.getSimpleName();

        // The receiver only marks the list stale. The reload waits for the next onStart.
        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The action is the simple class name plus ".need_refresh", e.g.
                // "AppListActivity.need_refresh"; a sender must use exactly this string.
                if (action.equals(className + ".need_refresh")) {
                    needRefresh = true;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(className + ".need_refresh");

        // Registered with LocalBroadcastManager, so only broadcasts from this process arrive;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Walks the full appInfos rather than the filtered adapter list, so a selected app hidden by
     * the search still counts. It needs appInfos to be loaded, which holds because only row clicks
     * call it.
     */
    private void saveSelection() {
        List<String> packageNames = new ArrayList<>();
        for (AppInfo info : appInfos) {
            if (info.selected)
                packageNames.add(info.packageName);
        }
        LockManager.getInstance(this).setLockedPackages(packageNames.toArray(new String[0]));
    }

    /**
     * True while LoadAppInfoTask runs; the task sets and clears it.
     */
    private boolean loading;

    @Override
    protected void onStart() {
        super.onStart();
        // With locking off nothing loads and needRefresh stays true, so a later onStart with
        // locking on still loads.
        if (LockManager.getInstance(this).isLockEnabled()) {
            // The loading check stops a second task from starting when onStart runs again before
            // the first task ends.
            if (needRefresh && !loading) {
                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.applock_progress_dlg_title),
                        getResources().getString(R.string.applock_progress_dlg_content));
                // The thread pool lets this load run alongside the icon tasks instead of queueing
                // behind them on the serial default executor.
                new LoadAppInfoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Cleared at once, so a broadcast that arrives during the load sets it again for
                // the next start.
                needRefresh = false;
            }
        }
    }

    @Override
    protected void onStop() {
        // Dismissed here so the dialog window does not outlive the visible activity; the task's
        // onPostExecute then finds it null and skips it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The receiver is created only in onCreate, so the null check covers an onCreate that did
        // not get that far.
        if (localReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        super.onDestroy();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Static, but it keeps a reference to the activity and writes its results straight into the
     * activity's fields.
     */
    public static class LoadAppInfoTask extends AsyncTask<Void, Void, List<AppInfo>> {
        private AppListActivity activity;

        public LoadAppInfoTask(AppListActivity activity) {
            this.activity = activity;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("LoadAppInfoTask.onPreExecute");
        }

        /**
         * Builds one entry per activity that answers MAIN with LAUNCHER and skips this app's own
         * package. A package with two launcher activities therefore appears twice.
         */
        protected List<AppInfo> doInBackground(Void... params) {
            System.out.println("LoadAppInfoTask.doInBackground");
            activity.loading = true;
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> availableActivities = activity.getPackageManager().queryIntentActivities(intent, 0);

            String[] lockedPackageArray = LockManager.getInstance(activity).getLockedPackages();
            // A set for fast lookups; duplicate names in the stored array collapse to one.
            Set<String> lockedPackages = new HashSet<String>(lockedPackageArray.length);
            Collections.addAll(lockedPackages, lockedPackageArray);

            String currentPackageName = activity.getPackageName();
            //已经锁定的应用
            List<AppInfo> locked = new ArrayList<>(lockedPackages.size());
            //未锁定的应用
            List<AppInfo> unlock = new ArrayList<>(availableActivities.size() - lockedPackages.size() < 0 ? 0 : (availableActivities.size() - lockedPackages.size()));
            //轮询，所有的应用
            for (ResolveInfo ri : availableActivities) {
                //除过自己
                if (!currentPackageName.equals(ri.activityInfo.packageName)) {
                    // The label is loaded here, on the background thread, because loadLabel can be
                    // slow for many apps.
                    AppInfo appInfo = new AppInfo();
                    appInfo.packageName = ri.activityInfo.packageName;
                    appInfo.activityName = ri.activityInfo.name;
                    appInfo.label = ri.activityInfo.loadLabel(activity.getPackageManager()).toString();
                    // Whether the package is already locked decides the entry's group and its
                    // initial lock icon.
                    appInfo.selected = lockedPackages.contains(appInfo.packageName);
                    if (appInfo.selected) {
                        locked.add(appInfo);
                    } else {
                        unlock.add(appInfo);
                    }
                }
            }
            //给两个应用list排序
            Collections.sort(locked);
            // Both groups sort with String.compareTo on labels, which is case-sensitive, so
            // "Zebra" comes before "apple".
            Collections.sort(unlock);
            List<AppInfo> pkgAppsList = new ArrayList<>(availableActivities.size());
            // Locked entries come first, then unlocked ones: locked {Mail} and unlocked {Camera,
            // Notes} give Mail, Camera, Notes.
            pkgAppsList.addAll(locked);
            pkgAppsList.addAll(unlock);
            return pkgAppsList;
        }

        /**
         * Runs on the main thread. It stores the full list, gives the same list instance to the
         * adapter and closes the progress dialog.
         */
        protected void onPostExecute(List<AppInfo> pkgAppsList) {
            System.out.println("LoadAppInfoTask.onPostExecute");
            activity.loading = false;
            super.onPostExecute(pkgAppsList);
            activity.appInfos = pkgAppsList;
            AppListAdapter adapter = (AppListAdapter) activity.recyclerView.getAdapter();
            adapter.setData(pkgAppsList);
            adapter.notifyDataSetChanged();

            // The dialog may already be gone after onStop. dismiss can throw
            // IllegalArgumentException when its window is no longer attached, so that case is
            // caught and logged.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                try {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                    System.out.println("is End.....");

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds rows, loads icons in background tasks into an LRU cache keyed by package name, and
     * handles row taps.
     */
    public static class AppListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private AppListActivity activity;
        private List<AppInfo> appInfos;
        private LruCache<String, Drawable> iconCache;

        public AppListAdapter(AppListActivity activity) {
            this.activity = activity;
            // maxMemory is in bytes; dividing by 1024 gives KiB, the unit sizeOf uses.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // The budget is a quarter of the heap in KiB (a 256 MiB heap gives 65536), and sizeOf
            // counts each icon in KiB, as four bytes a pixel at its own size.
            int cacheSize = maxMemory / 4;
            iconCache = new LruCache<String, Drawable>(cacheSize) {
                @Override
                protected int sizeOf(String packageName, Drawable icon) {
                    // A 168x168 icon costs 168*168*4/1024 = 110 KiB. The floor of 1 keeps
                    // drawables with no or negative intrinsic size from counting as free.
                    return Math.max(1, icon.getIntrinsicWidth() * icon.getIntrinsicHeight() * 4 / 1024);
                }
            };
        }

        public void setData(List<AppInfo> appInfos) {
            // Keeps the given list itself, not a copy, and does not notify; the caller must call
            // notifyDataSetChanged.
            this.appInfos = appInfos;
        }

        public LruCache<String, Drawable> getIconCache() {
            return iconCache;
        }

        public static class AppItemViewHolder extends RecyclerView.ViewHolder {
            public AppListActivity activity;
            public LinearLayout layout;
            public ImageView icon;
            public TextView label;
            public ImageView lockState;

            public AppItemViewHolder(View itemView) {
                super(itemView);
                // The cast needs the item view's context to be an AppListActivity; any other
                // context makes it throw.
                activity = (AppListActivity) itemView.getContext();
                layout = (LinearLayout) itemView.findViewById(R.id.app_layout);
                icon = (ImageView) itemView.findViewById(R.id.app_icon);
                label = (TextView) itemView.findViewById(R.id.app_label);
                lockState = (ImageView) itemView.findViewById(R.id.app_lock_state);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AppItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        public AppItemViewHolder inflateItemView(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View convertView = inflater.inflate(R.layout.app_item_layout, parent, false);
            return new AppItemViewHolder(convertView);
        }

        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * A cached icon shows at once. Otherwise a placeholder goes in and a background task
         * fetches the icon.
         */
        public void bindItem(final AppItemViewHolder viewHolder, int position) {
            final AppInfo appInfo = appInfos.get(position);

            Drawable icon = iconCache.get(appInfo.packageName);

            final Resources resources = viewHolder.icon.getResources();

            // The icon view's tag holds the in-flight load. Cancelling it on every rebind, a cached
            // icon included, stops a slow earlier load from overwriting this position's icon.
            AsyncTask task = (AsyncTask) viewHolder.icon.getTag();
            if (task != null) {
                task.cancel(true);
            }
            if (icon != null) {
                viewHolder.icon.setImageDrawable(icon);
            } else {
                try {
                    // The placeholder stops a recycled row from showing the previous app's icon
                    // while the new one loads. An OutOfMemoryError while decoding it is logged and
                    // leaves the current image.
                    viewHolder.icon.setImageResource(R.drawable.lock_white);
                } catch (OutOfMemoryError r) {
                    r.printStackTrace();
                }
                // Bitmap icons larger than 168 px on either side are scaled to exactly 168x168,
                // without keeping the aspect ratio, so 192x144 becomes 168x168. Other drawables
                // come back unchanged.
                task = new AsyncTask<String, Void, Drawable>() {

                    @Override
                    protected Drawable doInBackground(String... params) {
                        if (params.length > 0) {
                            String pkgName = params[0];
                            PackageManager pm = activity.getPackageManager();
                            try {
                                Drawable icon = pm.getApplicationIcon(pkgName);
                                if (icon instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();

                                    // A 96x96 bitmap stays as it is; only a side over 168 triggers
                                    // scaling.
                                    if (width > 168 || height > 168) {
                                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 168, 168, true);
                                        icon = new BitmapDrawable(resources, scaledBitmap);
                                    }

                                }
                                return icon;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError o) {
                                o.printStackTrace();
                            } catch (IllegalArgumentException i) {
                                i.printStackTrace();
                            }
                        }
                        // Null when no package name was passed or any caught error occurred.
                        // onPostExecute ignores null and leaves the placeholder.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Drawable drawable) {
                        if (drawable != null) {
                            if (appInfo.packageName.equals("cn.csdn.activity")) {
                                Log.d("", "");
                            }
                            viewHolder.icon.setImageDrawable(drawable);
                            iconCache.put(appInfo.packageName, drawable);
                        }
                    }
                };
                // Stored so the next bind of this view can cancel the load.
                viewHolder.icon.setTag(task);
                // A String[]: through the raw type a lone name would arrive as an Object[], which
                // doInBackground(String...) cannot take.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new String[]{appInfo.packageName});
            }

            viewHolder.label.setText(appInfo.label);
            // The lock image mirrors selected at bind time; onClick then changes it through
            // animateLockIcon.
            viewHolder.lockState.setImageResource(appInfo.selected ? R.drawable.ic_lock : R.drawable.ic_lock_open);

            // A colour filter is set only below Lollipop: accent when locked, grey when open.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Context context = viewHolder.lockState.getContext();
                if (appInfo.selected) {
                    viewHolder.lockState.setColorFilter(
                            context.getResources().getColor(R.color.applock_colorAccent),
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    viewHolder.lockState.setColorFilter(
                            context.getResources().getColor(R.color.applock_startupWizardUnselectGray),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }
            // The AppInfo rides on the row's tag for onClick, and the adapter itself is the click
            // listener.
            viewHolder.itemView.setTag(appInfo);
            viewHolder.itemView.setOnClickListener(this);
            viewHolder.layout.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return appInfos != null ? appInfos.size() : 0;
        }

        /**
         * On Lollipop and newer, without usage access and with a usage settings screen present,
         * only the dialog shows and the selection stays as it is. Otherwise the flag flips, the
         * icon spins and the selection is saved. Where no settings screen resolves, the toggle
         * goes ahead without access.
         */
        @Override
        public void onClick(View v) {
            ImageView lockState = (ImageView) v.findViewById(R.id.app_lock_state);
            AppInfo appInfo = (AppInfo) v.getTag();
            boolean access = hasUsageAccess();
            if (appInfo != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !access && isIntentResolvable(this.activity, Settings.ACTION_USAGE_ACCESS_SETTINGS)) {
                    if (isIntentResolvable(this.activity, Settings.ACTION_USAGE_ACCESS_SETTINGS)) {
                        Dialog dialog = createUsageAccessDialog();
                        dialog.show();
                    }
                } else {
                    // The flag changes and is saved right away; the animation changes only what
                    // the icon shows.
                    appInfo.selected = !appInfo.selected;
                    animateLockIcon(lockState, appInfo.selected);
                    activity.saveSelection();
                }
            }
        }

        public void animateLockIcon(final View view, final boolean selected) {
            // A full turn about the view's centre over 200 ms. The icon is swapped when the turn
            // ends, so the new lock image appears after the spin.
            Animation animation = new RotateAnimation(0, 360, view.getWidth() / 2, view.getHeight() / 2);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageResource(selected ? R.drawable.ic_lock : R.drawable.ic_lock_open);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            if (selected) {
                                ((ImageView) view).setColorFilter(view.getContext().getResources().getColor(R.color.applock_colorAccent),
                                        PorterDuff.Mode.SRC_ATOP);
                            } else {
                                ((ImageView) view).setColorFilter(view.getContext().getResources().getColor(R.color.applock_startupWizardUnselectGray),
                                        PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        }

        /**
         * Reports true below Lollipop, where no usage-stats check is made.
         */
        public boolean hasUsageAccess() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return true;
            } else {
                return hasUsageStatsPermission(activity);
            }
        }

        private Dialog createUsageAccessDialog() {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Not cancelable, so only the two buttons close the dialog.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_last_step);
            dialog.findViewById(R.id.dlg_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View cancelV) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.dlg_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Below M, or with overlay permission, it opens settings and then shows the
                    // hint overlay. Without that permission on M and newer it only opens settings,
                    // because the hint is a system alert window that needs it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        openUsageSettings(view);
                    } else {
                        if (Settings.canDrawOverlays(view.getContext())) {
                            openUsageSettings(view);
                        } else {
                            startUsageAccessSettings();
                        }
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        private void openUsageSettings(View view) {
            startUsageAccessSettings();
            // The 500 ms delay lets the settings screen open before the hint is laid over it.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showOverlayHint();
                }
            }, 500);
        }

        private void startUsageAccessSettings() {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            try {
                activity.startActivity(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds a full-screen, translucent system alert window that shows the usage-access hint.
         * Its click and touch listeners are set 500 ms after it attaches, so taps in that first
         * half second do not remove it.
         */
        private void showOverlayHint() {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            params.gravity = Gravity.CENTER;

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View overlayView = inflater.inflate(R.layout.dialog_enable_usage_access, null);

            final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlayView, params);

            overlayView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            overlayView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    windowManager.removeView(overlayView);
                                }
                            });
                            overlayView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    boolean consumed = false;
                                    // ACTION_CANCEL also removes the overlay. Any other event
                                    // returns false, so it stays unconsumed and a tap still
                                    // reaches the click listener.
                                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                        windowManager.removeView(overlayView);
                                        consumed = true;
                                    }

                                    return consumed;
                                }
                            });
                        }
                    }, 500);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }

        /**
         * True when at least one activity handles the action with MATCH_DEFAULT_ONLY.
         */
        public boolean isIntentResolvable(Context context, String action) {
            Intent intent = new Intent(action);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return resList.size() > 0;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public static boolean hasUsageStatsPermission(Context context) {
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            // Checks the usage-stats app op for this app's uid and package. Only MODE_ALLOWED
            // counts, so MODE_DEFAULT reports no access.
            int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_lock_activtiy_main, menu);

        View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.search));

        SearchView searchView = (SearchView) actionView;

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Nothing filters before the first load. The match is a case-insensitive substring
                // of the label, so "ma" matches both "Gmail" and "Maps". A query that is empty
                // after trimming restores the full list.
                if (appInfos != null) {
                    String key = newText.trim().toLowerCase();
                    AppListAdapter adapter = (AppListAdapter) recyclerView.getAdapter();
                    if (key.isEmpty()) {
                        adapter.setData(appInfos);
                    } else {
                        List<AppInfo> data = new ArrayList<>();
                        for (AppInfo appInfo : appInfos) {
                            if (appInfo.label.toLowerCase().contains(key)) {
                                data.add(appInfo);
                            }
                        }
                        adapter.setData(data);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Returning true marks every text change as handled.
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // True for the settings item and home; any other item returns false so other handlers can
        // take it.
        boolean consumed = true;
        if (id == R.id.action_setting) {
            startActivity(new Intent(this, UserPreferenceActivity.class));
        } else if (id == android.R.id.home) {
            finish();
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Uses raw Comparable: compareTo casts its argument, so comparing with anything but an AppInfo
     * throws ClassCastException. Sorting relies on every label being non-null, which holds for
     * labels set by LoadAppInfoTask.
     */
    public static class AppInfo implements Comparable {

        public String packageName;

        public String activityName;

        public String label;

        public boolean selected;

        @Override
        public int compareTo(final Object another) {
            return compareLabel((AppInfo) another);
        }

        public int compareLabel(final AppInfo another) {
            return this.label.compareTo(another.label);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Drops every cached icon at TRIM_MEMORY_RUNNING_LOW or any higher level, but not at
        // RUNNING_MODERATE. Rows fetch their icons again on their next bind.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            AppListAdapter adapter = (AppListAdapter) recyclerView.getAdapter();
            adapter.getIconCache().evictAll();
        }
        super.onTrimMemory(level);
    }
}

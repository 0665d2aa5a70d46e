/*
 * Shows image paths from ImageFileUtils.queryLastWeekImages in a two-column grid and lets the user
 * lock a selection of them. onCreateView stores rootView and onActivityCreated stores the
 * activity, then builds the adapter, so both exist before the load task's dialog or result needs
 * them. LoadRecentTask runs on the fragment's own two-thread executor, shows a progress dialog in
 * onPreExecute and hands the loaded paths to the adapter in onPostExecute. The lock button runs an
 * AsyncTask on the shared pool that passes the selected paths to ImageFileUtils.moveToHidden,
 * removes the returned paths from the adapter and messages the host's handler. All the tasks and
 * onStop share the single progressDialog field.
 */
package com.selveza.antivitus.guuplus.photo.lock.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.photo.lock.activity.PhotoVaultActivity;
import com.selveza.antivitus.guuplus.photo.lock.adapter.RecentAdapter;

import app.gallery.ImageFileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecentFragment extends Fragment {

    /**
     * Shared by the load task, the lock task and onStop. Whichever of them closes it first also
     * nulls it, so the others find null and skip. A second show replaces the reference without
     * closing the first dialog.
     */
    private ProgressDialog progressDialog;
    private GridLayoutManager layoutManager;
    private RecentAdapter adapter;
    /**
     * Starts as an empty list and is handed to the adapter. Loaded data reaches the adapter
     * through setItems and never through this field.
     */
    private List<String> paths;
    private View rootView;
    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Shut down in onDestroy, so reload must not be called after that, or the executor rejects the
     * task.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_recent, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must be set before setupRecyclerView, which builds the layout manager with it,
        // and before startLoading, whose onPreExecute shows the dialog on fragment.activity.
        activity = getActivity();
        setupRecyclerView();
        startLoading();
        setupClickListeners();
    }

    private void setupClickListeners() {
        rootView.findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map alone cannot tell whether all items are selected, since it may hold
                // false entries or miss items. With 5 items and 5 entries that are all true, the
                // click clears the selection. With only 3 entries, or with any false entry, it
                // selects all items except the ad.
                HashMap<Integer, Boolean> selectionMap = adapter.getSelectionMap();
                if (adapter.getItemCount() == selectionMap.size()) {
                    boolean allSelected = true;
                    for (Map.Entry<Integer, Boolean> entry : selectionMap.entrySet()) {
                        if (!entry.getValue()) {
                            allSelected = false;
                            break;
                        }
                    }
                    if (allSelected) {
                        adapter.clearSelection();
                    } else {
                        adapter.selectAllExceptAd();
                    }
                } else {
                    adapter.selectAllExceptAd();
                }
                // The whole grid is redrawn because any number of checkmarks may have changed.
                adapter.notifyDataSetChanged();
            }
        });
        rootView.findViewById(R.id.lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the click does nothing, so no dialog flashes.
                if (!adapter.getSelectedIds().isEmpty()) {
                    new AsyncTask<Void, Void, List<String>>() {
                        @Override
                        protected void onPreExecute() {
                            Resources res = getResources();
                            String title = res.getString(R.string.applock_progress_dlg_title);
                            String msg = res.getString(R.string.imagelock_progress_dlg_locking);
                            progressDialog = ProgressDialog.show(getActivity(), title, msg);
                        }

                        @Override
                        protected List<String> doInBackground(Void... params) {
                            // The ids are read again on the worker thread, and any id at or past
                            // the item count is skipped. For example, ids [0, 4] with 3 items lock
                            // only item 0.
                            List<Integer> selectedIds = adapter.getSelectedIds();
                            List<String> paths = Collections.emptyList();
                            if (!selectedIds.isEmpty()) {
                                List<String> selectedPaths = new ArrayList<>();
                                for (Integer selectedId : selectedIds) {
                                    if (selectedId < adapter.getItems().size()) {
                                        selectedPaths.add(adapter.getItems().get(selectedId));
                                    }
                                }
                                // Only the paths that moveToHidden returns are removed later, so a
                                // file it did not move stays in the grid.
                                paths = ImageFileUtils.moveToHidden(activity, selectedPaths);
                            }
                            return paths;
                        }

                        @Override
                        protected void onPostExecute(List<String> paths) {
                            onLocked(paths);
                        }

                        // Runs on the UI thread. It dismisses the dialog, takes the moved paths out
                        // of the list, clears the selection and sends message 1 to the host's
                        // handler if one is set.
                        protected void onLocked(List<String> paths) {
                            // onStop may already have closed and nulled the dialog, hence the null
                            // check.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            adapter.removeItems(paths);
                            adapter.clearSelection();
                            adapter.notifyDataSetChanged();
                            // The host must be a PhotoVaultActivity, or this cast throws
                            // ClassCastException.
                            if(((PhotoVaultActivity)activity).handler != null) {
                                ((PhotoVaultActivity)activity).handler.sendEmptyMessage(1);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    private void startLoading() {
        new LoadRecentTask(this).executeOnExecutor(executor);
    }

    private void setupRecyclerView() {
        // The grid starts empty and stays empty until LoadRecentTask delivers a non-null list.
        paths = Collections.emptyList();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.child_grid);
        layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecentAdapter(this, paths);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A task that finishes after this finds the field null and leaves the dialog alone. The
        // adapter update in LoadRecentTask still runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // shutdown lets running loads finish but refuses any new ones.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Runs the same load as startLoading, including a new loading dialog, and replaces the
     * adapter's items.
     */
    public void reload() {
        new LoadRecentTask(this).executeOnExecutor(executor);
    }

    public static class LoadRecentTask extends BaseLoadTask {

        public LoadRecentTask(RecentFragment fragment) {
            super(fragment);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            return queryPaths(params);
        }

        protected List<String> queryPaths(Void... params) {
            // Returns null when the fragment has no context, for example after it is detached.
            // dismissProgress then leaves the adapter untouched.
            return (fragment.getContext() != null && fragment.getContext().getApplicationContext() != null) ?
                    ImageFileUtils.queryLastWeekImages(fragment.getContext().getApplicationContext()) : null;
        }

        /**
         * Extends the base dismissal with a null check on fragment and pushes the loaded paths
         * into the adapter.
         */
        @Override
        protected void dismissProgress(List<String> paths) {
            // Dismiss progress dialog.
            if (fragment != null && fragment.progressDialog != null) {
                ProgressDialog progress = fragment.progressDialog;
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                    fragment.progressDialog = null;
                }
            }
            if (paths != null) {
                // Update data set.
                fragment.adapter.setItems(paths);
                // Notify data set change.
                fragment.adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Keeps a reference to the fragment for the task's lifetime. Subclasses supply doInBackground,
     * and onPostExecute always routes the result through dismissProgress.
     */
    public static abstract class BaseLoadTask extends AsyncTask<Void, Void, List<String>> {

        protected RecentFragment fragment;

        public BaseLoadTask(RecentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            // getResources throws IllegalStateException when the fragment is not attached. The
            // dialog is then skipped, but the background work still runs.
            try {
                // Show progress dialog.
                Resources res = fragment.getResources();
                String title = res.getString(R.string.applock_progress_dlg_title);
                String msg = res.getString(R.string.imagelock_progress_dlg_loading);
                fragment.progressDialog = ProgressDialog.show(fragment.activity, title, msg);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(List<String> paths) {
            dismissProgress(paths);
        }

        /**
         * Unlike the subclass override, this version assumes fragment is non-null.
         */
        protected void dismissProgress(List<String> paths) {
            // Dismiss progress dialog.
            ProgressDialog progress = fragment.progressDialog;
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                fragment.progressDialog = null;
            }
        }

    }

}

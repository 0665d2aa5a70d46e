/*
 * Shows the vault's hidden images in a three-column grid and runs the load, delete and restore
 * work as AsyncTasks on a two-thread pool that the fragment owns. Each task extends BaseTask,
 * which shows a progress dialog before the work and, after it, dismisses the dialog and leaves
 * selection mode. The edit menu item switches between a normal mode with the add button and a
 * selection mode with the select-all, delete and unlock toolbar. Delete and unlock act on the
 * adapter's selected positions after a confirmation dialog. Add opens ImageGalleryActivity with
 * request code 111, and its result either acts on one returned path or reloads the list.
 */
package com.selveza.antivitus.guuplus.photo.lock.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.photo.lock.activity.ImageGalleryActivity;
import com.selveza.antivitus.guuplus.photo.lock.activity.PhotoVaultActivity;
import com.selveza.antivitus.guuplus.photo.lock.activity.SettingActivity;
import com.selveza.antivitus.guuplus.photo.lock.adapter.GalleryAdapter;

import app.gallery.ImageFileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeFragment extends Fragment {

    private int flag = 0;

    private RecyclerView recyclerView;
    private View rootView;
    private List<String> imagePaths;
    private GridLayoutManager layoutManager = null;
    private GalleryAdapter adapter;
    private ProgressDialog progressDialog;

    private Activity activity;
    /**
     * Two threads, so a load can overlap a delete or restore. The pool is shut down in onDestroy,
     * and after that no further task can be submitted to it.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Set in onCreateOptionsMenu; toggleEditMode changes its icon, so the menu must exist before
     * edit mode is toggled.
     */
    private MenuItem editMenuItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The arguments must hold an Integer under flag, or this cast and unboxing fails.
        flag = (int) getArguments().get("flag");
        // The adapter must exist before the load posts its results and before any button reads the
        // selection, which is why the recycler is set up first.
        setupRecycler();
        loadImages();
        bindButtons();
    }

    private void bindButtons() {
        Button addButton = (Button) rootView.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ImageGalleryActivity.class);
                startActivityForResult(intent, 111);
            }
        });
        // Clears the selection when every item already has an entry in the selection map and all
        // entries are true; in any other case it selects everything except ads. Example: 9 items
        // with 9 true entries clear it; 9 items with only 8 entries select all.
        rootView.findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<Integer, Boolean> selectedMap = adapter.getSelectedPositions();
                if (adapter.getItemCount() == selectedMap.size()) {
                    boolean AllSelected = true;
                    for (Map.Entry<Integer, Boolean> e : selectedMap.entrySet()) {
                        if (!e.getValue()) {
                            AllSelected = false;
                            break;
                        }
                    }
                    if (AllSelected) {
                        adapter.clearSelection();
                    } else {
                        adapter.selectAllExceptAd();
                    }
                } else {
                    adapter.selectAllExceptAd();
                }
                adapter.notifyDataSetChanged();
            }
        });
        rootView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears only when something is selected; DeleteTask reads the
                // selection again when it runs and does not use this list.
                List<Integer> selectedList = adapter.getSelectedIds();
                if (!selectedList.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.DialogStyle);
                    builder.setTitle(R.string.imagelock_delete).setMessage(R.string.imagelock_delete_alert);

                    builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new DeleteTask(HomeFragment.this).executeOnExecutor(executor);
                        }
                    });
                    builder.show();
                    if (selectedList.size() > 1) {
                    }
                }
            }
        });
        rootView.findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears only when something is selected; UnlockTask reads the
                // selection again when it runs.
                List<Integer> selectedList = adapter.getSelectedIds();
                if (!selectedList.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), R.style.DialogStyle);
                    builder.setTitle(R.string.imagelock_move_out).setMessage(R.string.imagelock_move_out_multi);

                    builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new UnlockTask(HomeFragment.this).executeOnExecutor(executor);
                        }
                    });
                    builder.show();
                    if (selectedList.size() > 1) {
                    }
                }
            }
        });
    }


    private void loadImages() {
        new LoadTask(this).executeOnExecutor(executor);
    }

    private void setupRecycler() {
        // Starts with an empty list so the adapter has items before LoadTask supplies the real
        // paths.
        imagePaths = Collections.emptyList();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.child_grid);
        layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GalleryAdapter(this, imagePaths);
        adapter.setSelectionMode(false);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Deletes the files behind the selected positions. onResult removes from the grid only the
     * paths that deleteFiles returned, then leaves selection mode through BaseTask.
     */
    public static class DeleteTask extends BaseTask {

        public DeleteTask(HomeFragment fragment) {
            super(fragment);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            List<Integer> indexes = fragment.adapter.getSelectedIds();
            List<String> items = Collections.emptyList();
            if (!indexes.isEmpty()) {
                List<String> tobeDeleted = new ArrayList<>();
                for (Integer index : indexes) {
                    // Positions at or past the end of the current list are skipped. Example: with
                    // 5 items, a selected position 7 adds nothing.
                    if (index < fragment.adapter.getItems().size())
                        tobeDeleted.add(fragment.adapter.getItems().get(index));
                }
                items = ImageFileUtils.deleteFiles(tobeDeleted);
            }

            return items;
        }

        @Override
        protected void onResult(List<String> result) {
            fragment.adapter.removeItems(result);
            super.onResult(result);
        }
    }

    /**
     * Lists the hidden image paths off the main thread and then replaces the adapter's items. Its
     * onResult does not call super, so it dismisses the dialog itself and leaves edit mode as it
     * is.
     */
    public static class LoadTask extends BaseTask {

        public LoadTask(HomeFragment fragment) {
            super(fragment);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            return ImageFileUtils.listImagePaths(fragment.activity);
        }

        @Override
        protected void onResult(List<String> imagePaths) {

            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
            fragment.adapter.setItems(imagePaths);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 将选中的图片移出隐私保险箱
     **/
    public static class UnlockTask extends BaseTask {

        public UnlockTask(HomeFragment fragment) {
            super(fragment);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            // Uses the same selection walk as DeleteTask, but passes the paths and the activity to
            // restoreFromHidden.
            List<Integer> indexes = fragment.adapter.getSelectedIds();
            List<String> items = Collections.emptyList();
            if (!indexes.isEmpty()) {
                List<String> tobeRestored = new ArrayList<>();
                for (Integer index : indexes) {
                    if (index < fragment.adapter.getItems().size())
                        tobeRestored.add(fragment.adapter.getItems().get(index));
                }
                items = ImageFileUtils.restoreFromHidden(fragment.activity, tobeRestored);
            }

            return items;
        }

        @Override
        protected void onResult(List<String> result) {
            fragment.adapter.removeItems(result);
            // BaseTask.onResult does not read the list it receives, so passing imagePaths has no
            // effect on it. The host activity must be a PhotoVaultActivity for the cast to its
            // handler to succeed.
            super.onResult(fragment.imagePaths);
            ((PhotoVaultActivity)fragment.activity).handler.sendEmptyMessage(2);
        }
    }

    /**
     * Keeps a strong reference to the fragment for the whole run. Subclasses do the work in
     * doInBackground and finish in onResult, which onPostExecute calls on the main thread.
     */
    public static abstract class BaseTask extends AsyncTask<Void, Integer, List<String>> {
        protected HomeFragment fragment;

        public BaseTask(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            onResult(result);
        }

        /**
         * Shows the progress dialog on the main thread before the work. If the fragment is not
         * attached, getResources throws IllegalStateException, the catch prints it, and no dialog
         * appears.
         */
        protected void onPreExecute() {
            try {
                Resources res = fragment.getResources();
                fragment.progressDialog = ProgressDialog.show(fragment.activity,
                        res.getString(R.string.applock_progress_dlg_title),
                        res.getString(R.string.imagelock_progress_dlg_loading));
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }

        protected void onResult(List<String> result) {
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
                fragment.progressDialog = null;
            }
            // The add button is hidden only in selection mode, so a hidden button means
            // toggleEditMode switches the mode off. Otherwise the selection is simply cleared.
            View addButton=fragment.rootView.findViewById(R.id.add);
            if(addButton.getVisibility() != View.VISIBLE)
                fragment.toggleEditMode();
            else{
                fragment.adapter.setSelectionMode(false);
                fragment.adapter.clearSelection();
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 创建ActionBar菜单
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuInflater inf = activity.getMenuInflater();
        inf.inflate(R.menu.menu_photo_vault, menu);
        editMenuItem = menu.findItem(R.id.action_edit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones handled by neither branch, so each click
        // counts as consumed.
        int res_id = item.getItemId();
        if (res_id == R.id.action_edit) {
            toggleEditMode();
        } else if (res_id == R.id.action_setting) {
            Intent intent = new Intent(activity, SettingActivity.class);
            startActivity(intent);
        }

        return true;
    }

    /**
     * The toolbar container copies the add button's visibility before the button changes, so the
     * two always swap: from normal mode the toolbar shows and add hides, and on the way back the
     * reverse happens.
     */
    private void toggleEditMode() {
        View addButton = rootView.findViewById(R.id.add);
        View container = rootView.findViewById(R.id.toolbar_menu_container);
        container.setVisibility(addButton.getVisibility());
        if (addButton.getVisibility() == View.VISIBLE) {
            addButton.setVisibility(View.INVISIBLE);
            editMenuItem.setIcon(R.drawable.ic_check_24dp);
            adapter.setSelectionMode(true);
        } else {
            addButton.setVisibility(View.VISIBLE);
            editMenuItem.setIcon(R.drawable.ic_mode_edit_24dp);
            adapter.setSelectionMode(false);
            adapter.clearSelection();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        // Dismisses a dialog that is still showing so it does not stay on screen after the
        // fragment stops; the tasks' onResult then finds the field null and skips it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Running tasks still finish, but any later executeOnExecutor on this pool is rejected.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Handles only a successful result for request 111 from the add button. With data, the
        // returned path is selected and then deleted or restored by the matching task, depending
        // on the action extra. Without data, the whole list is reloaded.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            if (data != null) {
                String action = data.getStringExtra("action");
                String path = data.getStringExtra("data");
                if ("delete".equals(action)) {
                    adapter.selectItem(path);
                    new DeleteTask(this).executeOnExecutor(executor);
                } else if ("unlock".equals(action)) {
                    adapter.selectItem(path);
                    new UnlockTask(this).executeOnExecutor(executor);
                    ((PhotoVaultActivity)getActivity()).handler.sendEmptyMessage(2);
                }
            } else {
                new LoadTask(this).executeOnExecutor(executor);
                ((PhotoVaultActivity)getActivity()).handler.sendEmptyMessage(2);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the grid through LoadTask on the fragment's pool; the progress dialog shows until
     * the new list is set.
     */
    public void reloadImages() {
        new LoadTask(this).executeOnExecutor(executor);
    }
}

package com.selveza.antivitus.guuplus.photo.lock.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.AntiVirusApplication;
import com.selveza.antivitus.guuplus.base.LockActivity;

import app.gallery.GroupGridAdapter;
import app.gallery.ImageFileUtils;
import app.gallery.ImageGridAdapter;
import app.gallery.ImageGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's photo folders as a grid of groups; a tapped folder shows its photos to select, and
 * the hide button moves the selected ones into the vault. It then finishes with RESULT_OK and no
 * data, which makes the vault reload.
 */
public class ImageGalleryActivity extends LockActivity {

    private GridView groupGrid;
    private GridView imageGrid;
    private View hideButton;
    private ProgressDialog progressDialog;

    private List<ImageGroup> groups = new ArrayList<>();
    /**
     * The photos of each group, in the same order as groups.
     */
    private List<List<String>> groupPaths = new ArrayList<>();
    /**
     * The adapter of the folder being shown, null while the groups are shown.
     */
    private ImageGridAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        setTitle(R.string.imagelock_gallery_title);

        groupGrid = (GridView) findViewById(R.id.group_grid);
        imageGrid = (GridView) findViewById(R.id.image_grid);
        hideButton = findViewById(R.id.hide);
        groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showGroup(position);
            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelected();
            }
        });
        new LoadGroupsTask(this).execute();
    }

    private void showGroups() {
        imageAdapter = null;
        imageGrid.setAdapter(null);
        imageGrid.setVisibility(View.GONE);
        hideButton.setVisibility(View.GONE);
        groupGrid.setVisibility(View.VISIBLE);
        setTitle(R.string.imagelock_gallery_title);
    }

    private void showGroup(int position) {
        imageAdapter = new ImageGridAdapter(this, groupPaths.get(position), imageGrid);
        imageGrid.setAdapter(imageAdapter);
        groupGrid.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
        hideButton.setVisibility(View.VISIBLE);
        setTitle(groups.get(position).getName());
    }

    private void hideSelected() {
        List<String> selected = new ArrayList<>();
        for (Integer position : imageAdapter.getSelectedPositions()) {
            selected.add((String) imageAdapter.getItem(position));
        }
        // With nothing selected the tap does nothing, as on the recent tab.
        if (!selected.isEmpty()) {
            new HideTask(this, selected).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from a folder returns to the folders.
        if (imageAdapter != null) {
            showGroups();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding photos changes the media store; no new-photo bubble for it.
        AntiVirusApplication.ignoreMediaChanges = true;
    }

    @Override
    protected void onPause() {
        AntiVirusApplication.ignoreMediaChanges = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onStop();
    }

    /**
     * The photos of the media store whose files exist, grouped by folder. Folders and the photos
     * in them are ordered newest first.
     */
    private static Map<String, List<String>> queryFolders(Context context) {
        Map<String, List<String>> folders = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?)",
                new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif"},
                MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor == null) {
            return folders;
        }
        try {
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                String folder = new File(path).getParent();
                List<String> paths = folders.get(folder);
                if (paths == null) {
                    paths = new ArrayList<>();
                    folders.put(folder, paths);
                }
                paths.add(path);
            }
        } finally {
            cursor.close();
        }
        return folders;
    }

    /**
     * Queries the folders off the main thread and shows them as groups: the newest photo, the
     * folder name and the photo count.
     */
    private static class LoadGroupsTask extends AsyncTask<Void, Void, Map<String, List<String>>> {

        private ImageGalleryActivity activity;

        LoadGroupsTask(ImageGalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Map<String, List<String>> doInBackground(Void... params) {
            return queryFolders(activity.getApplicationContext());
        }

        @Override
        protected void onPostExecute(Map<String, List<String>> folders) {
            for (Map.Entry<String, List<String>> folder : folders.entrySet()) {
                ImageGroup group = new ImageGroup();
                group.setPath(folder.getValue().get(0));
                group.setName(new File(folder.getKey()).getName());
                group.setCount(folder.getValue().size());
                activity.groups.add(group);
                activity.groupPaths.add(folder.getValue());
            }
            activity.groupGrid.setAdapter(new GroupGridAdapter(activity, activity.groups, activity.groupGrid));
        }
    }

    /**
     * Moves the selected photos into the vault behind a progress dialog, then finishes with
     * RESULT_OK and no data.
     */
    private static class HideTask extends AsyncTask<Void, Void, List<String>> {

        private ImageGalleryActivity activity;
        private List<String> paths;

        HideTask(ImageGalleryActivity activity, List<String> paths) {
            this.activity = activity;
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            Resources res = activity.getResources();
            activity.progressDialog = ProgressDialog.show(activity,
                    res.getString(R.string.applock_progress_dlg_title),
                    res.getString(R.string.imagelock_progress_dlg_locking));
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            return ImageFileUtils.moveToHidden(activity.getApplicationContext(), paths);
        }

        @Override
        protected void onPostExecute(List<String> hidden) {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.progressDialog = null;
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }
}

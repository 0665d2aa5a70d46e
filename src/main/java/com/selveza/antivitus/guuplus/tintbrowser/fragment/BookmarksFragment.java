package com.selveza.antivitus.guuplus.tintbrowser.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.tintbrowser.activity.EditBookmarkActivity;
import com.selveza.antivitus.guuplus.tintbrowser.activity.TintBrowserActivity;

import app.gallery.HistoryBookmarks;

/**
 * The bookmarks, in the order PREFERENCE_BOOKMARKS_SORT_MODE gives (0 most used, 1 by title, 2 most
 * recent). A tap returns the bookmark's URL to the browser as the activity's result; a long press
 * offers edit and delete.
 */
public class BookmarksFragment extends ListFragment {

    private static final String PREFERENCE_BOOKMARKS_SORT_MODE = "PREFERENCE_BOOKMARKS_SORT_MODE";

    private SimpleCursorAdapter adapter;

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(final boolean selfChange) {
            reload();
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener sortListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
            if (PREFERENCE_BOOKMARKS_SORT_MODE.equals(key)) {
                reload();
            }
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.browser_no_bookmarks));
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[] { HistoryBookmarks.TITLE, HistoryBookmarks.URL }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                showBookmarkDialog(id);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getContentResolver().registerContentObserver(HistoryBookmarks.CONTENT_URI, true, observer);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(sortListener);
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(observer);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(sortListener);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final Cursor cursor = (Cursor) adapter.getItem(position);
        final Intent result = new Intent();
        result.putExtra(TintBrowserActivity.EXTRA_URL, cursor.getString(cursor.getColumnIndexOrThrow(HistoryBookmarks.URL)));
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    private void reload() {
        if (adapter == null || getActivity() == null) {
            return;
        }
        final int sortMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PREFERENCE_BOOKMARKS_SORT_MODE, 0);
        adapter.changeCursor(HistoryBookmarks.getBookmarks(getActivity().getContentResolver(), sortMode));
    }

    private void showBookmarkDialog(final long id) {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[] { getString(R.string.browser_bookmark_edit), getString(R.string.browser_bookmark_delete) },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (which == 0) {
                                    final Intent intent = new Intent(getActivity(), EditBookmarkActivity.class);
                                    intent.putExtra("EXTRA_ID", (int) id);
                                    startActivity(intent);
                                } else {
                                    HistoryBookmarks.deleteBookmark(getActivity().getContentResolver(), id);
                                }
                            }
                        })
                .show();
    }
}

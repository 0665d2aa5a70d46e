/*
 * Lists cursor rows in a two-line SimpleCursorAdapter, showing the title over the URL. reload
 * swaps in a fresh cursor from query() on every resume and on every change under CONTENT_URI while
 * resumed. The cursor is released when the view is destroyed. Subclasses override query() to show
 * other rows. A tap returns the row's URL as the activity's result and finishes the activity.
 */
package com.selveza.antivitus.guuplus.tintbrowser.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.tintbrowser.activity.TintBrowserActivity;

import app.gallery.HistoryBookmarks;

/**
 * The history, newest visit first. A tap returns the entry's URL to the browser as the activity's
 * result.
 */
public class HistoryFragment extends ListFragment {

    private SimpleCursorAdapter adapter;

    /**
     * Posts to the main looper, so reload touches the adapter on the UI thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(final boolean selfChange) {
            reload();
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.browser_no_history));
        // Starts without a cursor; the first one comes from reload in onResume, which runs after
        // this.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[] { HistoryBookmarks.TITLE, HistoryBookmarks.URL }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // true also reports changes to URIs below CONTENT_URI, such as single rows.
        getActivity().getContentResolver().registerContentObserver(HistoryBookmarks.CONTENT_URI, true, observer);
        // Catches changes made while the fragment was paused and not observing.
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void onDestroyView() {
        // Swapping in null closes the last cursor along with the view.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // The adapter returns its cursor already moved to this row.
        final Cursor cursor = (Cursor) adapter.getItem(position);
        final Intent result = new Intent();
        result.putExtra(TintBrowserActivity.EXTRA_URL, cursor.getString(cursor.getColumnIndexOrThrow(HistoryBookmarks.URL)));
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    void reload() {
        // Callbacks can arrive before the adapter exists or after the fragment has left its
        // activity.
        if (adapter == null || getActivity() == null) {
            return;
        }
        // changeCursor closes the previous cursor, so repeated reloads do not leak cursors.
        adapter.changeCursor(query());
    }

    /**
     * The rows this list shows.
     */
    Cursor query() {
        return HistoryBookmarks.getHistory(getActivity().getContentResolver());
    }
}

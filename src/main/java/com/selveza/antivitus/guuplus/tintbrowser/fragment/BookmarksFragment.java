/*
 * Reuses HistoryFragment's list, content observer and tap-to-return behaviour, but replaces the
 * query with bookmarks in the order a preference chooses. It adds a long-press dialog for editing
 * or deleting a bookmark. The list reloads on resume, on content changes, and on changes to the
 * sort preference while the fragment is resumed.
 */
package com.selveza.antivitus.guuplus.tintbrowser.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.tintbrowser.activity.EditBookmarkActivity;

import app.gallery.HistoryBookmarks;

/**
 * The bookmarks, in the order PREFERENCE_BOOKMARKS_SORT_MODE gives (0 most used, 1 by title, 2 most
 * recent). A tap returns the bookmark's URL to the browser as the activity's result (as in the
 * history); a long press offers edit and delete.
 */
public class BookmarksFragment extends HistoryFragment {

    private static final String PREFERENCE_BOOKMARKS_SORT_MODE = "PREFERENCE_BOOKMARKS_SORT_MODE";

    /**
     * Kept in a field so that register and unregister get the same instance; SharedPreferences
     * holds its listeners weakly, so a local listener could be collected.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener sortListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
            // Changes to any other key are ignored.
            if (PREFERENCE_BOOKMARKS_SORT_MODE.equals(key)) {
                reload();
            }
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must follow super.onActivityCreated, which sets the history's empty text that this line
        // replaces.
        setEmptyText(getString(R.string.browser_no_bookmarks));
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                showBookmarkDialog(id);
                // Returning true consumes the long press, so the row is not also treated as a tap
                // that would return its URL.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed; super.onResume has already reloaded, so a sort change made
        // elsewhere is picked up here.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(sortListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(sortListener);
    }

    @Override
    Cursor query() {
        // Defaults to 0, most used, when the preference was never set.
        final int sortMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PREFERENCE_BOOKMARKS_SORT_MODE, 0);
        return HistoryBookmarks.getBookmarks(getActivity().getContentResolver(), sortMode);
    }

    private void showBookmarkDialog(final long id) {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[] { getString(R.string.browser_bookmark_edit), getString(R.string.browser_bookmark_delete) },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Index 0 is edit and 1 is delete, following the order of the
                                // items above.
                                if (which == 0) {
                                    final Intent intent = new Intent(getActivity(), EditBookmarkActivity.class);
                                    // Passed as an int because EditBookmarkActivity reads EXTRA_ID
                                    // with getIntExtra.
                                    intent.putExtra("EXTRA_ID", (int) id);
                                    startActivity(intent);
                                } else {
                                    // Deletes at once without confirmation. No reload is called
                                    // here; the list refreshes through the inherited content
                                    // observer or on the next resume.
                                    HistoryBookmarks.deleteBookmark(getActivity().getContentResolver(), id);
                                }
                            }
                        })
                .show();
    }
}

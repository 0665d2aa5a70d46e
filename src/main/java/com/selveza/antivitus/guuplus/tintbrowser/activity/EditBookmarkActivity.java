/*
 * Shows a form for one bookmark's title and URL. With a bookmark id in the intent it fills the
 * form from that row on a fresh start and saves by updating the row. Without an id it saves by
 * adding a new row. Saving needs a non-empty URL; both save and cancel end by finishing the
 * activity.
 */
package com.selveza.antivitus.guuplus.tintbrowser.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockActivity;

import app.gallery.HistoryBookmarks;

/**
 * Edits the title and URL of the bookmark with id EXTRA_ID, or adds a new one when it is -1.
 */
public class EditBookmarkActivity extends UnLockActivity {

    private EditText titleView;
    private EditText urlView;
    /**
     * The bookmark being edited, or -1 in add mode; onCreate and save both branch on this value.
     */
    private long id;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bookmark);

        titleView = (EditText) findViewById(R.id.edit_bookmark_title);
        urlView = (EditText) findViewById(R.id.edit_bookmark_url);
        // An intent without the extra yields -1, so the screen opens in add mode;
        // BookmarksFragment passes the id as an int.
        id = getIntent().getIntExtra("EXTRA_ID", -1);

        if (id == -1) {
            setTitle(R.string.browser_add_bookmark_title);
        } else {
            setTitle(R.string.browser_edit_bookmark_title);
            // Only on a fresh start: after re-creation the EditTexts restore the text the user had
            // typed, and reloading the row would overwrite it.
            if (savedInstanceState == null) {
                final Cursor cursor = HistoryBookmarks.getById(getContentResolver(), id);
                try {
                    // If no row has this id, the fields stay empty, but save still goes down the
                    // update branch with that id.
                    if (cursor.moveToFirst()) {
                        titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow(HistoryBookmarks.TITLE)));
                        urlView.setText(cursor.getString(cursor.getColumnIndexOrThrow(HistoryBookmarks.URL)));
                    }
                } finally {
                    // Closed in finally, so the cursor is released even when a column lookup
                    // throws.
                    cursor.close();
                }
            }
        }

        findViewById(R.id.edit_bookmark_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                save();
            }
        });
        findViewById(R.id.edit_bookmark_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    private void save() {
        // Only the URL is required, so an empty title is saved as is; trimming turns an all-space
        // URL into an empty one, which is rejected below.
        final String title = titleView.getText().toString().trim();
        final String url = urlView.getText().toString().trim();
        if (url.length() == 0) {
            // The error appears on the URL field and the screen stays open for correction.
            urlView.setError(getString(R.string.browser_bookmark_url_required));
            return;
        }
        if (id == -1) {
            HistoryBookmarks.addBookmark(getContentResolver(), title, url);
        } else {
            HistoryBookmarks.updateBookmark(getContentResolver(), id, title, url);
        }
        // No result is returned; the bookmarks list reloads on its own when it resumes.
        finish();
    }
}

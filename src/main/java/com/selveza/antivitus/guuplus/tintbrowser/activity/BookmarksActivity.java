/*
 * Hosts a two-tab pager, with bookmarks on page 0 and history on page 1, and an options menu for
 * adding, sorting, importing, exporting and clearing entries, plus entries supplied by addons.
 * Import and export run as ImportTask and ExportTask with this activity as listener. Their
 * progress callbacks rewrite the message of the single progressDialog, and their done callbacks
 * close it and show any error. Two static AtomicReference slots let only one import and one export
 * run at a time across all instances: a slot is claimed before a task starts and released when
 * that task reports done. The selected tab index is saved in onSaveInstanceState and restored in
 * onCreate.
 */
package com.selveza.antivitus.guuplus.tintbrowser.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockActivity;
import com.selveza.antivitus.guuplus.tintbrowser.fragment.BookmarksFragment;
import com.selveza.antivitus.guuplus.tintbrowser.fragment.HistoryFragment;

import app.gallery.AddonMenuItem;
import app.gallery.BrowserController;
import app.gallery.BrowserProfile;
import app.gallery.ExportListener;
import app.gallery.ImportListener;
import app.gallery.HistoryBookmarks;
import app.gallery.ExportTask;
import app.gallery.ImportTask;
import app.gallery.DialogUtils;
import app.gallery.BookmarkFiles;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class BookmarksActivity extends UnLockActivity implements ExportListener, ImportListener {
	
	/**
	 * Static, so shared by every instance of this activity. A slot is claimed with
	 * compareAndSet(null, task) and released with compareAndSet(task, null), which compares
	 * against this instance's importTask or exportTask field.
	 */
	private static final AtomicReference<AsyncTask<String, Integer, String>> importTaskRef = new AtomicReference<AsyncTask<String, Integer, String>>();
	private static final AtomicReference<AsyncTask<Cursor, Integer, String>> exportTaskRef = new AtomicReference<AsyncTask<Cursor, Integer, String>>();

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private BookmarksFragment bookmarksFragment = null;
    private HistoryFragment historyFragment = null;
    
    private BrowserProfile profile;
    /**
     * The progress and done callbacks use this without a null check. It is assigned before
     * execute, so a task started here finds it set.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the most recently created import task. onImportDone compares against it to release the
     * shared slot.
     */
    private ImportTask importTask;
    private ExportTask exportTask;
		
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_marks_layout);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // New fragment objects are made on every onCreate. FragmentPagerAdapter asks getItem only
        // for pages the fragment manager does not already hold.
        bookmarksFragment = new BookmarksFragment();
        historyFragment = new HistoryFragment();

        setTitle(R.string.BookmarksTitle);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

		// The current page of this profile is passed to the addon manager, both for building menu
		// entries and for handling them.
		profile = BrowserController.getInstance().getProfile();

        // enable ActionBar app icon to behave as action to go back
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_SELECTED_TAB_INDEX")) {
            final int tabIndex = savedInstanceState.getInt("EXTRA_SELECTED_TAB_INDEX");
            // Any saved index other than 0 or 1 is ignored and the pager keeps its default page.
            if (tabIndex == 0 || tabIndex == 1) {
                viewPager.setCurrentItem(tabIndex);
            }
        }
	}
	
	@Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("EXTRA_SELECTED_TAB_INDEX", viewPager.getCurrentItem());
    }
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.bookmarks_activity_menu, menu);
		
		return true;
	}

	@Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // toggle sort visibility
        if (viewPager.getCurrentItem() == 0) {
            menu.findItem(R.id.BookmarksActivityMenuSortBookmarks).setVisible(true);
        } else {
            menu.findItem(R.id.BookmarksActivityMenuSortBookmarks).setVisible(false);
        }

        // add addon entries to the menu
        menu.removeGroup(R.id.BookmarksActivity_AddonsMenuGroup);
        final Iterable<AddonMenuItem> addons = BrowserController.getInstance().getAddonManager().getMenuItems(profile.getCurrentPage());
        for (final AddonMenuItem addon : addons) {
            // Each addon entry uses the addon's own menu id, which the default branch of
            // onOptionsItemSelected passes back to the addon manager.
            menu.add(R.id.BookmarksActivity_AddonsMenuGroup, addon.getAddon().getMenuId(), 0, addon.getMenuTitle());
        }

        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				setResult(RESULT_CANCELED);
				finish();
                break;
			} case R.id.BookmarksActivityMenuAddBookmark: {
				final Intent intent = new Intent(this, EditBookmarkActivity.class);
				intent.putExtra("EXTRA_ID", -1);
				startActivity(intent);
                break;
			} case R.id.BookmarksActivityMenuSortBookmarks: {
				showSortDialog();
                break;
			} case R.id.BookmarksActivityMenuImportHistoryBookmarks: {
				showImportDialog();
                break;
			} case R.id.BookmarksActivityMenuExportHistoryBookmarks: {
				showExportDialog();
                break;
			} case R.id.BookmarksActivityMenuClearHistoryBookmarks: {
				showClearDialog();
                break;
			} default: {
				// Ids not matched above, such as addon entries, go to the addon manager first. The
				// super call runs only if the manager does not handle them.
				if (BrowserController.getInstance().getAddonManager().handleMenuItem(this, item.getItemId(), profile.getCurrentPage())) {
                    return true;
                }
        		return super.onContextItemSelected(item);
            }
		}
		return true;
	}
	
	private void showImportDialog() {
		final List<String> importTitles = BookmarkFiles.listImportSources();
        // The chosen array element itself, not its index, is passed to the import task.
        final String[] importTitleStrings = importTitles.toArray(new String[importTitles.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(BookmarksActivity.this, R.style.AppCompatAlertDialogStyle);
        final TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.dialog_title_layout, null);
        title.setText(R.string.HistoryBookmarksImportSourceTitle);
        builder.setCustomTitle(title);
        // Item 0 is preselected, and tapping any item closes the list and starts the import at
        // once, with no confirmation step.
        builder.setSingleChoiceItems(importTitleStrings, 0, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                dialog.dismiss();
                
                importTask = new ImportTask(BookmarksActivity.this, BookmarksActivity.this);
                
               // The task and its dialog start only if no other import holds the shared slot.
               if (importTaskRef.compareAndSet(null, importTask)) {
                    // The dialog is indeterminate and not cancelable, so it stays until
                    // onImportDone closes it. If the slot is taken, no dialog or task starts.
                    progressDialog = ProgressDialog.show(BookmarksActivity.this, getString(R.string.HistoryBookmarksImportTitle), getString(R.string.HistoryBookmarksImportInitialMessage), true, false);
                    progressDialog.show();
                    importTask.execute(importTitleStrings[item]);
                }
            }
        });
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.create().show();
	}
	
	private void showExportDialog() {
		exportTask = new ExportTask(BookmarksActivity.this, BookmarksActivity.this);
        
        // The export task and its dialog start only if no other export holds the shared slot. The
        // task receives a cursor over all history and bookmarks.
        if (exportTaskRef.compareAndSet(null, exportTask)) {
            progressDialog = ProgressDialog.show(BookmarksActivity.this, getString(R.string.HistoryBookmarksExportTitle), getString(R.string.HistoryBookmarksExportInitialMessage), true, false);
            progressDialog.show();
        	// The task receives a cursor from HistoryBookmarks.queryAll over the content resolver.
        	exportTask.execute(HistoryBookmarks.queryAll(getContentResolver()));
        }
	}
	
	private void showClearDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(BookmarksActivity.this, R.style.AppCompatAlertDialogStyle);
        final TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.dialog_title_layout, null);
        title.setText(R.string.HistoryBookmarksClearTitle);
        builder.setCustomTitle(title);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.ClearHistoryBookmarksChoice), 0, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int item) {
                dialog.dismiss();
                // The choice index follows the order of the ClearHistoryBookmarksChoice array.
                // Choices 0 and 1 each pass a single true flag, in different positions, and choice
                // 2 passes both. Any other index does nothing.
                switch (item) {
                	case 0:
                		HistoryBookmarks.clear(getContentResolver(), true, false);
                		break;
                	case 1:
                		HistoryBookmarks.clear(getContentResolver(), false, true);
                		break;
                	case 2:
                		HistoryBookmarks.clear(getContentResolver(), true, true);
                		break;
                }
            }
        });
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.create().show();
	}
	
	private void showSortDialog() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value is the position in the three-entry list below, and 0 is the default.
        // For example, picking the third entry stores 2 and preselects it the next time.
        final int sort = preferences.getInt("PREFERENCE_BOOKMARKS_SORT_MODE", 0);
        final AlertDialog.Builder builder = new AlertDialog.Builder(BookmarksActivity.this, R.style.AppCompatAlertDialogStyle);
        builder.setInverseBackgroundForced(true);
        final TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.dialog_title_layout, null);
        title.setText(R.string.SortBookmarks);
        builder.setCustomTitle(title);
        builder.setSingleChoiceItems(new String[] { getResources().getString(R.string.MostUsedSortMode), getResources().getString(R.string.AlphaSortMode), getResources().getString(R.string.RecentSortMode) }, sort,
            new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int item) {
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BookmarksActivity.this);
                    final SharedPreferences.Editor edit = preferences.edit();
                    
                    edit.putInt("PREFERENCE_BOOKMARKS_SORT_MODE", item);
                    // commit writes synchronously, so the new mode is saved before the dialog
                    // closes.
                    edit.commit();
                    dialog.dismiss();
                }
            });
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
	}
	
	@Override
	public void onExportProgress(final int taskOrder, final int progress, final int max) {
        // Stage 0 shows a fixed message. Stage 1 formats the progress and max values, for example
        // 3 and 10. Any other stage leaves the message unchanged.
        switch(taskOrder) {
            case 0: {
                progressDialog.setMessage(getString(R.string.HistoryBookmarksExportCheckCardMessage));
                break;
            }
            case 1: {
                progressDialog.setMessage(String.format(getString(R.string.HistoryBookmarksExportProgressMessage), progress, max));
                break;
            }
        }
    }

    @Override
    public void onExportDone(final String error) {
    	// The slot is released only if it still holds the task in this instance's field. Otherwise
    	// the slot stays as it is.
    	exportTaskRef.compareAndSet(exportTask, null);
        progressDialog.dismiss();

        // A non-null error is shown in the export error dialog. A null error shows nothing.
        if (error != null) {
        	DialogUtils.showErrorDialog(BookmarksActivity.this, getString(R.string.HistoryBookmarksExportErrorTitle), String.format(getString(R.string.HistoryBookmarksExportErrorMessage), error));
        }
    }
    
    @Override
    public void onImportProgress(final int taskOrder, final int progress, final int max) {
    	 // There are import stages 0 to 7. Stages 2, 3, 5 and 6 format the progress and max counts
    	 // into their message, the others show fixed text, and unknown stages are ignored.
    	 switch(taskOrder) {
         	case 0: {
         		progressDialog.setMessage(getString(R.string.HistoryBookmarksImportReadingFile));
         		break;
         	} case 1: {
         		progressDialog.setMessage(getString(R.string.HistoryBookmarksImportParsingFile));
         		break;
         	} case 2: {
         		progressDialog.setMessage(String.format(getString(R.string.HistoryBookmarksImportProgressMessage), progress, max));
         		break;
         	} case 3: {
         		progressDialog.setMessage(String.format(getString(R.string.HistoryBookmarksImportFoldersProgressMessage), progress, max));
         		break;
         	} case 4: {
         		progressDialog.setMessage(getString(R.string.HistoryBookmarksImportFoldersLinkMessage));
         		break;
         	} case 5: {
         		progressDialog.setMessage(String.format(getString(R.string.HistoryBookmarksImportBookmarksProgressMessage), progress, max));
         		break;
         	} case 6: {
         		progressDialog.setMessage(String.format(getString(R.string.HistoryBookmarksImportHistoryProgressMessage), progress, max));
         		break;
         	} case 7: {
         		progressDialog.setMessage(getString(R.string.HistoryBookmarksImportInsertMessage));
         		break;
         	}
         }
    }

    @Override
    public void onImportDone(final String error) {
    	// The slot is released the same way as for export, before the dialog is closed and any
    	// error is shown.
    	importTaskRef.compareAndSet(importTask, null);
        progressDialog.dismiss();

        if (error != null) {
        	DialogUtils.showErrorDialog(BookmarksActivity.this, getString(R.string.HistoryBookmarksImportErrorTitle), String.format(getString(R.string.HistoryBookmarksImportErrorMessage), error));
        }
    }

    /**
     * This is a field initializer, so the adapter is built during construction, before onCreate
     * sets it on the pager.
     */
    FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            // Bookmarks is the fallback for any position other than 1, but getCount limits
            // requests to 0 and 1.
            Fragment fragment = bookmarksFragment;

            switch (position) {
                case 0:
                    fragment = bookmarksFragment;
                    break;
                case 1:
                    fragment = historyFragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab titles are fixed literal strings rather than string resources.
            CharSequence title = "bookmarks";

            switch (position) {
                case 0:
                    title = "bookmarks";
                    break;
                case 1:
                    title = "history";
            }

            return title;
        }

    };
	
}

/*
 * Drives a single WebView from an address field. Typed or chosen addresses pass through loadUrl,
 * which adds a missing scheme. The WebViewClient copies each page's URL into the field and records
 * finished pages in the history. The WebView is registered as the shared profile's current page
 * while the activity lives. Back steps through the page history before leaving.
 */
package com.selveza.antivitus.guuplus.tintbrowser.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.base.UnLockActivity;

import app.gallery.BrowserController;
import app.gallery.BrowserProfile;
import app.gallery.HistoryBookmarks;

/**
 * The private browser: an address field over a WebView. Every page loaded goes into the history.
 * The menu bookmarks the page shown and opens BookmarksActivity, whose chosen URL comes back in
 * {@link #EXTRA_URL} and is loaded.
 */
public class TintBrowserActivity extends UnLockActivity {

    /** Result extra of BookmarksActivity: the URL of the bookmark or history entry chosen. */
    public static final String EXTRA_URL = "EXTRA_URL";

    /**
     * Lets onActivityResult act only on the reply from the bookmarks screen.
     */
    private static final int REQUEST_BOOKMARKS = 1;

    private EditText addressView;
    private WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tint_browser);

        addressView = (EditText) findViewById(R.id.browser_address);
        webView = (WebView) findViewById(R.id.browser_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Returning false lets this WebView load the link itself, so navigation stays here and
            // the page callbacks below fire for it.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Links open in this WebView.
                return false;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // Keeps the field in step with links and redirects, not just with typed addresses.
                addressView.setText(url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                addressView.setText(url);
                // Internal about: pages stay out of the history. Every other finished page is
                // recorded with the title the WebView holds at that moment.
                if (url != null && !url.startsWith("about:")) {
                    HistoryBookmarks.updateHistory(getContentResolver(), view.getTitle(), url);
                }
            }
        });

        addressView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only the Go action loads; other actions return false so the keyboard handles
                // them as usual.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    loadAddress();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.browser_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loadAddress();
            }
        });

        // Registers this WebView with the shared profile; onDestroy undoes this.
        BrowserController.getInstance().getProfile().setCurrentPage(webView);

        // Restores the back and forward list saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        final BrowserProfile profile = BrowserController.getInstance().getProfile();
        // The registration is cleared only if it still points at this WebView, so a newer browser
        // instance that registered its own is left alone.
        if (profile.getCurrentPage() == webView) {
            profile.setCurrentPage(null);
        }
        // Destroyed after unregistering, so the profile is not left pointing at it.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.tint_browser_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.browser_menu_add_bookmark: {
                final String url = webView.getUrl();
                // The same rule as the history: no bookmark when no page is loaded or the page is
                // an about: page.
                if (url == null || url.startsWith("about:")) {
                    Toast.makeText(this, R.string.browser_no_page, Toast.LENGTH_SHORT).show();
                } else {
                    HistoryBookmarks.addBookmark(getContentResolver(), webView.getTitle(), url);
                    Toast.makeText(this, R.string.browser_bookmark_added, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            case R.id.browser_menu_bookmarks: {
                // The list screen answers RESULT_OK with EXTRA_URL when a row is tapped; leaving
                // it any other way loads nothing.
                startActivityForResult(new Intent(this, BookmarksActivity.class), REQUEST_BOOKMARKS);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BOOKMARKS && resultCode == RESULT_OK) {
            // Goes through loadUrl, so a chosen address also gets a scheme if it lacks one.
            loadUrl(data.getStringExtra(EXTRA_URL));
        }
    }

    /** Loads what the address field holds. */
    private void loadAddress() {
        String url = addressView.getText().toString().trim();
        // An empty field is ignored, and the keyboard stays up.
        if (url.length() == 0) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden first so the page it loads is not covered.
        imm.hideSoftInputFromWindow(addressView.getWindowToken(), 0);
        loadUrl(url);
    }

    /** Loads a typed or chosen address; one without a scheme gets http://. */
    private void loadUrl(String url) {
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        addressView.setText(url);
        // Focus moves from the address field to the page.
        webView.requestFocus();
        webView.loadUrl(url);
    }
}

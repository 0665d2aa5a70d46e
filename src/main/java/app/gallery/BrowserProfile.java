package app.gallery;

import android.webkit.WebView;

/**
 * The browser's current page: the WebView of the open browser screen, null while none is open.
 */
public class BrowserProfile {

    private WebView currentPage;

    public WebView getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(final WebView currentPage) {
        this.currentPage = currentPage;
    }
}

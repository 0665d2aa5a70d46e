package app.gallery;

import android.content.Context;
import android.webkit.WebView;

/**
 * A browser addon that puts one entry in the bookmarks menu.
 */
public interface Addon {

    /** The menu item id of the addon's entry. */
    int getMenuId();

    /** The title of the addon's entry for this page, or null for no entry. */
    String getMenuTitle(WebView page);

    /** Runs the entry; true when it was handled. */
    boolean onMenuItemClick(Context context, WebView page);
}

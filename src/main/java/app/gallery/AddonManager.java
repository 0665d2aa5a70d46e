package app.gallery;

import android.content.Context;
import android.webkit.WebView;

import java.util.Collections;
import java.util.List;

/**
 * The browser's addons and their menu entries. The app ships no addon, so the menus get no addon
 * entries and no menu item is an addon's.
 */
public class AddonManager {

    /** The entries the addons offer for this page. */
    public List<AddonMenuItem> getMenuItems(final WebView page) {
        return Collections.emptyList();
    }

    /** Lets the addon owning this menu item id run it; false when no addon handled it. */
    public boolean handleMenuItem(final Context context, final int menuItemId, final WebView page) {
        return false;
    }
}

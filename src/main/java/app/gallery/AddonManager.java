package app.gallery;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's addons and their menu entries. The app ships no addon, so the list stays empty and
 * the menus get no addon entries.
 */
public class AddonManager {

    private final List<Addon> addons = new ArrayList<Addon>();

    /** The entries the addons offer for this page. */
    public List<AddonMenuItem> getMenuItems(final WebView page) {
        final List<AddonMenuItem> items = new ArrayList<AddonMenuItem>();
        for (final Addon addon : addons) {
            final String title = addon.getMenuTitle(page);
            if (title != null) {
                items.add(new AddonMenuItem(addon, title));
            }
        }
        return items;
    }

    /** Lets the addon owning this menu item id run it; false when no addon handled it. */
    public boolean handleMenuItem(final Context context, final int menuItemId, final WebView page) {
        for (final Addon addon : addons) {
            if (addon.getMenuId() == menuItemId) {
                return addon.onMenuItemClick(context, page);
            }
        }
        return false;
    }
}

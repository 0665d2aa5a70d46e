package app.gallery;

/**
 * A browser addon that puts one entry in the bookmarks menu.
 */
public interface Addon {

    /** The menu item id of the addon's entry. */
    int getMenuId();
}

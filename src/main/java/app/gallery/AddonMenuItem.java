/*
 * Pairs an addon with the title shown for its entry; both are fixed at construction and only read
 * afterwards.
 */
package app.gallery;

/**
 * One addon entry of a menu.
 */
public class AddonMenuItem {

    private final Addon addon;
    private final String menuTitle;

    public AddonMenuItem(final Addon addon, final String menuTitle) {
        this.addon = addon;
        this.menuTitle = menuTitle;
    }

    public Addon getAddon() {
        return addon;
    }

    public String getMenuTitle() {
        return menuTitle;
    }
}

/*
 * Gives one process-wide instance whose profile and addon manager are created with it, so every
 * caller shares the same current page and addons.
 */
package app.gallery;

/**
 * The browser's shared state: its profile (the page shown) and its addons.
 */
public class BrowserController {

    private static BrowserController instance;

    private final BrowserProfile profile = new BrowserProfile();
    private final AddonManager addonManager = new AddonManager();

    private BrowserController() {
    }

    /**
     * Synchronized so concurrent first calls create just one instance.
     */
    public static synchronized BrowserController getInstance() {
        if (instance == null) {
            instance = new BrowserController();
        }
        return instance;
    }

    public BrowserProfile getProfile() {
        return profile;
    }

    public AddonManager getAddonManager() {
        return addonManager;
    }
}

package app.gallery;

/**
 * Handle on an ad shown by a screen. The ad SDK is a stand-in that shows nothing, so there is
 * nothing to release.
 */
public class AdController {

    public void destroy() {
    }
}

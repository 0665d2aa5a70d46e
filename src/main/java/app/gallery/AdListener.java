package app.gallery;

import com.smartads.ads.AdType;

/**
 * Callbacks from the ad SDK. Every callback does nothing by default, so a screen overrides only
 * the ones it needs.
 */
public abstract class AdListener {

    public void onAdLoaded(String placement, AdType type) {
    }

    public void onAdFailed(String placement, AdType type) {
    }

    public void onAdClosed(String placement, AdType type) {
    }
}

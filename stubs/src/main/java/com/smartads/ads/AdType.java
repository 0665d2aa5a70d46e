/*
 * Stand-in for the ad SDK's com.smartads.ads.AdType, which can't be had: only the two ad kinds
 * the app compares against.
 */
package com.smartads.ads;

public enum AdType {
    /** Interstitial ad. */
    Ngs,
    /** Native ad placed in a container view. */
    Native
}

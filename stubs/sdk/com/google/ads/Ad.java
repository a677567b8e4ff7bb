/*
 * Stand-in for the ad SDK, which can't be had here: an ad that a listener is told about.
 */
package com.google.ads;

/**
 * Empty here; the SDK's Ad declares loadAd, isReady and stopLoading.
 */
public interface Ad {
}

/*
 * Stand-in for the ad SDK, which can't be had here: a request for one ad, with the location that
 * targets it.
 */
package com.google.ads;

import android.location.Location;

/**
 * ErrorCode has no constants here; the SDK's has NO_FILL and others.
 */
public class AdRequest {
	/** Why no ad came; the stand-in service always answers with a banner. */
	public enum ErrorCode {
	}

	private Location mLocation;

	public void setLocation(Location location) {
		mLocation = location;
	}

	/** What the request was given, for a run or a test to read. */
	public Location getLocation() {
		return mLocation;
	}
}

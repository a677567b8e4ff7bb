/*
 * Stand-in for the licensing library and its licence server, which can't be had here. The server
 * is never reached, so every check is refused.
 */
package com.android.vending.licensing;

public class LicenseChecker {
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}
}

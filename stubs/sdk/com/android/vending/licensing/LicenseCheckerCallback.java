/*
 * Stand-in for the licensing library, which can't be had here: what a licence check answers.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
	/** Why the check itself could not be made. */
	public enum ApplicationErrorCode {
		/**
		 * Only CHECK_FAILED here; the real enum has more codes.
		 */
		CHECK_FAILED
	}

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);
}

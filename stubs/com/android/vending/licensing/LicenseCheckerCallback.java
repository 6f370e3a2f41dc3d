// Stand-in for Google Play licensing's LicenseCheckerCallback: the answers of a licence check.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    enum ApplicationErrorCode {
        /**
         * The library's enum has more codes.
         */
        CHECK_IN_PROGRESS
    }

    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);
}

// Stand-in for Google Play licensing's LicenseChecker: the licence server always refuses, so every
// check answers dontAllow().
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey, String packageName) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // Answers at once; the library's checker answers later, off the calling thread.
        callback.dontAllow();
    }
}

// Stand-in for Google Play services' AppStateStatusCodes: only the success code.
package com.google.android.gms.appstate;

public final class AppStateStatusCodes {
    public static final int STATUS_OK = 0;
}

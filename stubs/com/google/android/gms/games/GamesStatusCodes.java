// Stand-in for Google Play games' GamesStatusCodes: the success and deferred-operation codes.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_NETWORK_ERROR_OPERATION_DEFERRED = 5;
}

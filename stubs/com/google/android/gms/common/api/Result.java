// Stand-in for Google Play services' Result: any answer of the stand-in services, with its status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}

// Stand-in for Google Play services' ConnectionResult: a type only; the stand-in client fails to connect only when a test asks.
package com.google.android.gms.common;

public class ConnectionResult {
}

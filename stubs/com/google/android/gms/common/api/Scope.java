// Stand-in for Google Play services' Scope: a type only, naming a scope a client is built with.
package com.google.android.gms.common.api;

public final class Scope {
}

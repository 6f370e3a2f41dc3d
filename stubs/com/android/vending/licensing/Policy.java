// Stand-in for Google Play licensing's Policy: a type only.
package com.android.vending.licensing;

public interface Policy {
}

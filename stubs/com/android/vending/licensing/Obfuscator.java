// Stand-in for Google Play licensing's Obfuscator: a type only.
package com.android.vending.licensing;

public interface Obfuscator {
}

// Stand-in for Google Play licensing's AESObfuscator: a type only; it stores nothing.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}

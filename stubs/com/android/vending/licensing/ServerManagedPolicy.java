// Stand-in for Google Play licensing's ServerManagedPolicy: a type only; it grants nothing.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}

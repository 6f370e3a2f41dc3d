// Stand-in for Google+ Plus: the people service of the stand-in.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api<Void> API = new Api<Void>();
    public static final People PeopleApi = new People();
}

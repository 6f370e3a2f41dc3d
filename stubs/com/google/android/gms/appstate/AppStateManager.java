// Stand-in for Google Play services' app state (cloud save): keeps the bytes per state key in
// process memory; answers are posted to the main looper.
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class AppStateManager {
    public static final Api<Void> API = new Api<Void>();
    public static final Scope SCOPE_APP_STATE = new Scope();

    public interface StateResult extends Result {
        StateLoadedResult getLoadedResult();
    }

    public interface StateLoadedResult {
        byte[] getLocalData();
    }

    // Any non-zero code is a failure; this one answers a key with nothing saved.
    private static final int STATUS_NO_DATA = 1;
    private static final Map<Integer, byte[]> states = new HashMap<Integer, byte[]>();

    public static synchronized void update(GoogleApiClient client, int stateKey, byte[] data) {
        states.put(stateKey, data.clone());
    }

    public static synchronized PendingResult<StateResult> load(GoogleApiClient client, int stateKey) {
        final byte[] data = states.get(stateKey);
        return new PendingResult<StateResult>(new StateResult() {
            @Override
            public Status getStatus() {
                return new Status(data != null ? AppStateStatusCodes.STATUS_OK : STATUS_NO_DATA);
            }

            @Override
            public StateLoadedResult getLoadedResult() {
                return data == null ? null : new StateLoadedResult() {
                    @Override
                    public byte[] getLocalData() {
                        return data.clone();
                    }
                };
            }
        });
    }
}

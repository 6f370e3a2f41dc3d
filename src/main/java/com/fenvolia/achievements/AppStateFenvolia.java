/*
 * Saves and loads a CloudSaveState as JSON in one numbered slot of the Play Games app-state
 * service, keeping a copy in local preferences. save turns the state into JSON with Gson, sends
 * the bytes to the slot when a client is available, and writes the JSON locally in both cases.
 * load reads the slot from the cloud when a client is available; otherwise it reads the local
 * copy, and an empty object when there is none. Neither call waits on the other, and save does not
 * wait for the cloud write to finish.
 */
package com.fenvolia.achievements;

import android.content.Context;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.appstate.AppStateStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.action.Action;

import java.io.UnsupportedEncodingException;

public class AppStateFenvolia {

    private Context context;
    private static final String CLOUD_SAVE_LOCAL = "CLOUD_SAVE_LOCAL";
    /**
     * The app-state slot number, also used to name the local key; CloudSaveState passes it in
     * through the second constructor.
     */
    int savePosition = 0;

    public AppStateFenvolia(Context context) {
        this.context = context;
    }

    public AppStateFenvolia(Context context, int savePosition) {
        this.context = context;
        this.savePosition = savePosition;
    }

    /**
     * Slot 0 keeps the key it always had, so its earlier local save is still found.
     */
    private String getLocalKey() {
        // For example, slot 1 is stored locally under CLOUD_SAVE_LOCAL1.
        return savePosition == 0 ? CLOUD_SAVE_LOCAL : CLOUD_SAVE_LOCAL + savePosition;
    }

    private void getApiClient(Action<GoogleApiClient> callback) {
        new GoogleApiClientGamesGetter(context).get(callback);
    }

    public void save(final CloudSaveState state) {
        getApiClient(new Action<GoogleApiClient>() {
            @Override
            public void run(GoogleApiClient apiClient) {
                // Gson skips transient fields, so the context in CloudSaveState is not written to
                // the JSON.
                String json = UtilGson.getGson().toJson(state);
                if (apiClient != null) {
                    try {
                        // Every Java platform must support UTF-8, so the catch below does not run
                        // in practice.
                        byte[] data = json.getBytes("UTF-8");
                        // The returned result is not read: the cloud write is not awaited, and its
                        // failure is not reported.
                        AppStateManager.update(apiClient, savePosition, data);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Saved locally whether or not the cloud update ran, under a local key of its own
                // savePosition.
                Preferences.setScreenPreference(context, getLocalKey(), json);
            }
        });
    }

    public <T extends CloudSaveState> void load(final Class<T> clazz, final Action<T> callback) {
        getApiClient(new Action<GoogleApiClient>() {
            @Override
            public void run(GoogleApiClient apiClient) {
                // With a client, only the cloud copy is read; the local copy is not used, even
                // when the cloud load fails.
                if (apiClient != null) {
                    AppStateManager.load(apiClient, savePosition).setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
                        @Override
                        public void onResult(AppStateManager.StateResult result) {
                            try {
                                // Any non-OK status answers null.
                                if (result.getStatus().getStatusCode() == AppStateStatusCodes.STATUS_OK) {
                                    String json = new String(result.getLoadedResult().getLocalData(), "UTF-8");
                                    // The transient context field is not read from the JSON.
                                    T state = UtilGson.getGson().fromJson(json, clazz);
                                    callback.run(state);
                                } else
                                    callback.run(null);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                callback.run(null);
                            }
                        }
                    });
                } else {
                    // No client is available, so the local copy written by save stands in.
                    String json = Preferences.getScreenPreference(context, getLocalKey());
                    if (json == null)
                        json = "{}";
                    T state = UtilGson.getGson().fromJson(json, clazz);
                    callback.run(state);
                }
            }
        });
    }

}

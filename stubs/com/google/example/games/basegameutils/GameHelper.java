// Stand-in for the Play games sample GameHelper: onStart signs in through the stand-in client, which
// always connects, and then calls onSignInSucceeded on the main looper.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    public static final int CLIENT_ALL = 7;

    private final Activity activity;
    private GameHelperListener listener;
    private GoogleApiClient apiClient;

    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
        apiClient = new GoogleApiClient.Builder(activity, this, this).build();
    }

    public void onStart(Activity activity) {
        apiClient.connect();
    }

    public void onStop() {
        apiClient.disconnect();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public void signOut() {
        apiClient.disconnect();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        listener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Reports failure at once, whereas the sample GameHelper first tries the sign-in
        // resolution and completes it in onActivityResult, which is empty here.
        listener.onSignInFailed();
    }
}

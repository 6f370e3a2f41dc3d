/*
 * Hands out one shared GoogleApiClient with the Games, Plus and AppState APIs, building and
 * connecting it when needed. run takes the class semaphore, then either answers at once with the
 * connected client or builds a new one. The new client's callbacks, which are this instance, later
 * finish the get with the client or null. Because the lock is held until a callback arrives,
 * callers that come at the same time wait and then reuse the connected client instead of building
 * several.
 */
package com.fenvolia.achievements;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import java.util.concurrent.Semaphore;

public class GoogleApiClientGamesGetter extends AsyncGetter<GoogleApiClient> implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so every getter shares it; it is replaced on each rebuild and set to null when a
     * connection fails.
     */
    private static GoogleApiClient googleApiClient;
    private static Semaphore semaphore = new Semaphore(1);
    private static int count = 0;

    private Api api = Games.API;
    private Scope scope = Games.SCOPE_GAMES;

    public GoogleApiClientGamesGetter(Context context) {
        super(context);
    }

    @Override
    public void run() {
        super.run();
        if (googleApiClient != null && googleApiClient.isConnected())
            finishGetting(googleApiClient);
        else {
            // A client left disconnected, e.g. after a suspension, is let go before it is replaced.
            if (googleApiClient != null)
                googleApiClient.disconnect();
            // This instance is passed as both listeners, so its finishGetting ends the wait that
            // run began.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context, this, this);
            builder.addApi(api)
                    .addApi(Plus.API)
                    .addApi(AppStateManager.API)
                    .addScope(scope)
                    .addScope(AppStateManager.SCOPE_APP_STATE);
            googleApiClient = builder.build();
            googleApiClient.connect();
        }
    }

    /**
     * Nothing to do here; the next run finds the client disconnected and builds a new one.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Callers receive null and take it as no connection; the resolution that ConnectionResult
        // offers is not used.
        googleApiClient = null;
        finishGetting(googleApiClient);
    }

    @Override
    public void onConnected(Bundle bundle) {
        finishGetting(googleApiClient);
    }

    @Override
    protected int increaseCount() {
        return ++count;
    }

    @Override
    protected int decreaseCount() {
        return --count;
    }

    @Override
    protected Semaphore getSemaphore() {
        return semaphore;
    }

    @Override
    protected String getGetterName() {
        return "Google Api Client";
    }
}

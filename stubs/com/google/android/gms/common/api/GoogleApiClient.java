// Stand-in for Google Play services' GoogleApiClient: connect() succeeds, unless a test asked for
// failures, and posts the answer to the main looper; nothing leaves the machine.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * Builds with no API added; the library's build() rejects that.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks, failedListener);
        }
    }

    /**
     * For tests only: this many of the next connections fail; each failure counts down when it is
     * answered.
     */
    public static volatile int failConnectsForTest;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private volatile boolean connecting;
    private volatile boolean connected;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        // Runs even when already connected, calling onConnected again; the library's connect()
        // then does nothing.
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before this runs cancels the connection.
                if (connecting) {
                    connecting = false;
                    if (failConnectsForTest > 0) {
                        failConnectsForTest--;
                        failedListener.onConnectionFailed(new ConnectionResult());
                        return;
                    }
                    connected = true;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }
}

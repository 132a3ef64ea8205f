/*
 * Stand-in for Google Play services' GoogleApiClient (the phone-to-watch data layer), which connects
 * only through the Play services app on a phone paired with a watch; neither can run here. Written
 * from this project's callers: connect() reports, on the main looper, onConnected while a watch is
 * connected and onConnectionFailed while none is; a client disconnected before then reports
 * nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    /** Whether a watch is connected; the launcher and the tests may say otherwise. */
    public static boolean watchConnected = true;

    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected, disconnected;

    private GoogleApiClient(Builder builder) {
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (disconnected) return;
                if (watchConnected) {
                    connected = true;
                    for (ConnectionCallbacks callbacks : connectionCallbacks) callbacks.onConnected(null);
                } else {
                    ConnectionResult result = new ConnectionResult("No watch is connected");
                    for (OnConnectionFailedListener listener : failedListeners) listener.onConnectionFailed(result);
                }
            }
        });
    }

    public void disconnect() {
        disconnected = true;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}

/*
 * Stand-in for Google Play services' MessageApi (the phone-to-watch data layer), which needs the
 * Play services app and a paired watch that cannot run here. Written from this project's callers:
 * the phone registers listeners, and the watch's side sends its messages to those of connected
 * clients.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class MessageApi {
    private final Map<MessageListener, GoogleApiClient> listeners = new LinkedHashMap<>();

    public void addListener(GoogleApiClient client, MessageListener listener) {
        listeners.put(listener, client);
    }

    /** The watch's side: sends a message to every listener of a connected client on the phone. */
    public void sendFromWatch(String path, byte[] data) {
        MessageEvent event = new MessageEvent(path, data);
        for (Map.Entry<MessageListener, GoogleApiClient> listener : new LinkedHashMap<>(listeners).entrySet()) {
            if (listener.getValue().isConnected()) listener.getKey().onMessageReceived(event);
        }
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}

/*
 * Stand-in for Google Play services' MessageApi (the phone-to-watch data layer), which needs the
 * Play services app and a paired watch that cannot run here. Written from this project's callers:
 * the phone registers listeners, and the watch's side sends them its messages.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {
    private final List<MessageListener> listeners = new ArrayList<>();

    public void addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
    }

    /** The watch's side: sends a message to every listener on the phone. */
    public void sendFromWatch(String path, byte[] data) {
        MessageEvent event = new MessageEvent(path, data);
        for (MessageListener listener : new ArrayList<>(listeners)) {
            listener.onMessageReceived(event);
        }
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}

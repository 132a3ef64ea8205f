/*
 * Stand-in for Google Play services' MessageEvent (the phone-to-watch data layer), which needs the
 * Play services app and a paired watch that cannot run here: a message's path and data.
 */
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String path;
    private final byte[] data;

    public MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}

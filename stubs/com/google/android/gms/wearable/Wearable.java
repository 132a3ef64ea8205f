/*
 * Stand-in for Google Play services' Wearable entry point (the phone-to-watch data layer), which
 * needs the Play services app and a paired watch that cannot run here. Written from this project's
 * callers: the data and message APIs of the one watch the stand-in links to.
 */
package com.google.android.gms.wearable;

public class Wearable {
    public static final Object API = new Object();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
}

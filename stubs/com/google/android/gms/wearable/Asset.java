/*
 * Stand-in for Google Play services' Asset (the phone-to-watch data layer), which needs the Play
 * services app and a paired watch that cannot run here: holds the bytes or the URI it was made from.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class Asset {
    private final byte[] data;
    private final Uri uri;

    private Asset(byte[] data, Uri uri) {
        this.data = data;
        this.uri = uri;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data, null);
    }

    public static Asset createFromUri(Uri uri) {
        return new Asset(null, uri);
    }

    public byte[] getData() {
        return data;
    }

    public Uri getUri() {
        return uri;
    }
}

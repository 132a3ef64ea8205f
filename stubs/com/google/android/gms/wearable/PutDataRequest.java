/*
 * Stand-in for Google Play services' PutDataRequest (the phone-to-watch data layer), which needs the
 * Play services app and a paired watch that cannot run here: a path and its named assets.
 */
package com.google.android.gms.wearable;

import java.util.LinkedHashMap;
import java.util.Map;

public class PutDataRequest {
    private final String path;
    private final Map<String, Asset> assets = new LinkedHashMap<>();

    private PutDataRequest(String path) {
        this.path = path;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public PutDataRequest putAsset(String key, Asset asset) {
        assets.put(key, asset);
        return this;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Asset> getAssets() {
        return assets;
    }
}

/*
 * Stand-in for Google Play services' DataApi (the phone-to-watch data layer), which needs the Play
 * services app and a paired watch that cannot run here. Written from this project's callers: a put
 * data item reaches the watch's side, where the launcher and the tests read it back.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class DataApi {
    /** The watch's side: every data item that reached the watch, oldest first. */
    public final List<PutDataRequest> received = new ArrayList<>();

    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        received.add(request);
    }
}

/*
 * Stand-in for Google Play services' ConnectionResult (the phone-to-watch data layer), which needs
 * the Play services app and a paired watch that cannot run here. Written from this project's
 * callers: the result of a failed connection, with its message.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + errorMessage + "}";
    }
}

// Stand-in for the Google Play services class of this name (a device service): only the member the app reads.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

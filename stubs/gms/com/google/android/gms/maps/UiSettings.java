// Stand-in for the Google Maps UI settings (a map renderer): it only keeps the two switches the app sets.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoom = true;
    private boolean brujula = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoom = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        brujula = enabled;
    }
}

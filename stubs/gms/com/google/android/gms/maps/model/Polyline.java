// Stand-in for a Google Maps line (a map renderer): nothing of it is read by the app.
package com.google.android.gms.maps.model;

public class Polyline {
}

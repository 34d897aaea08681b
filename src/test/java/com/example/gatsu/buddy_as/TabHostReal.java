package com.example.gatsu.buddy_as;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost and TabSpec keep tabs in a list and add no indicator views;
 * these empty shadows take their place, so the framework's TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class TabHostReal extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecReal {
    }
}

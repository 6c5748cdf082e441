// Stands in for the part of the Android host that Robolectric lacks: Robolectric's own TabHost
// shadow keeps the tab specs in a list and builds no indicators and starts no content. This shadow
// adds nothing, so the framework's own TabHost runs as on a device.
package com.garsatro.thisdayinhistory.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}

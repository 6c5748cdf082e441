// Stands in for the part of the Android host that Robolectric lacks: this shadow adds nothing, so
// the framework's own TabHost.TabSpec builds tab indicators and content as on a device.
package com.garsatro.thisdayinhistory.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}

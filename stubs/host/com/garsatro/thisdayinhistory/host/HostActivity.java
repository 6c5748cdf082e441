// Stands in for the part of the Android host that Robolectric lacks: on a device a child
// activity's finish() goes to its parent, which finishes too; Robolectric's activity shadow only
// marks the child.
package com.garsatro.thisdayinhistory.host;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class HostActivity extends ShadowActivity {

    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected void finish() {
        super.finish();
        if (getParent() != null) {
            getParent().finishFromChild(realActivity);
        }
    }
}

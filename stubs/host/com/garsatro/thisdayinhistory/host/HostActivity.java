// Stands in for the part of the Android host that Robolectric lacks: on a device a child
// activity's finish() goes to its parent, which finishes too; Robolectric's activity shadow only
// marks the child. Group and Tabs take the place of Robolectric's ActivityGroup and TabActivity
// shadows, so that the framework's own code of both runs and a parent takes this finish().
package com.garsatro.thisdayinhistory.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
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

    @Implements(ActivityGroup.class)
    public static class Group extends HostActivity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }
}

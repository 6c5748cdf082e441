// Stands in for the part of the Android host that Robolectric lacks: the framework's
// LocalActivityManager can't start an activity inside Robolectric. This shadow starts the child
// activity as a device does: the manager's parent is its parent, it runs to resumed, and it
// replaces an earlier one started under the same id.
package com.garsatro.thisdayinhistory.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

    @RealObject
    private LocalActivityManager realObject;
    private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
    private Activity current;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        // Always tears down the activity started earlier under this id, whereas the framework's
        // manager keeps it running when the new intent is filterEquals to the old one and
        // FLAG_ACTIVITY_CLEAR_TOP is not set.
        ActivityController<? extends Activity> earlier = started.remove(id);
        if (earlier != null) {
            earlier.pause().stop().destroy();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Activity parent = ReflectionHelpers.getField(realObject, "mParent");
        Shadows.shadowOf(controller.get()).setParent(parent);
        controller.create().start().postCreate(null).resume();
        started.put(id, controller);
        current = controller.get();
        return current.getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = started.get(id);
        return controller == null ? null : controller.get();
    }
}

// Stands in for the part of the Android host that Robolectric lacks: on a device the speech
// engine, once bound, calls the listener's onInit(SUCCESS) on the main thread; Robolectric's
// TextToSpeech shadow never does.
package com.garsatro.thisdayinhistory.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

@Implements(TextToSpeech.class)
public class HostTextToSpeech extends ShadowTextToSpeech {

    @Implementation
    @Override
    protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine,
            String packageName, boolean useFallback) {
        super.__constructor__(context, listener, engine, packageName, useFallback);
        // Always reports SUCCESS; on a device an engine that fails to bind reports ERROR.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInit(TextToSpeech.SUCCESS));
    }
}

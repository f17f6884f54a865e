/*
 * Checks that a change of the music stream volume reaches the script engine as a fraction of the
 * stream's maximum. The test sets the volume on the AudioManager, builds an AudioEnvironment whose
 * coroutines run on unconfined dispatchers, fires the observer by hand and then searches the
 * captured log for the generated script call. It then checks that NativeAudioListener reports the
 * same ratio.
 */
package com.draratix.android.sdk.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.draratix.android.sdk.core.js.QuickJsEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * A volume change reported by VolumeObserver to the script engine as the music volume ratio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VolumeObserverTest {

    @Test
    public void volumeChangeIsReportedAsRatio() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Worked example: with a maximum of 15 the expected ratio is 7/15, about 0.4667. The float
        // cast avoids integer division, which would give 0.
        float ratio = 7 / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        QuickJsEngine engine = new QuickJsEngine();
        // Unconfined dispatchers start launched work at once on the calling thread, so the
        // onChange below has done its reporting before the log is read.
        AudioEnvironment env = new AudioEnvironment(context, CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()),
                new JsBridgeHolder(engine), engine, Dispatchers.getUnconfined());
        VolumeObserver observer = (VolumeObserver) env.volumeObserver.getValue();
        // Clearing the log first means only entries written by this onChange call can match.
        ShadowLog.clear();
        observer.onChange(false);

        // The stand-in engine runs no script, so the script handed to it shows in its error log.
        String script = "HYPRAudioStatusManager.onVolumeChange(" + ratio + ");";
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(script)) reported = true;
        }
        assertTrue(reported);
        // The 1e-6 tolerance absorbs float rounding between the two ways of computing the ratio.
        assertEquals(ratio, new NativeAudioListener(engine, env).getVolume(), 1e-6);
    }
}

/*
 * Test helpers that drive a Robolectric app the way a device would. start pauses frame callbacks,
 * creates an activity and makes its window visible. run and until advance the main looper clock in
 * small steps while giving real background threads time to post their results. follow polls for
 * activity start requests and launches each one. opened is static and never cleared here, so it
 * keeps growing across calls. Call images before any image view is inflated.
 */
package cn.obrinex.kznk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What Android does around the app and Robolectric leaves to the host: starting the activities the
 * app asks for, showing their windows and dialogs, running the main looper by the clock, and images decoded
 * without the native libraries the host lacks (Java-heap memory chunks, no Bitmap reuse).
 */
public final class AppHost {
    /** The activities the app asked for, in order, as they were started. */
    public static final List<Class<?>> opened = new ArrayList<>();

    private AppHost() {
    }

    /** Fresco's image pipeline as this host can run it. */
    public static void images() {
        // Needs the Robolectric application, so it only works inside a running test.
        Context app = RuntimeEnvironment.getApplication();
        // The decoder ignores length and options and decodes the whole stream with BitmapFactory,
        // keeping the requested quality and the image's rotation angle.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), SimpleBitmapReleaser.getInstance(), quality,
                        image.getRotationAngle()))
                .experiment().setNativeCodeDisabled(true).build());
    }

    /** Runs the main looper over ms of the clock, letting answers from the stand-in come in; dialogs shown. */
    public static void run(int ms) throws InterruptedException {
        // Uses integer division: run(100) takes two 50 ms steps, and any value under 50 takes
        // none.
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Dialogs can appear during any step, so their windows are made visible after each
            // step.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                show(d.getWindow().getDecorView());
            }
            // Gives real threads time to finish and post to the main looper, which the looper
            // clock alone does not wait for.
            Thread.sleep(5);
        }
    }

    /** A window the app has put up, shown as the device shows it. */
    private static void show(View decor) {
        // Acts only on an attached window that is not yet visible, so repeated calls on the same
        // window do nothing.
        if (decor.getViewRootImpl() != null && decor.getWindowVisibility() != View.VISIBLE) {
            ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(), "dispatchAppVisibility",
                    ClassParameter.from(boolean.class, true));
        }
    }

    /** Runs the main looper until done is true, for at most 5 s of the clock. */
    public static void until(Callable<Boolean> done) throws Exception {
        // done is checked before each 100 ms step. If it turns true at 250 ms of clock, three
        // steps run and the loop stops at 300 ms.
        for (int i = 0; i < 50 && !done.call(); i++) {
            run(100);
        }
    }

    /** Starts an activity as Android does, its window shown. */
    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        ShadowChoreographer.setPaused(true); // frames come as the clock passes them, not all at once
        // setup runs create, start, resume and visible before returning.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // its first frame
        show(a.getWindow().getDecorView());
        return a;
    }

    /** For about ms, starts each activity the app asks for; returns the last one started, else shown. */
    public static Activity follow(Activity shown, int ms) throws Exception {
        // The deadline is wall-clock time, so the number of rounds depends on how long the app's
        // own work takes.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            run(100);
            // Takes the oldest start request; a burst of several is started over successive
            // rounds.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Requests without an explicit component are taken off the queue and ignored.
            if (next != null && next.getComponent() != null) {
                // Throws, ending follow, if the named class is missing or is not an Activity.
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                opened.add(c);
                // The earlier activity is not finished here.
                shown = start(c, next);
            }
        }
        return shown;
    }
}

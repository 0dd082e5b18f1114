/*
 * A single test boots the app from its launcher activity and waits until Main has filled its
 * content view, tapping through Guide whenever it appears. The runner subclass requests native
 * graphics before Robolectric is set up, and class teardown clears that property again. The list
 * of started activities and the final window's class are printed as well.
 */
package cn.obrinex.kznk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrinex.kznk.base.TestMyApplication;
import cn.obrinex.kznk.ui.Guide;
import cn.obrinex.kznk.ui.Launcher;
import cn.obrinex.kznk.ui.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (README): Robolectric is the app's host. The host's part only: the stand-in server is
 * up and the settings point at it (TestMyApplication), Launcher is launched as Android launches
 * it and each activity the app asks for is started (AppHost), until Main shows its tab; then the
 * texts on the screen are printed and a screenshot is saved as target/main-screen.png.
 */
@RunWith(AppStart.Host.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    /** Draws real pixels where Robolectric has its native graphics for this machine. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> c) throws InitializationError {
            // The check sits inside the super call because Java allows no statement before it, and
            // the property must be set before the runner is built.
            super(nativeGraphicsWherePossible(c));
        }

        private static Class<?> nativeGraphicsWherePossible(Class<?> c) {
            String os = System.getProperty("os.name").toLowerCase(), arch = System.getProperty("os.arch");
            // For example, amd64 Linux gets NATIVE, while aarch64 Linux keeps whatever mode was
            // configured.
            if (arch.equals("amd64") || arch.equals("x86_64") || os.contains("mac")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            return c;
        }
    }

    @AfterClass
    public static void otherTestsAsConfigured() {
        // Keeps the setting from reaching later test classes in the same JVM.
        System.clearProperty("robolectric.graphicsMode");
    }

    @Test
    public void start() throws Exception {
        // Settings come first, so the launcher's first requests go to the stub server.
        TestMyApplication.pointSettingsAtServer();
        // Fresco has to be initialized before any of its image views is inflated.
        AppHost.images();
        // Uses the same action and category that a home screen sends.
        Activity shown = AppHost.start(Launcher.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Runs for at most 20 s of wall time. The stop condition is checked before each 500 ms
        // follow round.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !(shown instanceof Main && ((ViewGroup) shown.findViewById(R.id.content)).getChildCount() > 0); ) {
            shown = AppHost.follow(shown, 500);
            // Clicks the first child of the pager's first page, so this depends on Guide's layout.
            if (shown instanceof Guide) {
                // A first start shows the guide: tapped through as its user does.
                ((ViewGroup) ((ViewGroup) shown.findViewById(R.id.viewpager)).getChildAt(0)).getChildAt(0).performClick();
            }
        }
        // Two more seconds let late answers and images arrive before the screen is read.
        AppHost.follow(shown, 2000);
        System.out.println("Started: " + AppHost.opened);
        System.out.println("On screen: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // Asserted after printing, so a failing run still shows what was on screen.
        assertTrue(shown instanceof Main);
        // Sized from the laid-out decor view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target folder must already exist,
        // because FileOutputStream does not create it.
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE hides its whole subtree, and TextView
     * subclasses such as buttons are printed too.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}

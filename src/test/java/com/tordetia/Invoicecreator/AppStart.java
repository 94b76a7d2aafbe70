/*
 * Looks up the launcher activity through the package manager, drives it through its lifecycle
 * until visible, then walks the decor view tree to print the visible texts and renders that same
 * tree into a bitmap saved as a PNG.
 */
package com.tordetia.Invoicecreator;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as a user opens it: the launcher activity of the manifest under
 * Robolectric. Prints the texts shown and writes target/app-start.png. Not a test of the suite:
 * run it with mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names its component only as a string, so the class is loaded by name;
        // this unchecked cast is why the warning is suppressed.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // visible attaches the window so the decor view is laid out and has the width and height
        // the bitmap below needs.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs work posted during start-up so the texts and layout are settled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("App started: " + launcher.getName());
        printTexts(root);
        // The bitmap takes the decor view's pixel size; at the configured 360dp by 640dp and
        // xhdpi's factor of 2 that is 720 by 1280.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // A relative path, resolved against the working directory, so the target folder must
        // already exist or FileOutputStream throws.
        File png = new File("target", "app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // getGlobalVisibleRect is false when no part of the view shows, and returning here skips
        // its whole subtree too.
        if (!view.getGlobalVisibleRect(new Rect())) { // hidden or off screen
            return;
        }
        // Empty text views are skipped so only words on screen are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

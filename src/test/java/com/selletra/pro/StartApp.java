/*
 * Walks the app's start-up chain inside Robolectric and reports the screen where it settles. One
 * preference is seeded from a system property before any activity exists. A loop then builds each
 * activity from the current intent, drains the main looper, and follows the next started intent
 * only while the current activity is finishing. The last activity's decor view is then printed by
 * the recursive printTexts and drawn into a PNG.
 */
package com.selletra.pro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.gui.activity.SplashActivity;
import com.selletra.pro.util.car.Car;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would: the application from the manifest (after its content providers,
 * see TestOBDCardoctorApplication), then the manifest's launcher, following the screens that each
 * one starts until one stays. Prints that screen and its visible texts and saves its picture under
 * target/. With -Dis_new_home=true the new home is set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a JVM system property, so without -Dis_new_home=true the stored
        // value is false; commit writes synchronously, so the launcher reads the value when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SplashActivity.KEY_PREFERENCE_UI, Boolean.getBoolean("is_new_home")).commit();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The intent must name an explicit component, whose class is loaded by reflection;
            // asSubclass throws ClassCastException if that class is not an Activity. setup() takes
            // the activity through create, start, resume and becoming visible.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Runs tasks already posted to the main looper, so a screen that finishes itself from
            // posted work is seen as finishing by the check below.
            shadowOf(activity.getMainLooper()).idle();
            // The chain stops at the first activity that stays, or at one that finishes without
            // starting another; either way activity holds the last screen built.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        // Null only when the package has no launch intent, so the loop never ran.
        assertNotNull(activity);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        Car car = ConnectionContext.getConnectionContext().getCar();
        System.out.println("Current car: " + (car == null ? "none" : car.getId()));
        printTexts(root);
        // createBitmap rejects a width or height of 0, which a decor view that was never laid out
        // reports; the minimum of 1 keeps the drawing step from throwing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a target directory must already exist
        // or FileOutputStream throws; a later run of the same screen overwrites the picture.
        File png = new File("target", "screen-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Depth-first, parents before children; a view that is not VISIBLE cuts off its whole subtree,
     * and empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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

/*
 * Test helpers that launch MainActivity under Robolectric, drive the main looper, and read or
 * click the latest alert dialog. launch and click finish by idling the looper, so posted work has
 * run before a test checks anything.
 */
package app.consent;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app's activities as Android would, under Robolectric. */
public final class App {
    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        displayContext(controller.get());
        idle();
        return controller;
    }

    public static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** Robolectric's activity contexts have no display, which TiltSensor asks for. */
    public static void displayContext(android.app.Activity activity) {
        // Writes a private framework field by reflection, so this depends on that field's name in
        // the Android runtime Robolectric provides.
        ReflectionHelpers.setField(activity.getBaseContext(), "mContextType", 2);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for ms milliseconds, its clock kept in step with the real clock. */
    public static void runFor(int ms) {
        long start = System.nanoTime();
        for (int i = 1; i <= ms; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            // Busy-waits until i real milliseconds have passed since start, keeping the looper
            // clock and the wall clock together. For example, runFor(3) returns no sooner than 3
            // ms of real time.
            while (System.nanoTime() - start < i * 1000000L) {
                Thread.onSpinWait();
            }
        }
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }
}

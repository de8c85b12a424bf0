/*
 * Walks the app from its launcher activity as a device would, but without taps. Each intent is
 * resolved and, if it belongs to this package, built through Robolectric. settle then runs the
 * main looper until another activity is asked for or QUIET_MS passes. After each step, the visible
 * text of every new window and any new toast are printed, so the output reads as a transcript of
 * screens. The walk ends when settle returns null.
 */
package com.alvinex.wzcq.xy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.xy.common.xysdk.SdkTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README, "Start"): Robolectric is the host, and this does the host's part only. The stand-in
 * server runs in-process and xysdk.server points at it; Robolectric creates HTApplication from the manifest; the
 * manifest's launcher activity starts, then each activity the app asks for, in turn. Each screen's class and visible
 * texts (its windows and dialogs, and toasts) are printed. It makes no taps. `mvn -q test -Dtest=Launcher`
 * The run ends the JVM when done: Surefire's forked JVM exits after the run, whatever threads the crash reporter
 * and the HTTP server leave (ending it from inside the test would make Surefire report a crash).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /** How long the app may stay quiet (no activity asked for) before the run ends. */
    private static final long QUIET_MS = 5000;

    @BeforeClass
    public static void server() throws Exception {
        SdkTest.server();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<View> seen = new ArrayList<>();
        int toasts = 0;
        while (intent != null) {
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            // Intents that resolve to nothing, or to another package, are only logged. The walk
            // still waits to see what the app asks for next.
            if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                System.out.println("== (outside the app) " + intent);
            } else {
                Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
                System.out.println("== " + type.getName());
                // setup takes the activity through create, start, resume and visible, so its
                // windows exist before their texts are read.
                Robolectric.buildActivity(type, intent).setup();
            }
            intent = settle(app);
            for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                // Open windows stay registered, so only windows not seen before are walked, and a
                // lasting dialog is printed once.
                if (!seen.contains(window)) {
                    seen.add(window);
                    printTexts(window);
                }
            }
            // The shown-toast count only grows, so comparing it with the last count reports each
            // new batch once, printing only the latest text.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        System.out.println("== no further screen asked for");
        System.out.flush();
    }

    /** Lets the app run (main looper, clock in step with real time) until it asks for an activity or stays quiet. */
    private static Intent settle(Application app) throws InterruptedException {
        // Each call gives the app up to QUIET_MS; the start time is never reset inside the loop.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            // Advances the looper's clock by 50 ms to run delayed posts. The sleep below lets real
            // background threads, such as HTTP replies, catch up in wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Continuation lines get the same three-space indent, so multi-line texts stay
                // under their screen heading.
                System.out.println("   " + text.toString().trim().replace("\r", "").replace("\n", "\n   "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

/*
 * Walks the app from its launcher activity to the first screen where nothing more happens, then
 * renders that screen. Each loop step idles the main looper and takes the next activity start
 * recorded on the current activity. A plain start replaces the current activity. A start for a
 * result runs the callee and hands its result back. With no start left, the step presses a visible
 * sign-in button; otherwise the walk stops. The final screen is laid out at a fixed 480 by 800
 * pixels, its shown texts are printed and its pixels are written as a PNG.
 */
package net.garvotec.android.apps.focustimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import net.garvotec.android.apps.focustimer.activity.SplashActivity;

/**
 * Starts the app as a user does: the launcher activity, then each activity it starts (activities
 * started for a result run and hand their result back), pressing "Sign in" on the signed-out pane.
 * Writes a PNG of the screen it reaches to target/start-screen.png and prints its visible texts.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity current = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // At most ten steps, so two activities that keep starting each other cannot loop forever;
        // whatever screen is current after the tenth step is rendered as is.
        for (int step = 0; step < 10; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity shadow = shadowOf(current);
            // Only the first pending start is handled per step; any later ones wait for the
            // following step.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            shadow.getNextStartedActivity(); // the same start, also kept in the plain list
            // A start with no component, an implicit intent, was consumed above but is dropped
            // here, and the step goes on to the sign-in check.
            if (started != null && started.intent.getComponent() != null) {
                // A plain start is recorded with a negative request code and becomes the new
                // current activity; a start for a result leaves current in place and delivers the
                // callee's result code and data to it.
                if (started.requestCode < 0) {
                    current = launch(started.intent);
                } else {
                    Activity callee = launch(started.intent);
                    shadow.receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
                }
                continue;
            }
            View signIn = current.findViewById(R.id.fragment_timer_sign_in_button);
            if (signIn != null && signIn.isShown()) {
                signIn.performClick();
                continue;
            }
            break;
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen reached: " + current.getClass().getName());
        View root = current.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480x800 whatever the default window size, matching
        // the bitmap below so the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target directory must
        // already exist or the stream constructor throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Depth-first in child order; isShown is false when the view or any ancestor is not visible,
     * so a hidden subtree is skipped whole. Any TextView subclass with text, buttons included,
     * prints on its own indented line.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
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

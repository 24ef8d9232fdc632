/*
 * Starts a local BookServer and sets the pelverix.server system property to its address before
 * Robolectric builds the Application, so the app's start-up requests go to that server. The test
 * then finds the launcher activity through the package manager, runs it to the visible state and
 * idles the main looper for a fixed time so background work can post its results. It prints the
 * current tab and every visible non-empty text, then draws the screen into a 720×1280 bitmap with
 * any showing dialog dimmed over it and writes target/start.png. The server is stopped at the end.
 */
package com.pelverix.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import bookserver.BookServer;

/**
 * The app's start (not a test; README names the command): starts the server stand-in on 127.0.0.1 and
 * points the app at it, then runs the Application from the manifest and the launcher activity from its
 * MAIN/LAUNCHER intent, resumed and visible. Prints what the screen shows and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static BookServer server;

    /** Runs before Robolectric creates the Application, so that its start talks to the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        // A salt given on the command line is kept; only when it is absent does each run get a
        // fresh random UUID.
        if (System.getProperty("pelverix.salt") == null) {
            System.setProperty("pelverix.salt", java.util.UUID.randomUUID().toString());
        }
        // Integer.getInteger falls back to 0 when pelverix.port is missing or not an integer.
        server = new BookServer(Integer.getInteger("pelverix.port", 0)).start();
        // Built from the port the server reports, not the requested one, so the address stays
        // right when 0 was asked for.
        System.setProperty("pelverix.server", "http://127.0.0.1:" + server.getPort());
        System.out.println("Server stand-in: " + System.getProperty("pelverix.server"));
    }

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Precondition: the manifest declares a MAIN/LAUNCHER activity, otherwise launch is null
        // and the next line fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // A fixed 30 × 100 ms, about 3 seconds, with no condition to stop early, unlike
        // Wait.until.
        for (int i = 0; i < 30; i++) { // let the start's background tasks answer
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen: " + activity.getClass().getName());
        TabHost tabHost = root.findViewById(android.R.id.tabhost);
        if (tabHost != null) {
            System.out.println("Tab: " + tabHost.getCurrentTab() + " (" + tabHost.getCurrentTabTag() + ")");
        }
        System.out.println("Texts:");
        printTexts(root);
        // EXACTLY specs force the decor to 720×1280 px, the same size as the bitmap it is drawn
        // into.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) { // a dialog is a window of its own: dim the screen, draw it on top
            View dialogView = dialog.getWindow().getDecorView();
            // The dialog is exactly 600 px wide and at most 1280 px tall, so it never exceeds the
            // bitmap height.
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
            canvas.drawColor(0x80000000);
            // 60 = (720 − 600) / 2 centres it horizontally; a 400 px tall dialog would be moved
            // down (1280 − 400) / 2 = 440 px.
            canvas.translate(60, (1280 - dialogView.getMeasuredHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The target directory must already exist, otherwise FileOutputStream throws
        // FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it:");
            printTexts(dialog.getWindow().getDecorView());
        }
        server.stop();
    }

    /**
     * Depth-first walk; a view that is INVISIBLE or GONE is skipped with its whole subtree, and
     * empty TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}

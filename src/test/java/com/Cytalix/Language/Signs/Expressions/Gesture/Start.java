/*
 * Boots the launcher activity under Robolectric and prints each of its rows with the class name at
 * the same index. It then optionally clicks the row whose class equals the entry system property,
 * and builds the activity that click started if that activity belongs to this app. Next it runs
 * each started YouTubeService on this thread and pumps the main looper with real sleeps so
 * background loading can finish. Finally it prints the resulting screen title, list titles, latest
 * toast and showing alert dialog, and draws the screen plus any dialog into a PNG under target.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app in Robolectric, its host here: the launcher, then the entry named by -Dentry
 * (none: the launcher stays). Prints what the screen shows and what the app started, and saves a
 * PNG of the screen it ends on. It asserts nothing and is not part of the test run (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on a device: installed permissions are granted, an unresolvable intent throws.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // With checkActivities on, starting an intent that no activity resolves throws, so a bad
        // click fails at once instead of recording an intent that leads nowhere.
        shadowOf(app).checkActivities(true);
        // With the empty default no row is clicked, and only the launcher is printed and saved.
        String entry = System.getProperty("entry", "");

        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher's content view holds its ListView as the first child. Rows and the class
        // array share indices, so row i opens classes[i].
        ListView rows = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String[] classes = app.getResources().getStringArray(R.array.activity_000_classes);
        System.out.println("Launcher \"" + screen.getTitle() + "\":");
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("  " + rows.getItemAtPosition(i) + "  (" + classes[i] + ")");
        }
        if (!entry.isEmpty()) {
            System.out.println("Opening " + entry);
            // The row to click is found by the entry's position in the class array, which relies
            // on rows and classes sharing that order.
            shadowOf(rows).performItemClick(Arrays.asList(classes).indexOf(entry));
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        // Only an explicit component in this app's package is built into a screen; any other
        // intent stays in started and is printed later. The second getNextStartedActivity then
        // picks up whatever the new screen started while it was being set up.
        if (started != null && started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
            screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            started = shadowOf(app).getNextStartedActivity();
        }
        // Runs each service that the app started, as the system would, and lets the loaders finish.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("Service: " + service + " " + service.getExtras());
            Robolectric.buildService(YouTubeService.class, service).create().get().onHandleIntent(service);
        }
        // A hundred rounds of 20 ms give about two seconds of both looper time and wall time. The
        // sleep lets work on real background threads post its results, and the next idle delivers
        // them.
        for (int i = 0; i < 100; i++) {
            // Moves the clock too, so that delayed deliveries (Picasso's batches) arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }

        if (started != null) {
            System.out.println("Started: " + started);
        }
        // screen is still the launcher, which is the rows' context, when nothing in the app was
        // opened. Only a newly built screen is treated as an AppCompatActivity with a support
        // action bar.
        if (screen != rows.getContext()) {
            System.out.println("Screen \"" + ((AppCompatActivity) screen).getSupportActionBar().getTitle() + "\":");
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
            // The null check covers a screen without recycler_view; such a screen prints only its
            // title.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
            }
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            AlertDialog alert = (AlertDialog) dialog;
            System.out.println("Dialog \"" + ((TextView) alert.findViewById(R.id.alertTitle)).getText() + "\": ["
                    + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] [" + alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }

        // The decor view already has its size from the layout pass in setup, and NATIVE graphics
        // mode makes draw produce real pixels.
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog window over the screen by shifting the canvas by half of each
            // size difference. For example, a 1080x1920 screen with a 900x600 dialog shifts the
            // canvas by 90 and 660.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The file name carries the entry, or launcher when none was given, so runs for different
        // entries do not overwrite each other.
        String png = "target/start-" + (entry.isEmpty() ? "launcher" : entry) + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }
}

/*
 * Drives MainActivity under Robolectric with a controlled package manager. install registers an
 * activity in a given package with a filter for one action, scheme and MIME type, so each test
 * decides which intents resolve. Row 0 is the videos entry and rows 1 to 12 are PDF entries. The
 * tests check three cases: with a viewer installed, a PDF entry copies its asset into the files
 * folder and views it through FileProvider; without one, it offers a store page in a dialog; and
 * when the copy fails, it opens nothing.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Application app;
    private MainActivity launcher;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the files folder of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so reflection is the only way to reach it.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // As on a device, an intent that no activity takes throws ActivityNotFoundException.
        shadowOf(app).checkActivities(true);
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity sets a bare ListView as its content view, so the list is the content
        // frame's only child.
        rows = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void install(String pkg, String action, String scheme, String type) throws Exception {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so only filters that list it
        // can match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Maps a row to its asset path, where the entry folder and the file share one name: row 1
     * gives Pdf69909/Pdf69909.pdf.
     */
    private static String pdf(int row) {
        String entry = "Pdf" + (69908 + row);
        return entry + "/" + entry + ".pdf";
    }

    @Test
    public void showsOneRowPerEntry() {
        // Thirteen rows: the first is titled Videos and the last PDF 12, so rows 1 to 12 are the
        // PDF entries.
        assertEquals(13, rows.getAdapter().getCount());
        assertEquals("Videos", rows.getAdapter().getItem(0));
        assertEquals("PDF 12", rows.getAdapter().getItem(12));
    }

    @Test
    public void withAViewerEachPdfEntryCopiesItsPdfAndViewsIt() throws Exception {
        install("app.viewer", Intent.ACTION_VIEW, "content", "application/pdf");
        for (int row = 1; row <= 12; row++) {
            // performItemClick goes through the list's click listener, the same path a tap takes.
            shadowOf(rows).performItemClick(row);
            // getNextStartedActivity consumes the intent, so each loop pass sees only its own
            // start.
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            // The shared URI uses the package name as its authority; the copied file compared
            // below lies under getFilesDir() at the same relative path.
            assertEquals("content://com.Cytalix.Language.Signs.Expressions.Gesture/files/" + pdf(row), view.getDataString());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream asset = app.getAssets().open(pdf(row))) {
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), pdf(row)).toPath()));
            }
        }
    }

    @Test
    public void theReaderFallbackLetsTheReaderReadThePdf() throws Exception {
        // Taken when the viewer query finds nothing (on Android 11 it sees no other app) and the reader is installed.
        install("com.adobe.reader", Intent.ACTION_VIEW, "content", "application/pdf");
        // One URI serves all twelve entries, since only the resulting intent's package and read
        // grant are checked.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName(), new File(app.getFilesDir(), pdf(1)));
        for (int row = 1; row <= 12; row++) {
            Class<?> entry = Class.forName(app.getPackageName() + ".Pdf" + (69908 + row));
            // The method is private, so it is looked up by name and made accessible before being
            // invoked on a fresh instance.
            Method open = entry.getDeclaredMethod("openUsingAdobe", Context.class, Uri.class);
            open.setAccessible(true);
            open.invoke(entry.getDeclaredConstructor().newInstance(), launcher, uri);
            Intent view = shadowOf(app).getNextStartedActivity();
            // The intent is addressed to the reader's package explicitly rather than resolved by
            // type.
            assertEquals("com.adobe.reader", view.getPackage());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    /**
     * Taps a PDF row while no viewer is installed, expects the dialog with its fixed title and
     * presses one button. Idling the main looper then runs whatever the click posted, before the
     * caller checks which activities started.
     */
    private AlertDialog clickAndAnswer(int row, int button) {
        shadowOf(rows).performItemClick(row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Adobe Reader", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void withoutAViewerEachPdfEntryOffersTheStoreThatFitsTheDevice() throws Exception {
        for (int row = 1; row <= 12; row++) {
            // Declining closes the dialog and starts nothing.
            AlertDialog dialog = clickAndAnswer(row, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(app.getString(android.R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
            assertEquals(app.getString(android.R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
            assertFalse(dialog.isShowing());
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        // No store app: the store's web page.
        install("app.browser", Intent.ACTION_VIEW, "https", null);
        for (int row = 1; row <= 12; row++) {
            clickAndAnswer(row, DialogInterface.BUTTON_POSITIVE);
            assertEquals("https://play.google.com/store/apps/details?id=com.adobe.reader", shadowOf(app).getNextStartedActivity().getDataString());
        }

        // With an app installed for each store scheme, the app URI resolves and the web fallback
        // is not needed.
        install("app.market", Intent.ACTION_VIEW, "market", null);
        install("app.amazon", Intent.ACTION_VIEW, "amzn", null);
        install("app.samsung", Intent.ACTION_VIEW, "samsungapps", null);
        String[][] stores = {{"Google", "market://details?id=com.adobe.reader"},
                {"Amazon", "amzn://apps/android?p=com.adobe.reader"},
                {"samsung", "samsungapps://ProductDetail/com.adobe.reader"}};
        for (String[] store : stores) {
            // The first manufacturer matches neither check and gets the market URI; the other two
            // are matched case-insensitively and get their own store URIs.
            ShadowBuild.setManufacturer(store[0]);
            for (int row = 1; row <= 12; row++) {
                clickAndAnswer(row, DialogInterface.BUTTON_POSITIVE);
                assertEquals(store[1], shadowOf(app).getNextStartedActivity().getDataString());
            }
        }
    }

    @Test
    public void anEntryWhosePdfCannotBeCopiedOpensNothing() throws Exception {
        install("app.viewer", Intent.ACTION_VIEW, "content", "application/pdf");
        for (int row = 1; row <= 12; row++) {
            // A file where the entry's folder belongs: the copy fails.
            assertTrue(new File(app.getFilesDir(), "Pdf" + (69908 + row)).createNewFile());
            shadowOf(rows).performItemClick(row);
            // A failed copy is followed by neither a started activity nor the store dialog, even
            // though a viewer is installed.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}

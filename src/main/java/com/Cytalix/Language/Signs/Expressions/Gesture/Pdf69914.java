/*
 * Copies a PDF asset, named by a string resource, into the app's internal files directory and asks
 * the system to open it through a content URI. runIntent drives the flow in order: it makes a
 * folder, copies the asset, builds a FileProvider URI, queries for PDF viewers, then opens the
 * file. The generic path falls back to the Adobe path, and the Adobe path falls back to a dialog
 * offering a store page, so each failure goes to the next step instead of being thrown.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf69914 {

    /**
     * Null-safe close that logs and swallows IOException, so a failed close in the finally block
     * cannot replace the copy's return value.
     */
    private void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context) {
        // The folder is named after this class, but the PDF is written straight into the files
        // directory; runIntent uses only the true or false result, as a gate.
        File directory = new File(context.getFilesDir() + File.separator + "Pdf69914");
        return directory.exists() || directory.mkdirs();
    }


    // Copies the named asset into the given file, replacing any existing copy.
    private boolean createProviderFile(Context context, String fileName, File file) {
        if (file.exists()) {
            file.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop, and each pass writes only the
            // len bytes read, so a 2500-byte asset goes out as 1024, 1024 and 452.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException io) {
            io.printStackTrace();
            // A failure to open the asset, create the file or copy it yields false, and runIntent
            // then stops before building a URI.
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Lets the receiving activity read the content URI; setFlags replaces any earlier flags
        // rather than adding to them.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when at least one activity answers a default-category PDF view intent, so one
     * installed reader is enough; returns false for a null context or no match.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean result = false;
        if (context != null) {
            Intent intent = getBasePDFIntent(uri);
            List<ResolveInfo> activities = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities != null && !activities.isEmpty()) {
                result = true;
            }
        }
        return result;
    }

    void openUsingAdobe(final Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);
            // Restricting the intent to this package makes startActivity throw
            // ActivityNotFoundException when it is not installed, which leads to the install
            // dialog.
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Store URIs are picked by device check in order, Amazon first, then
                            // Samsung, else the Google Play pair; each call passes an app-scheme
                            // URI and a web URI.
                            if (StoreLauncher.isAmazonDevice()) {
                                StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader",
                                        "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if (StoreLauncher.isSamsungDevice()) {
                                String appUri = StoreLauncher.getSamsungAppUri("com.adobe.reader");
                                StoreLauncher.openStore(context, appUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } catch (ActivityNotFoundException ex2) {
                    Toast.makeText(context, R.string.market_not_installed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    void openUsingGenericViewer(Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent intent = getDataAndTypePDFIntent(uri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                openUsingAdobe(context, uri);
            }
        }
    }

    public void runIntent(Context context) {
        // An empty name stops the whole flow; the same string serves as the asset path and the
        // output file name.
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf69914_pdf);
        if (!"".equals(fileName) && createActivityFolder(context)) {
            File file = new File(context.getFilesDir(), fileName);
            if (createProviderFile(context, fileName, file)) {
                // The authority must match a FileProvider declared for the app, and the file must
                // lie under a path it exposes, or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.Cytalix.Language.Signs.Expressions.Gesture", file);
                // When the query finds no PDF activity, the generic attempt is skipped and
                // openUsingAdobe is tried directly.
                if (isMoreThanOnePDFReaderInstalled(context, uri)) {
                    openUsingGenericViewer(context, uri);
                } else {
                    openUsingAdobe(context, uri);
                }
            }
        }
    }
}

/*
 * Copies a PDF bundled in the app's assets into internal storage and hands it to an external
 * viewer. runIntent drives the sequence: it reads the asset name from a string resource, ensures a
 * folder named after this class exists, copies the asset into the files directory, and wraps the
 * copy in a FileProvider content URI. It then launches any matching PDF viewer or targets one
 * fixed reader package. If that package is missing, a dialog offers a store page chosen by
 * StoreLauncher's device checks. No state is kept between calls.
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

public class Pdf69909 {
    /**
     * Closing errors are printed and swallowed, so cleanup in a finally block cannot replace the
     * copy's own result; null is skipped because a stream may never have been opened.
     */
    private void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean createActivityFolder(Context context) {
        // Returns true if the folder already existed or mkdirs created it; false stops runIntent
        // before any copy.
        File file = new File(context.getFilesDir() + File.separator + "Pdf69909");
        return file.exists() || file.mkdirs();
    }

    /**
     * Returns true only if the asset was opened and the whole read loop finished without an
     * IOException.
     */
    private boolean createProviderFile(Context context, String assetName, File file) {
        boolean result = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            inputStream = context.getAssets().open(assetName);
            outputStream = new FileOutputStream(file);
            int length;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, so the loop ends there; writing only length bytes
            // means a 2500-byte asset goes out as 1024, 1024 and 452 bytes, with no stale buffer
            // bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            // Set only after the loop, so a failure while opening or mid-copy returns false even
            // if a partial file remains.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both closes always run, and a close that fails is only printed, so it cannot change
            // the return value.
            close(inputStream);
            close(outputStream);
        }
        return result;
    }

    /**
     * Used only to query for matching activities, so it carries no permission flag.
     */
    private Intent getBasePDFIntent(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Grants read access to the content URI so the receiving app can open the file served by
     * FileProvider; every actual launch uses this intent.
     */
    private Intent getDataAndTypePDFIntent(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true when at least one default activity can view a PDF; a null context or an empty
     * or null list gives false.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri data) {
        boolean result = false;
        if (context != null) {
            List<ResolveInfo> packageList = context.getPackageManager().queryIntentActivities(getBasePDFIntent(data), PackageManager.MATCH_DEFAULT_ONLY);
            if (!(packageList == null || packageList.isEmpty())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Restricts the launch to one fixed package; if that package has no matching activity, a
     * yes/no dialog offers its store page.
     */
    void openUsingAdobe(Context context, Uri data) {
        if (context != null || data != null) {
            Intent intent = getDataAndTypePDFIntent(data);
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(context);
                    alert.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // StoreLauncher's two device checks are tried in order and the general
                            // store is the fallback; each openStore call gets a store-app URI and
                            // a web URL.
                            if (StoreLauncher.isAmazonDevice()) {
                                StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if (StoreLauncher.isSamsungDevice()) {
                                StoreLauncher.openStore(context, StoreLauncher.getSamsungAppUri("com.adobe.reader"), "http://www.samsungapps.com/topApps/search.as?q=PDF");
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
                    alert.create().show();
                } catch (ActivityNotFoundException ex) {
                    // Shown when building or showing the dialog throws ActivityNotFoundException.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Lets the system pick any PDF viewer; with none found, it falls back to the fixed-package
     * path.
     */
    void openUsingGenericViewer(Context context, Uri data) {
        if (context != null || data != null) {
            try {
                context.startActivity(getDataAndTypePDFIntent(data));
            } catch (ActivityNotFoundException e) {
                openUsingAdobe(context, data);
            }
        }
    }

    public void runIntent(Context context) {
        // This resource value names both the asset to read and the file to write; an empty value
        // ends the call with no effect.
        String pdf = context.getApplicationContext().getResources().getString(R.string.Pdf69909_pdf);
        if (!pdf.isEmpty()) {
            if (createActivityFolder(context)) {
                File file = new File(context.getFilesDir(), pdf);
                if (createProviderFile(context, pdf, file)) {
                    // The authority must match a declared FileProvider whose paths cover the files
                    // directory, or getUriForFile throws IllegalArgumentException.
                    Uri data = FileProvider.getUriForFile(context, "com.Cytalix.Language.Signs.Expressions.Gesture", file);
                    if (isMoreThanOnePDFReaderInstalled(context, data)) {
                        openUsingGenericViewer(context, data);
                    } else {
                        openUsingAdobe(context, data);
                    }
                }
            }
        }
    }
}

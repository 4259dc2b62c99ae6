/*
 * Chooses a store by comparing Build.MANUFACTURER case-insensitively, builds the product-detail
 * URI for one store scheme, and opens a store page, falling back to the web URI when no installed
 * activity handles the app URI.
 */
package com.Cytalix.Language.Signs.Expressions.Gesture;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Opens an app's page in the store that fits the device.
 */
public final class StoreLauncher {

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getSamsungAppUri(String packageName) {
        return "samsungapps://ProductDetail/" + packageName;
    }

    /**
     * Views appUri, or webUri when no activity takes appUri.
     */
    public static void openStore(Context context, String appUri, String webUri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
        } catch (ActivityNotFoundException e) {
            // The fallback sits outside the try, so if no activity handles the web URI either,
            // ActivityNotFoundException reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }
}

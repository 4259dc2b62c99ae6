/*
 * Copies a PDF asset into the app's files directory and opens it in an external viewer through a
 * content URI. runIntent runs the steps in order: it makes sure a folder exists, copies the asset,
 * gets a FileProvider URI, and then picks a viewer. If any default activity can show PDFs, the
 * unpinned view intent is sent. Otherwise, or if that start fails, an intent pinned to one reader
 * package is tried, and failing that a dialog offers a store page.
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
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf69919 {

	/**
	 * Accepts null so the finally block can close a stream that was never opened; a failing close
	 * is only printed.
	 */
	private void close(Closeable resource) {
		if (resource == null) {
			return;
		}
		try {
			resource.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean createActivityFolder(Context context) {
		final File path = new File(context.getFilesDir()
				+ File.separator
				+ "Pdf69919");

		// True if the folder already exists or mkdirs creates it; runIntent goes no further on
		// false.
		return (path.exists() || path.mkdirs());
	}

	private boolean createProviderFile(Context context,
			String assetName,
			File outFile) {

		// Removes any earlier copy so each run writes the asset afresh.
		if (outFile.exists()) {
			outFile.delete();
		}

		boolean success = false;
		InputStream in = null;
		OutputStream out = null;

		try {
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(outFile);

			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 at end of stream, which ends the loop, and only the bytes read are
			// written; a 2500-byte asset goes out as 1024, 1024 and 452 bytes.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}

			// Reached only after the whole copy, so an IOException from open, read or write leaves
			// this false.
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed on every path, input first; closing the output also flushes
			// it to the file.
			close(in);
			close(out);
		}

		return success;
	}

	/**
	 * Has no permission flag because it is only used to query which activities handle PDFs, never
	 * to start one.
	 */
	private Intent getBasePDFIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	private Intent getDataAndTypePDFIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		// setFlags replaces all flags; the read grant lets the receiving app open the content URI
		// without access to this app's files.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
		boolean isInstalled = false;

		if (context != null) {
			Intent intent = getBasePDFIntent(uri);

			PackageManager packageManager = context.getPackageManager();
			// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
			// ones an implicit startActivity can reach.
			List<ResolveInfo> list = packageManager.queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);

			// True when at least one activity matches; a null context gives false.
			isInstalled = (list != null && !list.isEmpty());
		}

		return isInstalled;
	}

	void openUsingAdobe(final Context context, final Uri uri) {
		if (context != null || uri != null) {
			Intent intent = getDataAndTypePDFIntent(uri);

			// Pinning the package makes startActivity throw ActivityNotFoundException when that
			// reader is absent, which leads to the dialog.
			intent.setPackage("com.adobe.reader");
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException anfe1) {
				try {
					String title = "Adobe Reader";
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					// setCancelable(true) lets back or a tap outside dismiss the dialog without a
					// choice.
					builder.setTitle(title)
							.setCancelable(true)
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										// Opens the reader's page in the store that fits the device
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Tested before isSamsungDevice, so a device matching
											// both gets this store; each branch makes one
											// openStore call with an app-scheme URI and a web URI,
											// then returns.
											if (StoreLauncher.isAmazonDevice()) {
												String androidAppUri = "amzn://apps/android?p=com.adobe.reader";
												String genericAppUri = "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader";

												StoreLauncher.openStore(
														context,
														androidAppUri,
														genericAppUri);
												return;
											}

											if (StoreLauncher.isSamsungDevice()) {
												String androidAppUri = StoreLauncher
														.getSamsungAppUri("com.adobe.reader");
												String genericAppUri = "http://www.samsungapps.com/topApps/search.as?q=PDF";

												StoreLauncher.openStore(
														context,
														androidAppUri,
														genericAppUri);
												return;
											} else {
												// Any device matching neither test gets the default
												// store URIs.
												String androidAppUri = "market://details?id=com.adobe.reader";
												String genericAppUri = "https://play.google.com/store/apps/details?id=com.adobe.reader";

												StoreLauncher.openStore(
														context,
														androidAppUri,
														genericAppUri);
												return;
											}
										}
									})
							.setNegativeButton(android.R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface d,
												int id) {
											// Dismisses the dialog and nothing else follows.
											d.cancel();
										}
									});

						AlertDialog alert = builder.create();
						alert.show();
					} catch (ActivityNotFoundException anfe2) {
						// Shown if building or showing the dialog throws
						// ActivityNotFoundException.
						Toast.makeText(context, R.string.market_not_installed,
								Toast.LENGTH_SHORT)
								.show();
					}
				}
		}
	}

	void openUsingGenericViewer(final Context context, Uri uri) {
		if (context != null || uri != null) {
			Intent intent = getDataAndTypePDFIntent(uri);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				// Falls back to the pinned reader, so every failed open ends at the store dialog.
				openUsingAdobe(context, uri);
			}
		}
	}

	public void runIntent(final Context context) {
		// The resource names the asset; the same name is used as the output file name.
		String pdfName = context.getApplicationContext().getResources()
				.getString(R.string.Pdf69919_pdf); 

		if ((pdfName != "") && (createActivityFolder(context))) {
			final File pdfFile = new File(context.getFilesDir(),
					pdfName);
			if (createProviderFile(context, pdfName, pdfFile)) {
				// The authority must match a FileProvider declared for the app, or getUriForFile
				// cannot map the file to a URI.
				final Uri uri = FileProvider.getUriForFile(context,
						"com.Cytalix.Language.Signs.Expressions.Gesture",
						pdfFile);

				// True sends the unpinned intent so the system can pick any viewer; false goes
				// straight to the pinned reader.
				if (isMoreThanOnePDFReaderInstalled(context, uri)) {
					openUsingGenericViewer(context, uri);
				} else {
					openUsingAdobe(context, uri);
				}
			}
		}
	}
}

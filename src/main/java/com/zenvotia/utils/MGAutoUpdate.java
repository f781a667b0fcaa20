/*
 * Fetches a file over HTTP on a new thread, saves it under MGConst.BASE_PATH, then posts back to
 * the Handler's thread to open it with the package installer. A non-200 answer or an I/O error
 * only writes a debug log.
 */
package com.zenvotia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.zenvotia.app.MGConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads a package to MGConst.BASE_PATH and hands it to the package installer.
 */
public class MGAutoUpdate {
	private Context mCtx;
	/**
	 * Bound to the creating thread's looper, so the object must be made on a thread that has one,
	 * such as the main thread.
	 */
	private Handler mHandler = new Handler();

	public MGAutoUpdate(Context ctx) {
		mCtx = ctx;
	}

	public void startDown(final String url) {
		new Thread() {
			@Override
			public void run() {
				final File file = download(url);
				if (file != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							install(file);
						}
					});
				}
			}
		}.start();
	}

	private File download(String url) {
		try {
			byte[] data = MGNetwork.fetch(url);
			if (data == null) {
				return null;
			}
			// Named after the URL's last path segment, so .../pkg/latest is saved as latest.apk.
			File file = new File(MGConst.BASE_PATH, Uri.parse(url).getLastPathSegment() + ".apk");
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			MGDebug.d("download err " + e);
			return null;
		}
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Lets the installer start even when mCtx is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mCtx.startActivity(intent);
	}
}

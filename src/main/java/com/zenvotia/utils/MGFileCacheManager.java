package com.zenvotia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File cache of pictures, one file per URL named by MGUtils.toMd5(url), and reading of assets.
 * Works from the context it was created with, since some callers pass a null one.
 */
public class MGFileCacheManager {
	private static MGFileCacheManager mManager;
	private Context mCtx;

	private MGFileCacheManager(Context ctx) {
		mCtx = ctx;
	}

	static MGFileCacheManager instance(Context ctx) {
		if (mManager == null) {
			mManager = new MGFileCacheManager(ctx);
		}
		return mManager;
	}

	private File cacheFile(String dir, String url) {
		return new File(dir, MGUtils.instance(mCtx).toMd5(url));
	}

	/**
	 * The cached picture of url, or null when there is none.
	 */
	public Bitmap getBitmapFromSD(Context ctx, String dir, String url) {
		if (url == null) {
			return null;
		}
		File file = cacheFile(dir, url);
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * Stores bitmap as the cached picture of url; a null bitmap is not stored.
	 */
	public void writeBitmapToSD(Context ctx, String dir, String url, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
		if (url == null || bitmap == null) {
			return;
		}
		File file = cacheFile(dir, url);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(format, 90, out);
		} finally {
			out.close();
		}
	}

	public String readAssets(String name) throws IOException {
		return new String(MGNetwork.read(mCtx.getAssets().open(name)), "UTF-8");
	}
}

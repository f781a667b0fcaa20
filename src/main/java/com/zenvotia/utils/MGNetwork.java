package com.zenvotia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvotia.app.MGApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP access of the app: builds request URLs with the common parameters and fetches text and
 * pictures.
 */
public class MGNetwork {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static MGNetwork mNetwork;
	private Context mCtx;

	private MGNetwork(Context ctx) {
		mCtx = ctx;
	}

	static MGNetwork instance(Context ctx) {
		if (mNetwork == null) {
			mNetwork = new MGNetwork(ctx);
		}
		return mNetwork;
	}

	public static boolean isAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Adds params, then the common ones, to url. Values are taken as they are (callers encode what
	 * needs it); a null value is left out.
	 */
	public String makeUrl(String url, Map<String, String> params) {
		Map<String, String> all = new LinkedHashMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		MGUserManager userManager = MGUserManager.instance(mCtx);
		if (userManager.isLogin()) {
			all.put("uid", URLEncoder.encode(userManager.getUid()));
			all.put("sign", URLEncoder.encode(userManager.getSign()));
		}
		all.put("version", MGApp.VERSION);
		all.put("deviceid", MGApp.sDeviceId);
		all.put("imie", MGApp.sImie);
		all.put("model", MGApp.INFO);
		all.put("os", MGApp.M_SYS);

		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> e : all.entrySet()) {
			if (e.getValue() != null) {
				sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
				sep = '&';
			}
		}
		return sb.toString();
	}

	/**
	 * Requests makeUrl(url, params): {status code, body}, or null when the request fails.
	 */
	public String[] getData(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = open(makeUrl(url, params));
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? null : new String(read(in), "UTF-8");
			return new String[] { String.valueOf(code), body };
		} catch (IOException e) {
			MGDebug.d("getData err " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Fetches and decodes a picture, sampled down by sampleSize; null on failure.
	 */
	public Bitmap getBitmap(String url, int sampleSize) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			byte[] data = fetch(url);
			if (data == null) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (IOException e) {
			MGDebug.d("getBitmap err " + e);
			return null;
		}
	}

	/**
	 * The body of url when it answers 200, else null.
	 */
	static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? read(conn.getInputStream()) : null;
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		// Like Android's HTTP client, send characters that a URL can't carry as they are
		// (non-ASCII, spaces) percent-encoded in UTF-8.
		StringBuilder ascii = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			if (b > ' ' && b < 0x7f) {
				ascii.append((char) b);
			} else {
				ascii.append(String.format("%%%02X", b & 0xff));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(ascii.toString()).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}

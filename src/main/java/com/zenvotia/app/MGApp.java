/*
 * Sets up static values when the process starts: source and version strings from resources, and
 * URL-encoded device and subscriber ids, with resource defaults when they are unavailable. It then
 * calls MGUtils.instance with this context and sends a broadcast for a receiver to act on.
 */
package com.zenvotia.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenvotia.R;
import com.zenvotia.utils.MGUtils;

import java.net.URLEncoder;

public class MGApp extends Application{
	public static String sLastVersion = "";
	public static String  sDeviceId = "";
	public static String  sImie = "";
	public static String  SOURCE;
	public static String  VERSION;
	public static String  sReleaseVersion;
	public static final String INFO = URLEncoder.encode(Build.MODEL);
	public static String M_SYS = URLEncoder.encode(Build.VERSION.RELEASE);
	
	// 本地-服务器时间差
	public static long sServerLocalTimeDiff;
	
	@Override
	public void onCreate() {
		super.onCreate();
		SOURCE = getString(R.string.deliver_source);
		// This reads SOURCE, so SOURCE must be set on the line above first.
		VERSION = getString(R.string.version_prefix) + SOURCE;
		sReleaseVersion = getString(R.string.release_version);
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		String deviceId = tm.getDeviceId();
		// An empty device id falls back to the default here, while the subscriber id below falls
		// back only on null.
		if(deviceId!=null && deviceId.length()>0){
			sDeviceId = URLEncoder.encode(deviceId);
		}else{
			sDeviceId = getString(R.string.default_device_id);
		}
		
		String subscriberId = tm.getSubscriberId();
		if(subscriberId!=null){
			sImie = URLEncoder.encode(subscriberId);
		}else{
			sImie = getString(R.string.default_imie_id);
		}
		
		MGUtils.instance(this);
		// 广播出去，开始启动service
		onStartService();
	}
	
	public void onStartService(){
    	Intent in = new Intent();
    	in.setAction("com.mgtuangou.notification");
    	sendBroadcast(in);
    }
}

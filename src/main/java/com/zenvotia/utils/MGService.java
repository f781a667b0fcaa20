/*
 * A started service that asks the API layer for notification data each time it receives a start
 * command, and posts a status bar notification when the returned content differs from the last one
 * posted. Requests and replies both go through one Handler. FETCH sends the request, and the API
 * reply comes back as MSG_NOTIFY with the data object. The last posted content is kept in
 * preferences, so the duplicate check still works after the service is recreated. onBind returns
 * null, so the service can only be started, not bound.
 */
package com.zenvotia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zenvotia.R;
import com.zenvotia.activity.MGTuangouListAct;
import com.zenvotia.api.MGApi;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.data.MGNotifyData;

import java.util.Timer;

public class MGService extends Service {
    public static final String MG_ACTION = "com.zenvotia.utils.MGService";


    /**
     * Preference key that stores the content of the last posted notification.
     */
    private static final String KEY_NOTIFICATION = "notification";
    private static final int FETCH = 1;
    private Timer mTimer;
    private NotificationManager mNotificationManager;
    private String mLastNotifyContent = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        Log.e("onCreate", "create service");
        // Fetched once here, because the MSG_NOTIFY branch needs it. Android runs onCreate before
        // any onStart.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("onStart", "start service");
		// Every start command triggers a new fetch, including repeated start requests. The Handler
		// runs it on the thread that created the service.
		mHandler.sendEmptyMessage(FETCH);
	}

	
	@Override
	public void onDestroy() {

        Log.e("onDestroy", "destory service");
		super.onDestroy();
	}
	

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FETCH: {
                    Log.e("fetch", "fetch from notification service");
                    // The reply arrives on this same handler with what MSG_NOTIFY, handled below.
                    MGApi.ApiParam param = MGApi.ApiParam.makeParam(mHandler, MGApiConst.MSG_NOTIFY);
                    MGApi.instance(MGService.this).reqData(param);
                    break;
                }

                case MGApiConst.MSG_NOTIFY: {
                    // msg.obj is cast directly and its title and content are read below, so the
                    // reply must carry an MGNotifyData.
                    MGNotifyData data = (MGNotifyData)msg.obj;
                    Intent intent = new Intent(MGService.this, MGTuangouListAct.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The fixed request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent
                    // and refreshes it, rather than creating one per notification.
                    PendingIntent contentIntent = PendingIntent.getActivity(MGService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);                // 指定点击后的PendingIntent

                    Notification notification = new Notification.Builder(MGService.this).setSmallIcon(R.drawable.icon_small)
                            .setContentTitle(data.mTitle).setContentText(data.mContent).setContentIntent(contentIntent).build();
                    // Auto-cancel removes the notification once the user taps it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;

                    MGPreferenceManager preference= MGUtils.instance(MGService.this).getPreferenceManager();
                    // Read from preferences rather than from the field, because the field starts
                    // empty in each new service instance.
                    mLastNotifyContent = preference.getString(KEY_NOTIFICATION);
                    if (mLastNotifyContent == null) {
                        // A missing stored value is replaced by a fixed string so that equals can
                        // be called on it below.
                        mLastNotifyContent = "-!@#$";
                    }
                    Log.e("handleMessage", "last notify content is "+mLastNotifyContent+
                            " and this one is "+data.mContent);

                    // The content is stored before notifying so the same content is not posted again.
                    if (!mLastNotifyContent.equals(data.mContent)) {
                        preference.commit(KEY_NOTIFICATION, data.mContent);
                        // The current time cast to int is used as the id. Successive notifications
                        // therefore normally get different ids and appear side by side instead of
                        // replacing each other.
                        mNotificationManager.notify((int)System.currentTimeMillis(), notification);
                    }
                    break;
                }
            }
        }
    };

}

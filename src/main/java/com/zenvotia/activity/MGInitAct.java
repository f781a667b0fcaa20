/*
 * Launch screen that asks the server for start-up data and then sends the user to an update page,
 * offers an app update, or moves on to the list screen. onResume starts the request on a
 * background thread unless mIsRequested says one is already out or answered. The reply comes back
 * to mHandler on the main thread, which records the server version and clock offset and then calls
 * initData to compare versions. A failed reply clears mIsRequested so that the next onResume tries
 * again.
 */
package com.zenvotia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.mobclick.android.MobclickAgent;
import com.zenvotia.R;
import com.zenvotia.api.MGApi;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.app.MGApp;
import com.zenvotia.data.MGInitData;
import com.zenvotia.utils.MGActManager;
import com.zenvotia.utils.MGAutoUpdate;
import com.zenvotia.utils.MGNetwork;
import com.zenvotia.utils.MGUtils;

/**
 * 启动界面
 */
public class MGInitAct extends BaseActivity {
	private static final String UPDATE_URL = "https://update.example/00ku90?f=cnanzhuotuanbendi_2.0";
	private MGAutoUpdate mAutoUpdate;
	/** Set while a request is on its way or has been answered, so coming back sends no other. */
	private boolean mIsRequested = false;
	/**
	 * The handler is created during construction on the main thread, so handleMessage runs there
	 * and may open dialogs and screens.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MGApiConst.MSG_INIT:
				MGUtils.instance(MGInitAct.this).getPreferenceManager().updateFirstUse();  //以后不是第一次进去
				MGInitData initData = (MGInitData) msg.obj;
				//随时更新
				if (initData.mUpdateUrl != null && initData.mUpdateUrl.length() > 0) {
					// A non-empty update URL takes precedence: the page is opened and this screen
					// finishes without comparing versions.
					MGActManager.toWebView(MGInitAct.this, "请更新", initData.mUpdateUrl);
					MGInitAct.this.finish();
				} else {
					MGApp.sLastVersion = initData.mVersion;
					// Offset of the server clock from the local clock in milliseconds; for
					// example, mServerTime 500 while the local clock reads 498,000 ms gives 2,000.
					MGApp.sServerLocalTimeDiff = initData.mServerTime * 1000L - System.currentTimeMillis();
					
					initData();
				}
				break;
			default:
				// a failed request is sent again when the screen comes back
				mIsRequested = false;
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.mg_init);
		MobclickAgent.onError(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mIsRequested) {
			initTtid();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initTtid() {
		if (MGNetwork.isAvailable(this)) {
			// The flag is set before the thread starts, so resuming during the request does not
			// send a second one.
			mIsRequested = true;
			new Thread() {
				@Override
				public void run() {
					MGApi.ApiParam param = MGApi.ApiParam.makeParam(mHandler, MGApiConst.MSG_INIT);
					MGApi.instance(MGInitAct.this).reqData(param);
				}
			}.start();

		} else {
			// Without a network the flag stays false, so the request is tried again on the next
			// onResume.
			MGUtils.instance(this).showLong("亲你的网络没连上");
		}
	}

	private void toWelcome() {
		Intent intent = new Intent();
		intent.setClass(this, MGTuangouListAct.class);
		startActivity(intent);
		// Finishing keeps the launch screen out of the back stack.
		finish();
	}

	/**
	 * 初始化数据，判断版本
	 */
	private void initData() {
		// Both versions must be integer strings; a non-numeric value throws NumberFormatException.
		int serverVersion = Integer.parseInt(MGApp.sLastVersion);
		int localVersion = Integer.parseInt(MGApp.sReleaseVersion);
		if (serverVersion > localVersion) {
			AlertDialog.Builder updateAd = new AlertDialog.Builder(this).setTitle("系统检测到新版本是否更新");
			updateAd.setPositiveButton("是", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,
						int which) {
					mAutoUpdate = new MGAutoUpdate(MGInitAct.this);
					// After "是", this listener starts the download from UPDATE_URL and does not
					// call toWelcome, so the launch screen stays open.
					mAutoUpdate.startDown(UPDATE_URL);
				}
			});

			updateAd.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							toWelcome();
						}
					});
			// Dismissing the dialog is treated like "否", so the user still moves on to the list.
			updateAd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					toWelcome();
				}
			});

			updateAd.create().show();
		} else {
			toWelcome();
		}
	}
}

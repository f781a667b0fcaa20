/*
 * Shows the service agreement text: a background thread reads it from the app's assets through the
 * file cache manager and posts it, or null on failure, to mProHandler. On the main thread the
 * handler sets the text into the view, or shows a toast when reading failed.
 */
package com.zenvotia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.utils.MGFileCacheManager;

public class MGProtocolAct extends MGBaseAct {
	private TextView mTextTv;
	private final String TITLE = "样例站网络服务协议";
	private String mText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.mg_protocol, mBodyLy, true);
		mTextTv = (TextView) findViewById(R.id.protocol_text);
		reqProtocol();
		setMGTitle(TITLE);
	}

	private void reqProtocol() {
		new Thread() {
			@Override
			public void run() {
				// Stays null if readAssets throws, which the handler treats as a failed read.
				String data = null;
				MGFileCacheManager fileCacheManager = mUtils.getFileCacheManager();
				try {
					data = fileCacheManager.readAssets("mogujie_net_protocol");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Views may only be changed on the main thread, so the text is posted to the
				// handler instead of being set here.
				Message msg = mProHandler.obtainMessage(MGApiConst.MSG_PROTOCOL);
				msg.obj = data;
				mProHandler.sendMessage(msg);
			}

		}.start();
	}

	private Handler mProHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MGApiConst.MSG_PROTOCOL:
				String protocol = (String) msg.obj;
				if (protocol == null) {
					mUtils.showShort("读取协议失败，刷新试试");
				} else {
					mTextTv.setText(protocol);
				}

				break;

			default:
				break;
			}
		};
	};
}

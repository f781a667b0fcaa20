/*
 * Base screen that builds a shared layout of title bar, body frame and progress indicator, and
 * routes network requests through one Handler. Subclasses call super.onCreate, fill mBodyLy, then
 * call reqData with a request code. When the network is up, the code and mHandler go to MGApi, and
 * the reply comes back on mHandler. mHandler hides the progress indicator and passes every code
 * except the two error codes to handleMsg. When the network is down, a retry dialog is posted
 * instead, and its button calls reqData again with the same code and map.
 */
package com.zenvotia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.api.MGApi;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.data.MGBaseData;
import com.zenvotia.utils.MGNetwork;
import com.zenvotia.utils.MGUtils;
import com.zenvotia.widget.MGProgressbar;

import java.util.Map;

public abstract class MGBaseAct extends BaseActivity{

	protected LinearLayout mTitleLy;
	protected Button mBackBtn;
	protected Button mRightBtn;
	private TextView mTitleTv;
	protected FrameLayout mBodyLy;
	protected MGProgressbar mProgress;
	protected MGUtils mUtils;
	/**
	 * Every reply to a request arrives here. Codes MSG_SERVER_ERR and MSG_ERR are handled by this class, so
	 * request codes passed to reqData must avoid them or the subclass never sees the reply.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs for every reply, error or not, so subclasses get the indicator hidden before
			// handleMsg is called.
			hideProgress();
			switch (msg.what) {
			// server reported an error
			case MGApiConst.MSG_SERVER_ERR:
				serverErr(msg);
				break;

			// network exception
			case MGApiConst.MSG_ERR:
				mUtils.showShort("网络异常");
				break;
			default:
				handleMsg(msg);
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because the framework rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mg_act_base);
		
		mUtils = MGUtils.instance(this);
		mTitleLy = (LinearLayout) findViewById(R.id.base_title_ly);
		mBodyLy = (FrameLayout) findViewById(R.id.base_body_ly);
		mProgress = (MGProgressbar) findViewById(R.id.base_progress);
		
		// initTitle inflates into mTitleLy, so that view must be looked up first.
		initTitle();
	}
	
	protected void initTitle() {
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.base_title, mTitleLy, true);
		// Looked up on the whole window after inflation, so these ids must not clash with ids in
		// mg_act_base or a subclass body.
		mTitleTv = (TextView) findViewById(R.id.base_title_text);
		mBackBtn = (Button) findViewById(R.id.base_title_back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		mRightBtn = (Button) findViewById(R.id.base_title_right_btn);
	}
	
	protected void setMGTitle(String title) {
		mTitleTv.setText(title);
	}
	
	protected void showProgress() {
		mProgress.showProgress();
	}
	
	protected void hideProgress() {
		mProgress.hideProgress();
	}
	
	protected void reqData(final int msg) {
		reqData(msg, true);
	}
	
	/**
	 * The progress flag only matters on the online path; offline, the retry dialog is posted
	 * either way.
	 */
	protected void reqData(final int msg, boolean showProgress) {
		if(MGNetwork.isAvailable(this)) {
			if(showProgress)
				showProgress();
			MGApi.ApiParam param = MGApi.ApiParam.makeParam(mHandler, msg);
			MGApi.instance(this).reqData(param);
		} else {
			// Posting through the handler shows the dialog on a later pass of its message loop
			// rather than inside the caller's own code.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showDialog(msg, (Map<String, String>)null);
				}
			});
		}
	}
	
	/**
	 * Unlike the two-argument form, this one always shows the progress indicator, and it hands the
	 * map to MGApi along with the code.
	 */
	protected void reqData(final int msg, final Map<String, String> map) {
		if(MGNetwork.isAvailable(this)) {
			showProgress();
			MGApi.ApiParam param = MGApi.ApiParam.makeParam(mHandler, msg, map);
			MGApi.instance(this).reqData(param);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showDialog(msg, map);
				}
			});
		}
	}
	
	private void showDialog(final int msg, final Map<String, String> params) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this).setMessage("网络不给力，请检查网络再重试").setPositiveButton("重试", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry repeats the network check, so if the network is still down each press
				// brings up a fresh dialog.
				reqData(msg, params);
			}
		});
		ad.create().show();
	}
	
	protected void serverErr(Message msg) {
		// Assumes a server-error reply carries an MGBaseData in msg.obj; its mMsg text is what the
		// user sees.
		MGBaseData baseData = (MGBaseData) msg.obj;
		mUtils.showShort(baseData.mMsg);
	}
	
	/**
	 * Empty by default, so codes that a subclass does not override are ignored.
	 */
	protected void handleMsg(Message msg) {
		
	}
}

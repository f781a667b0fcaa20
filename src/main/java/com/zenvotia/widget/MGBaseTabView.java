/*
 * Abstract FrameLayout base for tab pages that stacks a body container under a progress overlay;
 * subclasses put their content in through addBodyView and implement refresh. reqData checks
 * connectivity, then either shows the progress bar and hands the request code, parameters and
 * handler to MGApi, or offers a retry dialog. The handler is kept in mHandler so that a retry can
 * reuse it. handleMsg hides the progress bar for every message and shows a short message only for
 * the two error codes.
 */
package com.zenvotia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvotia.api.MGApi;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.data.MGBaseData;
import com.zenvotia.utils.MGNetwork;
import com.zenvotia.utils.MGUtils;

import java.util.Map;

public abstract class MGBaseTabView extends FrameLayout {
	protected MGUtils mUtils;
	private FrameLayout mBody;
	private MGProgressbar mProgressbar;
	protected Handler mHandler;

	public MGBaseTabView(Context ctx) {
		this(ctx, null);
	}

	public MGBaseTabView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initView();
	}

	private void initView() {
		mBody = new FrameLayout(getContext());
		// The body is added first so that the progress bar, added after it, is drawn above it in
		// this FrameLayout.
		addView(mBody);
		mProgressbar = new MGProgressbar(getContext());
		addView(mProgressbar);
		mUtils = MGUtils.instance(getContext().getApplicationContext());
	}

	public abstract void refresh();

	public void addBodyView(View v) {
		mBody.addView(v);
	}

	public void showProgress() {
		mProgressbar.showProgress();
	}

	public void hideProgress() {
		mProgressbar.hideProgress();
	}

	/**
	 * Every message hides the progress bar, including success codes, which then fall through to
	 * the default case with no further action.
	 */
	protected void handleMsg(Message msg) {
		hideProgress();
		switch (msg.what) {
		case MGApiConst.MSG_SERVER_ERR:
			// MSG_SERVER_ERR must carry an MGBaseData in obj, or this cast throws.
			MGBaseData baseData = (MGBaseData) msg.obj;
			mUtils.showShort(baseData.mMsg);
			break;
		case MGApiConst.MSG_ERR:
			mUtils.showShort("网络异常");
			break;
		default:
			break;
		}
	}

	protected void reqData(final int reqCode,
			final Map<String, String> params, Handler handler) {
		// Stored before the network check so that the retry button in showDialog can call reqData
		// again with the same handler.
		mHandler = handler;
		if (MGNetwork.isAvailable(getContext().getApplicationContext())) {
			showProgress();
			MGApi.ApiParam apiParam = MGApi.ApiParam.makeParam(handler, reqCode,
					params);
			MGApi.instance(getContext().getApplicationContext()).reqData(
					apiParam);
		} else {
			showDialog(reqCode, params);
		}
	}

	private void showDialog(final int reqCode,
			final Map<String, String> params) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
				.setMessage("网络不给力，请检查网络再重试")
				.setNegativeButton("取消", null)
				.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The retry goes through reqData again, which checks connectivity
								// again; if the device is still offline, another dialog opens.
								reqData(reqCode, params, mHandler);
							}
						});
		builder.create().show();
	}

}

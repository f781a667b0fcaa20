/*
 * Lists the current user's free tuan items in a pull-to-refresh picture wall and pages more in as
 * the user scrolls. Requests go through PictureWallCtrl, which replies on mHandler:
 * MSG_MY_FREE_TUAN replaces the whole list and MSG_MY_FREE_TUAN_MORE appends to it. mIsLoading
 * allows one request in flight, and a refresh asked for meanwhile is remembered in mRefreshPending
 * and sent once the reply arrives. mData holds every item shown so far, so a click position maps
 * straight to its item, and its mBook is the cursor sent with the next page request.
 */
package com.zenvotia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvotia.R;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.data.MGFreedomData;
import com.zenvotia.utils.MGActManager;
import com.zenvotia.widget.BasePictureWall;
import com.zenvotia.widget.ElasticScrollView;
import com.zenvotia.widget.PictureWallCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the user's free tuan items in a picture wall.
 */
public class MGMyFreeTuanAct extends MGBaseAct implements ElasticScrollView.OnReqMoreListener {

	private ElasticScrollView mPictureWallView;
	private PictureWallCtrl mPictureWallCtrl;
	private ImageView mHasNoDataIv;
	/**
	 * Items in the same order as the wall; replaced on a non-empty first page, extended on each
	 * later page.
	 */
	private MGFreedomData mData;
	private boolean mIsLoading;
	/** A refresh asked for while another request was on its way, to be asked for after its reply. */
	private boolean mRefreshPending;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply of any kind clears the loading flag so the next request can go out.
			mIsLoading = false;
			switch (msg.what) {
			case MGApiConst.MSG_MY_FREE_TUAN:
				hideProgress();
				mPictureWallView.setVisibility(View.VISIBLE);
				MGFreedomData data = (MGFreedomData) msg.obj;
				// An empty first page shows the no-data image and leaves mData and the wall
				// unchanged.
				if (data.mListData.size() == 0) {
					mHasNoDataIv.setVisibility(View.VISIBLE);
				} else {
					mHasNoDataIv.setVisibility(View.GONE);
					addData(data, true);
					mPictureWallView.scrollTo(0, 0);
				}
				mPictureWallView.refreshOver();
				break;
			case MGApiConst.MSG_MY_FREE_TUAN_MORE:
				addData((MGFreedomData) msg.obj);
				break;
			default:
				break;
			}
			// reqInit sets mRefreshPending from mIsLoading, which is false at this point, so the
			// deferred refresh is sent once and the flag cleared.
			if (mRefreshPending) {
				reqInit();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPictureWallView = new ElasticScrollView(this, null);
		mBodyLy.addView(mPictureWallView);

		// maybe show if has no data.
		mHasNoDataIv = new ImageView(this);
		mHasNoDataIv.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		// Keeps 20 dip free below the no-data image.
		lp.bottomMargin = mUtils.getScreenTools().dip2px(20);
		mBodyLy.addView(mHasNoDataIv, lp);
		mHasNoDataIv.setImageResource(R.drawable.has_no_free_tuan);

		mPictureWallCtrl = new PictureWallCtrl(this, mHandler);
		setMGTitle("我的自由团");

		mPictureWallView.getPictureWall().setOnItemClickListener(new BasePictureWall.OnPicItemClickListener() {

			@Override
			public void onItemClick(int pos) {
				// pos indexes mData.mListData, which keeps the wall's item order because addData
				// fills both together.
				MGActManager.toFreeTuan(MGMyFreeTuanAct.this, mData.mListData.get(pos));
			}
		});
		mPictureWallView.setOnRefreshListener(new ElasticScrollView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reqInit();
			}
		});
		mPictureWallView.setOnReqMoreListener(this);

		reqInit();
	}

	public void addData(MGFreedomData data) {
		addData(data, false);
	}

	private void addData(MGFreedomData data, boolean isInit) {
		ArrayList<BasePictureWall.PictureWallItem> list = mPictureWallCtrl.formatPicWallData(data);
		if (isInit) {
			this.mData = data;
			mPictureWallView.initData(list);
		} else {
			// Appends the items and takes the new page's mBook, so the next onReqMore asks for the
			// page after this one.
			this.mData.mListData.addAll(data.mListData);
			mPictureWallView.addData(list);
			this.mData.mBook = data.mBook;
		}
	}

	private void reqInit() {
		// A refresh while loading only sets the pending flag; one while idle clears the flag,
		// shows progress and starts the request.
		mRefreshPending = mIsLoading;
		if (!mIsLoading) {
			showProgress();
			mIsLoading = true;
			mPictureWallCtrl.reqData(MGApiConst.MSG_MY_FREE_TUAN, null);
		}
	}

	@Override
	public void onReqMore() {
		// A page request while any request is in flight is dropped, not queued as a refresh is; it
		// sends the cursor from the last reply under "book".
		if (!mIsLoading) {
			mIsLoading = true;
			Map<String, String> param = new HashMap<String, String>();
			param.put("book", mData.mBook);
			mPictureWallCtrl.reqData(MGApiConst.MSG_MY_FREE_TUAN_MORE, param);
		}
	}

}

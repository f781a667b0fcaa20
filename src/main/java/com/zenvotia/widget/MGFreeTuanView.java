package com.zenvotia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvotia.api.MGApiConst;
import com.zenvotia.data.MGFreedomData;
import com.zenvotia.utils.MGActManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the free-deal picture wall under a progress overlay. Request ids MSG_INIT_FREEDOM (first
 * page or refresh) and MSG_MORE_FREEDOM (next page) go to reqData and come back as the handler's
 * msg.what.
 */
public class MGFreeTuanView extends FrameLayout implements ElasticScrollView.OnReqMoreListener {
	private PictureWallCtrl mPictureWallCtrl;
	private MGFreedomData mData;
	private ElasticScrollView mPictureWallView;
	private MGProgressbar mProgressbar;
	private boolean mHasData = false;
	private boolean mIsLoading = false;
	/** A first page asked for while another request was on its way, to be asked for after its reply. */
	private boolean mRefreshPending = false;
	private String mCurCategory;
	private String mCurDiscount;

	/**
	 * Every reply, even an unknown id, clears mIsLoading so a new request can start. The Handler
	 * is tied to the constructing thread's looper, so replies are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mIsLoading = false;
			switch (msg.what) {
			// initial data loaded
			case MGApiConst.MSG_INIT_FREEDOM:
				mProgressbar.hideProgress();
				mHasData = true;
				mPictureWallView.setVisibility(View.VISIBLE);
				addData((MGFreedomData) msg.obj, true);
				mPictureWallView.refreshOver();
				mPictureWallView.scrollTo(0, 0);
				break;
			// next page loaded
			case MGApiConst.MSG_MORE_FREEDOM:
				addData((MGFreedomData) msg.obj);
				break;

			default:
				break;
			}
			if (mRefreshPending) {
				reqInitData();
			}
		}
	};
	
	public MGFreeTuanView(Context ctx) {
		this(ctx, null);
	}

	public MGFreeTuanView(Context ctx, AttributeSet attr) {
		super(ctx, attr);
		mProgressbar = new MGProgressbar(ctx);
		mPictureWallCtrl = new PictureWallCtrl(ctx, mHandler);
		mPictureWallView = new ElasticScrollView(ctx, null);
		mPictureWallView.setVisibility(View.INVISIBLE);
		addView(mPictureWallView);
		addView(mProgressbar);
		mPictureWallView.setOnReqMoreListener(this);
		mPictureWallView.getPictureWall().setOnItemClickListener(
					new BasePictureWall.OnPicItemClickListener() {
						@Override
						public void onItemClick(int index) {
							MGActManager
									.toFreeTuan(getContext(), mData.mListData
											.get(index));
						}
					});
		mPictureWallView.setOnRefreshListener(new ElasticScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reqInitData();
			}
		});
	}
	
	@Override
	public void onReqMore() {
		if (!mIsLoading){
			mIsLoading = true;
			Map<String, String> map = new HashMap<String, String>();
			map.put("book", mData.mBook);
			mPictureWallCtrl.reqData(MGApiConst.MSG_MORE_FREEDOM, map);
		}
	}

	/**
	 * Uses the values from setCurDataType, so set those first. The progress bar shown here is
	 * hidden when the MSG_INIT_FREEDOM reply arrives. While another request is on its way, this one
	 * waits for its reply.
	 */
	public void reqInitData() {
		mRefreshPending = mIsLoading;
		if (!mIsLoading){
			mIsLoading = true;
			Map<String, String> map = new HashMap<String, String>();
			map.put("rootCategory", mCurCategory);
			map.put("discount", mCurDiscount);
			mProgressbar.showProgress();
			mPictureWallCtrl.reqData(MGApiConst.MSG_INIT_FREEDOM, map);
		}
	}

	public void setCurDataType(String curCategory, String curDiscount){
		mCurCategory = curCategory;
		mCurDiscount = curDiscount;
	}
	
	public boolean isHasData() {
		return mHasData;
	}
	public void addData(MGFreedomData data)
	{
		addData(data, false);
	}

	/**
	 * When isInit is true, mData and the wall content are replaced. Otherwise the page is appended
	 * and mBook takes the newest value.
	 */
	private void addData(MGFreedomData data, boolean isInit) {
		ArrayList<BasePictureWall.PictureWallItem> list = mPictureWallCtrl
				.formatPicWallData(data);
		if (isInit)
		{
			mData = data;
			mPictureWallView.initData(list);
		}
		else
		{
			// The click handler looks items up by position in mData.mListData, so appended items
			// must be added there as well.
			mData.mListData.addAll(data.mListData);
			mPictureWallView.addData(list);
			mData.mBook = data.mBook;
		}
	}

}

/*
 * Abstract tab body that shows a goods list whose request message id and parameters come from a
 * subclass. initView builds an elastic list and its adapter. Pull-to-refresh and reqInitData send
 * the request, and the reply arrives in mHandler. A reply whose what equals getInitMsg reveals the
 * list, marks hasData, swaps in new items when the first id changed, and ends the refresh. Other
 * messages go to handleMsg, and item taps open a detail screen.
 */
package com.zenvotia.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotia.adapter.MGGoodsAdapter;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.data.MGGoodsData;
import com.zenvotia.utils.MGActManager;
import com.zenvotia.widget.ElasticListView;
import com.zenvotia.widget.MGBaseTabView;

import java.util.Map;

/**
 * 功能描述：列表View，具体数据可以由子类来提供
 */

public abstract class MGTuanListView extends MGBaseTabView {

	private ElasticListView mGoodsListView;
	private MGGoodsAdapter mGoodsAdapter;
	/**
	 * Holds the first id of the items last loaded, so a reply with the same first id leaves the
	 * adapter untouched.
	 */
	private String mListFirstId = "";
	/**
	 * Turns true on the first reply; the activity reads it to decide whether a tab still needs its
	 * first fetch.
	 */
	private boolean mHasData = false;

	public boolean hasData() {
		return mHasData;
	}

	public MGTuanListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MGTuanListView(Context context) {
		this(context, null);
	}

	@Override
	public void refresh() {
	}

	/**
	 * The id is used three ways: as the request message, to recognise the reply in mHandler, and
	 * to pick the detail type on item taps.
	 */
	protected abstract int getInitMsg();

	/**
	 * Null by default, meaning no extra request parameters.
	 */
	protected Map<String, String> getParam() {
		return null;
	}

	private void initView() {
		mGoodsAdapter = new MGGoodsAdapter(getContext());
		mGoodsListView = new ElasticListView(getContext());
		mGoodsListView.setAdapter(mGoodsAdapter);
		mGoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表第一项为下拉刷新头，需减一得到数据位置
				final int _realPosition = position - 1;
				// A tap on the refresh header at position 0 gives -1 and is ignored; a tap at
				// position 3 opens adapter item 2.
				if (_realPosition >= 0) {
					final MGGoodsData.MGGoodsItemData itemData = (MGGoodsData.MGGoodsItemData) mGoodsAdapter
							.getItem(_realPosition);
					// Only the Taobao list message maps to the Taobao detail type; every other
					// message id maps to the Paipai type.
					final int type = MGApiConst.MSG_TAOBAO_GOOD_LIST == getInitMsg() ? MGGoodDetailAct.TYPE_TAOBAO : MGGoodDetailAct.TYPE_PAIPAI;
					MGActManager.toDetail(getContext(), itemData.mId, type);
				}
			}
		});
		mGoodsListView.setOnRefreshListener(new ElasticListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reqInitData();
			}
		});
		// Kept hidden until the first reply arrives in mHandler.
		mGoodsListView.setVisibility(View.INVISIBLE);
		addBodyView(mGoodsListView);
	}

	public void reqInitData() {
		reqData(getInitMsg(), getParam(), mHandler);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == getInitMsg()) {
				hideProgress();
				mGoodsListView.setVisibility(View.VISIBLE);
				mHasData = true;
				MGGoodsData data = (MGGoodsData) msg.obj;
				if (!mListFirstId.equals(data.mFirstId)) {
					mGoodsAdapter.setData(data.mListData);
					mListFirstId = data.mFirstId;
				}
				// Runs even when the first id is unchanged, so the pull-to-refresh header always
				// closes.
				mGoodsListView.onRefreshComplete();
			} else {
				handleMsg(msg);
			}
		};
	};

}

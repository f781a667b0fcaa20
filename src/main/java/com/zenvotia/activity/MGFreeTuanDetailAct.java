/*
 * Shows one group-buy item passed in through the intent and lets the user get its coupon code and
 * open its buy page. onCreate inflates the layout into mBodyLy and reads the serialized item into
 * mData. initView then wires the buttons, and updateView fills the fields from mData. Getting a
 * coupon runs reqCoupon, which may go through login and come back via onActivityResult, then
 * reaches showCoupon through handleMsg. The fetched code is kept in mData.mCoupon so later clicks
 * skip the request, and every buy path ends in toBuy, which opens mData.mBuyUrl in a web view.
 */
package com.zenvotia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.data.MGCouponData;
import com.zenvotia.data.MGFreedomData;
import com.zenvotia.utils.MGActManager;
import com.zenvotia.utils.ReqOneBitmap;
import com.zenvotia.widget.MGCountdownTextView;

import java.util.HashMap;
import java.util.Map;

public class MGFreeTuanDetailAct extends MGBaseAct {
	/**
	 * Intent extra key whose value must be a Serializable MGFreedomData.MGFreedomItemData;
	 * onCreate casts it without a check, so any other type fails there with a ClassCastException.
	 */
	public static final String KEY_DATA = "data";

	private MGFreedomData.MGFreedomItemData mData;

	private ImageView mIvGoodsPic;
	private TextView mTvSummary;
	private TextView mTvNowPrice;
	private TextView mTvDiscount;
	private TextView mTvFreePost;
	private TextView mTvJoinPerson;
	private TextView mTvOldPrice;
	private TextView mTvCoupon;
	private ImageView mIvGetCoupon;
	private View mViewCouponLy;
	private View mToGetCoupon;
	private MGCountdownTextView mTvCountdown;
	private ImageView mIvToBuy;
	private ReqOneBitmap mReqOneBitmap;
	/**
	 * Set in onDestroy so saveToClipboard builds no dialog once the screen is gone.
	 */
	private boolean mActIsFinish = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.mg_freetuan_detail, mBodyLy, true);
		// mData is never reassigned afterwards, so every method reads this one item; a missing
		// extra leaves it null and updateView throws a NullPointerException on its first field.
		mData = (MGFreedomData.MGFreedomItemData) getIntent().getSerializableExtra(KEY_DATA);

		mReqOneBitmap = new ReqOneBitmap(this);

		setMGTitle("商品详情");

		initView();
		updateView();
	}

	@Override
	public void onDestroy() {
		// Pending callbacks and messages on the handler are removed before the reference is
		// nulled, so no queued reply is delivered to a destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		mActIsFinish = true;
		mHandler = null;
		super.onDestroy();
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case MGApiConst.MSG_FREEDOM_TUAN_GET_COUPON:
			MGCouponData couponData = (MGCouponData) msg.obj;
			// Caching the code in mData.mCoupon switches the coupon button's click from reqCoupon
			// to toBuy.
			mData.mCoupon = couponData.mCouponCode;
			showCoupon(couponData.mCouponCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			// Only a successful return from the login started by reqCoupon, which uses this id as
			// its request code, retries the coupon request; every other result is ignored.
			if (MGApiConst.MSG_FREEDOM_TUAN_GET_COUPON == requestCode) {
				reqCoupon();
			}
		}
	}

	private void initView() {
		mIvGoodsPic = (ImageView) findViewById(R.id.free_tuan_detail_img);
		mTvSummary = (TextView) findViewById(R.id.free_tuan_detail_summary);
		mTvNowPrice = (TextView) findViewById(R.id.free_tuan_detail_now_price);
		mTvDiscount = (TextView) findViewById(R.id.free_tuan_detail_dicount);
		mTvFreePost = (TextView) findViewById(R.id.free_tuan_detail_free_post);
		mTvJoinPerson = (TextView) findViewById(R.id.free_tuan_join_person);
		mTvOldPrice = (TextView) findViewById(R.id.free_tuan_old_price);
		mTvCoupon = (TextView) findViewById(R.id.detail_coupon);
		mIvGetCoupon = (ImageView) findViewById(R.id.detail_statu);
		mViewCouponLy = findViewById(R.id.detail_coupon_ly);
		mToGetCoupon = findViewById(R.id.detail_to_get_coupon);
		mTvCountdown = (MGCountdownTextView) findViewById(R.id.detail_leave_time);

		mToGetCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty mCoupon means there is no code yet, so the click fetches one;
				// once handleMsg has stored a code, the same click goes straight to the buy page.
				if (mData.mCoupon == null || mData.mCoupon.length() <= 0) {
					reqCoupon();
				} else {
					toBuy();
				}
			}
		});

		View toTaobaoLy = findViewById(R.id.detail_to_more_ly);
		toTaobaoLy.setBackgroundColor(Color.rgb(255, 110, 0));
		toTaobaoLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toBuy();
			}

		});
		TextView tvGoTo = (TextView) findViewById(R.id.detail_look_detail);
		tvGoTo.setText("去淘宝看详情");
	}

	private void updateView() {
		mTvSummary.setText(mData.mSummary);
		// Price and discount are shown as received, with only a currency sign or "折" added; no
		// number formatting is applied.
		mTvNowPrice.setText("￥" + mData.mNowPrice);
		mTvDiscount.setText(mData.mDiscount + "折");
		mTvFreePost.setVisibility(View.VISIBLE);
		// Only the value 1 counts as free postage; 0 or any other value shows "不包邮".
		if (1 == mData.mIsFreePost) {
			mTvFreePost.setText("包邮");
		} else {
			mTvFreePost.setText("不包邮");
		}
		mTvJoinPerson.setText("人气" + mData.mJoinPerson);
		mTvOldPrice.setText("原价 : " + mData.mOldPrice + "元");
		// The end time is scaled by 1000 to milliseconds for the countdown; the 1000L literal
		// keeps the product in long arithmetic, so large values cannot overflow an int.
		mTvCountdown.setEndTime(mData.mEndTime * 1000L);
		mReqOneBitmap.reqCornerBitmap(mData.mPicUrl, mIvGoodsPic);
	}

	/**
	 * 获取优惠券
	 */
	private void reqCoupon() {
		// A cached code is shown again without sending a request.
		if (mData.mCoupon != null && mData.mCoupon.length() > 0) {
			showCoupon(mData.mCoupon);
		} else {
			// When logged out, the login screen is opened with MSG_FREEDOM_TUAN_GET_COUPON as its
			// request code, so onActivityResult can call reqCoupon again after a successful login.
			if (!mUtils.getUserManager().isLogin()) {
				MGActManager.toLogin(this, MGApiConst.MSG_FREEDOM_TUAN_GET_COUPON);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("tuanId", mData.mId);
				// The item id is sent as "tuanId"; the reply is handled by the
				// MSG_FREEDOM_TUAN_GET_COUPON case of handleMsg.
				reqData(MGApiConst.MSG_FREEDOM_TUAN_GET_COUPON, map);
			}
		}
	}

	/**
	 * Reveals the coupon row and turns mIvGetCoupon into a buy button whose click first offers to
	 * copy couponCode; each call replaces the previous listener.
	 */
	private void showCoupon(final String couponCode) {
		mViewCouponLy.setVisibility(View.VISIBLE);
		mTvCoupon.setText(couponCode);
		mIvGetCoupon.setImageResource(R.drawable.btn_buy);
		mIvGetCoupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveToClipboard(couponCode);

			}
		});
		mToGetCoupon.setBackgroundColor(Color.parseColor("#FEE2E9"));
	}

	private void saveToClipboard(final String text) {
		// Once onDestroy has run, no dialog is built, so nothing is attached to a destroyed
		// activity.
		if (mActIsFinish) {
			return;
		}

		AlertDialog.Builder ad = new AlertDialog.Builder(this)
				.setMessage("是否复制暗号\"" + text + "\"到剪切板？");
		// Both choices end in toBuy; only the positive one puts the code on the clipboard first.
		ad.setPositiveButton("复制", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
				toBuy();
			}
		});
		ad.setNegativeButton("不复制", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toBuy();
			}
		});
		ad.create().show();
	}

	/**
	 * Opens the buy link in MGWebViewAct titled "商品详情"; it is reached from the coupon button, the
	 * "去淘宝看详情" row and either dialog choice.
	 */
	private void toBuy() {
		Intent intent = new Intent();
		intent.setClass(this, MGWebViewAct.class);
		intent.putExtra(MGBaseWebViewAct.KEY_URL, mData.mBuyUrl);
		intent.putExtra(MGBaseWebViewAct.KEY_TITLE, "商品详情");
		startActivity(intent);
	}

}

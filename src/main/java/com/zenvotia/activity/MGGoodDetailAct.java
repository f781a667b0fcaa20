/*
 * Loads a deal's details from the server by the id passed in the intent, shows them, and handles
 * getting its coupon code and opening its pages. onCreate reads the id and type, inflates the
 * layout and hides the body. initView binds the views and calls reqDetail, and the body becomes
 * visible only when handleMsg receives the MSG_DETAIL reply and updateView fills it. updateView
 * stores the reply in mDetailData, which reqCoupon and toBuy both read; reqCoupon skips the
 * request while it is null, and toBuy is only reachable from listeners set in updateView or
 * showCoupon. Coupon requests may go through login and return via onActivityResult.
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.data.MGCouponData;
import com.zenvotia.data.MGGoodDetailData;
import com.zenvotia.utils.MGActManager;
import com.zenvotia.utils.ReqOneBitmap;
import com.zenvotia.widget.MGCountdownTextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class MGGoodDetailAct extends MGBaseAct {

	public static final String KEY_TYPE = "type";
	/**
	 * Intent extra holding the deal id, which reqDetail sends as "bid".
	 */
	public static String KEY_ID = "id";

	/**
	 * Values for the KEY_TYPE extra; they only choose which buy-step image initView shows, and a
	 * missing extra falls back to TYPE_TAOBAO.
	 */
	public static final int TYPE_TAOBAO = 0;
	public static final int TYPE_PAIPAI = 1;

	private String mId;

	private MGCountdownTextView mTvLeaveTime;
	private TextView mTvSummary;
	private ImageView mIvImage;
	private TextView mTvNowPrice;
	private TextView mTvOldPrice;
	private TextView mTvCoupon;
	private ImageView mIvGetCoupon;
	private TextView mTvDiscount;

	private View mViewCouponLy;

	private TextView mTvJoinPerson;
	private View mDetailMore;
	private View mToGetCoupon;

	private MGGoodDetailData mDetailData;
	private ReqOneBitmap mReqOneBitmap;

	private Timer mTimer;
	private boolean mActIsFinish = false;

	private int mType;
	private Date mDateEnd;

	private boolean mIsBackFromLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra(KEY_ID);
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.mg_detail, mBodyLy, true);

		mType = getIntent().getIntExtra(KEY_TYPE, TYPE_TAOBAO);

		mReqOneBitmap = new ReqOneBitmap(this);

		ScrollView scroll = (ScrollView) findViewById(R.id.detail_scroll);
		scroll.scrollTo(0, 0);

		setMGTitle("好物汇今日团购");

		initView();
		// The body stays invisible until handleMsg gets the detail reply, so the user never sees
		// unfilled fields.
		mBodyLy.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		mActIsFinish = true;
		mHandler = null;
		super.onDestroy();
	}

	private void initView() {
		mTvLeaveTime = (MGCountdownTextView) findViewById(R.id.detail_leave_time);
		mTvSummary = (TextView) findViewById(R.id.detail_summary);
		mIvImage = (ImageView) findViewById(R.id.detail_img);
		mTvNowPrice = (TextView) findViewById(R.id.detail_now_price);
		mTvOldPrice = (TextView) findViewById(R.id.detail_old_price);
		mTvCoupon = (TextView) findViewById(R.id.detail_coupon);
		mIvGetCoupon = (ImageView) findViewById(R.id.detail_statu);
		mTvDiscount = (TextView) findViewById(R.id.detail_discount);
		mViewCouponLy = findViewById(R.id.detail_coupon_ly);

		mTvJoinPerson = (TextView) findViewById(R.id.detail_join_person);

		mDetailMore = findViewById(R.id.detail_to_more_ly);

		mToGetCoupon = findViewById(R.id.detail_to_get_coupon);

		ImageView buyStep = (ImageView) findViewById(R.id.detail_buy_step);
		// Any other type value leaves the layout's own image in place.
		if (mType == TYPE_TAOBAO) {
			buyStep.setImageResource(R.drawable.taobao_step);
		} else if (TYPE_PAIPAI == mType) {
			buyStep.setImageResource(R.drawable.paipai_step);
		}

		mIsBackFromLogin = false;

		// The detail request is sent from here, once per creation of the screen.
		reqDetail();

	}

	private void reqDetail() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("bid", mId);
		reqData(MGApiConst.MSG_DETAIL, param);
	}

	@Override
	public void handleMsg(Message msg) {
		// Replies that arrive after onDestroy are dropped, because the views and dialogs they
		// would touch belong to a finished screen.
		if (mActIsFinish) {
			return;
		}
		switch (msg.what) {
		case MGApiConst.MSG_DETAIL:
			mBodyLy.setVisibility(View.VISIBLE);
			MGGoodDetailData detailData = (MGGoodDetailData) msg.obj;
			updateView(detailData);
			hideProgress();
			break;
		case MGApiConst.MSG_GET_COUPON:
			hideProgress();
			// The code is shown but not written to mDetailData.mCoupon; the listener that
			// showCoupon installs handles later clicks instead.
			MGCouponData couponData = (MGCouponData) msg.obj;
			showCoupon(couponData.mCouponCode);
			break;
		}
	}

	private void saveToClipboard(final String text) {
		if (mActIsFinish) {
			return;
		}

		AlertDialog.Builder ad = new AlertDialog.Builder(this)
				.setMessage("是否复制暗号\"" + text + "\"到剪切板？");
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

	private void updateView(final MGGoodDetailData data) {
		mDetailData = data;

		// mEnd is a date string that the time utility turns into a Date; the countdown takes its
		// value in milliseconds.
		mDateEnd = mUtils.getTimeUtil().str2Date(mDetailData.mEnd);
		mTvLeaveTime.setEndTime(mDateEnd.getTime());

		mTvSummary.setText(data.mSummary);

		// This listener only applies until a coupon is shown. Logged-in users get the cached code
		// or a new request, and only while mIsOver is 0. Logged-out users are sent to login, and
		// onActivityResult then requests the coupon.
		mIvGetCoupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUtils.getUserManager().isLogin()) {

					if (0 == data.mIsOver) {
						if (mDetailData.mCoupon != null
								&& mDetailData.mCoupon.length() > 0) {
							showCoupon(mDetailData.mCoupon);
						} else {
							reqCoupon();
						}
					}
				} else {

					MGActManager.toLogin(MGGoodDetailAct.this, MGLoginAct.REQ_TO_LOGIN);
				}
			}
		});

		mDetailMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MGGoodDetailAct.this, MGWebViewAct.class);
				intent.putExtra(MGBaseWebViewAct.KEY_TITLE, "商品详情");
				intent.putExtra(MGBaseWebViewAct.KEY_URL, data.mDetail);
				startActivity(intent);
			}

		});

		// The discount is the price ratio in tenths: a now price of 39 and an old price of 78 give
		// 39 / 78 * 10 = 5.0, shown as "5.0折". Both strings must parse as floats or this throws
		// NumberFormatException, and an old price of 0 prints as Infinity, or NaN when both are 0.
		float discount = Float.parseFloat(data.mNowPrice)
				/ Float.parseFloat(data.mOldPrice) * 10;

		String discountStr = String.format("%.1f", discount);
		mTvDiscount.setText(Html.fromHtml("<font color=\"#F30F6C\">"
				+ discountStr + "折</font>"));
		mReqOneBitmap.reqCornerBitmap(data.mImg, mIvImage);
		mIvImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toBuy();
			}
		});

		int color = getResources().getColor(R.color.pink);
		String strColor = Integer.toHexString(color);
		strColor = strColor.substring(2);
		String s = "#" + strColor;
		mTvNowPrice.setText(Html.fromHtml("￥" + data.mNowPrice));
		// The strike-through span covers the whole old-price string, currency sign included.
		SpannableString spanOldPrice = new SpannableString("￥" + data.mOldPrice);
		spanOldPrice.setSpan(new StrikethroughSpan(), 0,
				spanOldPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTvOldPrice.setText(spanOldPrice);
		// This runs after setOnClickListener above, which makes the view clickable, so the
		// sold-out state has to disable clicks here, afterwards; the listener also checks mIsOver
		// itself.
		if (0 != data.mIsOver) {
			mIvGetCoupon.setImageResource(R.drawable.btn_soldout);
			mIvGetCoupon.setClickable(false);
		}

		mTvJoinPerson.setText(data.mJoinPersons + "人已参加");
	}

	private void toBuy() {
		// Opens the deal's mUrl; it is reached only from listeners set after mDetailData was
		// assigned.
		MGActManager.toWebView(this, "商品详情", mDetailData.mUrl);
	}

	/**
	 * Swaps the coupon button to a buy button whose click offers to copy couponCode and then opens
	 * the deal; it replaces the listener set in updateView.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful result triggers a coupon request, whatever its request code; reqCoupon
		// does nothing if the detail has not loaded yet.
		if (resultCode == RESULT_OK) {
			mIsBackFromLogin = true;
			reqCoupon();
		}
	}

	private void reqCoupon() {
		Map<String, String> param = new HashMap<String, String>();
		// Without the loaded detail there is no id, vid or sname to send, so no request is made.
		if (mDetailData != null) {
			param.put("bid", mDetailData.mId);
			param.put("vid", mDetailData.mVid);
			param.put("sname", mDetailData.mSname);
			reqData(MGApiConst.MSG_GET_COUPON, param);
		}
	}
}

/*
 * Bottom-bar tab button that inflates an icon, label and count badge, takes its label and type
 * from an MGTabbarData through setData, and marks selection by swapping its background. The type
 * is looked up in a static map keyed by the data's type string. An unknown string leaves mType
 * null, which getType later turns into HOME. setSelect plays the click animation only on the
 * change from unselected to selected, and clearBg resets that state.
 */
package com.zenvotia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.data.MGTabbarData;

import java.util.HashMap;

public class MGBottomBtn extends RelativeLayout {

	public enum BtnType {
		HOME, POP, MY, FAV,ACT
	}

	/**
	 * Built once when the class loads; the key "notoolbarweb" maps to ACT, and any key not listed
	 * here gives null.
	 */
	private static HashMap<String, BtnType> mMap = initMap();

	private ImageView mIcon;
	private Bitmap mBitmap;
	private TextView mTextView;
	private MGTabbarData mData;
	private View mAnimationView;
	private TextView mCount;
	private boolean mHasBg = false;
	private BtnType mType;
	private boolean mHasMessage;
	private boolean mNeedLogin;
	/**
	 * Resource id used by setSelect; while it is 0, setBackgroundResource(0) removes the
	 * background instead of setting one.
	 */
	private int mSBg = 0;
	private boolean mHasCInfo;
	private int mNetErrCount = 0;

	public MGBottomBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.bottom_btn, this, true);
		mAnimationView = findViewById(R.id.bottom_btn_ly);
		mTextView = (TextView) findViewById(R.id.bottom_btn_text);
		mIcon = (ImageView) findViewById(R.id.bottom_btn_icon);
		mCount = (TextView) findViewById(R.id.bottom_btn_count);
	}
	
	private static HashMap<String, BtnType> initMap() {
		HashMap<String, BtnType> map = new HashMap<String, BtnType>();
		map.put("home", BtnType.HOME);
		map.put("pop", BtnType.POP);
		map.put("my", BtnType.MY);
		map.put("fav", BtnType.FAV);
		map.put("notoolbarweb", BtnType.ACT);
		return map;
	}

	public void setSBg(int bg) {
		mSBg = bg;
	}

	/**
	 * Zero or negative hides the badge and clears mHasCInfo; 1000 shows "1000", while 1001 or more
	 * shows "...".
	 */
	public void setIconCount(int count) {
		if (count <= 0) {
			mCount.setVisibility(View.GONE);
			mHasCInfo = false;
		} else {
			mHasCInfo = true;
			mCount.setVisibility(View.VISIBLE);
			if (count > 1000) {
				mCount.setText("...");
			} else {
				mCount.setText(String.valueOf(count));
			}
		}
	}
	
	public boolean hasCInfo() {
		return mHasCInfo;
	}
	
	/**
	 * Falls back to HOME when setData was never called or the data's type was not in mMap, and
	 * caches that fallback.
	 */
	public BtnType getType() {
		if (mType == null) {
			mType = BtnType.HOME;
		}
		return mType;
	}

	public boolean isInit() {
		return mData != null;
	}

	/**
	 * Needs setData first; with mData still null this throws, so callers can check isInit
	 * beforehand.
	 */
	public String getMGId() {
		return mData.mId;
	}

	public void setNeedLogin(boolean need) {
		mNeedLogin = need;
	}
	
	public boolean getNeedLogin() {
		return mNeedLogin;
	}

	/**
	 * data must be non-null; the click listener is replaced on every call.
	 */
	public void setData(MGTabbarData data, OnClickListener listener) {
		mTextView.setText(data.mUname);
		mData = data;
		setOnClickListener(listener);
		mType = mMap.get(mData.mType);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mIcon.setImageBitmap(bitmap);
	}

	private void startAnimation() {
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.bottom_btn_click);
		mAnimationView.startAnimation(animation);
	}

	public void clearBg() {
		mHasBg = false;
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * mHasBg keeps repeated selects of an already selected button from replaying the animation;
	 * only clearBg re-arms it.
	 */
	public void setSelect() {
		if (!mHasBg) {
			startAnimation();
		}
		mHasBg = true;
		setBackgroundResource(mSBg);
	}
	
	/**
	 * Bound to the thread that constructs the view; MSG_MAP changes the shown icon but leaves
	 * mBitmap unchanged.
	 */
	private Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			// MSG_MAP must carry a Bitmap in obj.
			case MGApiConst.MSG_MAP:
				mIcon.setImageBitmap((Bitmap) msg.obj);
				break;
			}
		}
	};
}

/*
 * Drop-down popup that lists category names under a title, taken from category records given once
 * through setAdapter. Tapping a row other than the highlighted one makes it the selection, passes
 * its record to the OnItemClick listener and closes the popup. Tapping the highlighted row only
 * closes it. The layout is built in the constructor, so the popup can be shown right away, and
 * showPop, hidePop and isShow wrap the inner PopupWindow.
 */
package com.zenvotia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.data.MGCategoryData;
import com.zenvotia.utils.MGUtils;

import java.util.ArrayList;

public class MGListPopWindow {
	private PopupWindow mPopWindow; // 弹出层
	private TextView mTvTitle;
	private int mWidth; // 宽度
	private static final int DEFAULT_HEIGHT = 300; // 默认的高度
	private ListView mListView;
	private TextView mTv;
	private boolean mHasAdapter = false;
	/**
	 * This is the row drawn highlighted. It starts at 0, so the first row is highlighted until
	 * another is picked, and tapping it first does not call the listener.
	 */
	private int mSelectIndex = 0;
	private Context mCtx;
	private BaseAdapter mAdapter;
	private String[] mStrList;
	private ArrayList<MGCategoryData.CategoryData> mCats;
	private OnItemClick mItemClick;
	public interface OnItemClick{
		public void itemClick(MGCategoryData.CategoryData cat);
	}
	public void setOnItemClick(OnItemClick itemClick){
		mItemClick = itemClick;
	}
	public MGListPopWindow(Context ctx) {
		this(ctx, -1);
	}
	private int mTouchIndex = -1;
	/**
	 * Nothing here assigns it, so it is still -1 when initView runs and the popup is
	 * DEFAULT_HEIGHT pixels tall.
	 */
	private int mHeight = -1; // 高度，-1 时使用默认高度
	/**
	 * -1 selects catelist_bg as the popup background; any other value is used as a drawable
	 * resource id.
	 */
	private int mBgId = -1;
	public MGListPopWindow(Context ctx, int bgId) {
		mCtx = ctx;
		mBgId = bgId;
		initView();
	}

	private void initView() {
		mTv = new TextView(mCtx);
		mListView = new ListView(mCtx);
		mListView.setCacheColorHint(0);
		// 设置渐变效果
		mListView.setFadingEdgeLength(0);
		mListView.setDividerHeight(0);
		// A fully transparent selector hides the list's own press highlight, so the colouring by
		// mSelectIndex in getView is the only highlight.
		Drawable d = new ShapeDrawable();
		// 设置透明值
		d.setAlpha(0);
		mListView.setSelector(d);
		
		// Width is 170 dp converted to pixels, while the height below is in raw pixels.
		mWidth = MGUtils.instance(mCtx).getScreenTools().dip2px(170);
		int height = mHeight == -1 ? DEFAULT_HEIGHT : mHeight;
		LinearLayout ll = new LinearLayout(mCtx);
		ll.setOrientation(LinearLayout.VERTICAL);
		mTvTitle = new TextView(mCtx);
		mTvTitle.setTextColor(Color.WHITE);
		mTvTitle.setGravity(Gravity.CENTER);
		mTvTitle.setTextSize(14);
		ll.addView(mTvTitle, ViewGroup.LayoutParams.MATCH_PARENT, MGUtils.instance(mCtx.getApplicationContext()).getScreenTools().dip2px(34));
		ll.setPadding(0, 5, 0, 0);
		ll.addView(mListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		mPopWindow = new PopupWindow(ll, mWidth, height);
		// 设置获取焦点
		mPopWindow.setFocusable(true);
		// 设置弹出层背景
		if (-1 == mBgId)
			ll.setBackgroundResource(R.drawable.catelist_bg);
		else
			ll.setBackgroundResource(mBgId);
		// A background drawable on the focusable PopupWindow lets it close on a touch outside it
		// or on Back.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener l ){
		mPopWindow.setOnDismissListener(l);
	}
	
	public int getWidth() {
		return mWidth;
	}

	public void setTitleContent(String content) {
		mTvTitle.setText(content);
	}

	public void setAdapter(final ArrayList<MGCategoryData.CategoryData> cats) {
		// Only the first call builds the adapter and click listener; later calls are ignored, even
		// with new categories.
		if (!mHasAdapter) {
			// Names are copied by index, so mStrList[i] and mCats.get(i) describe the same row.
			mStrList = new String[cats.size()];
			mCats = cats;
			for (int i = 0; i < cats.size(); i++) {
				mStrList[i] = cats.get(i).mName;
			}
			mAdapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return mStrList.length;
				}
				@Override
				public Object getItem(int position) {
					return mStrList[position];
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						convertView = LayoutInflater.from(mCtx).inflate(R.layout.text_item, null);
					}

					// The root of the text_item layout must be a TextView for this cast.
					TextView txt = (TextView) convertView;
					Object obj = getItem(position);
					if (obj instanceof CharSequence) {
						txt.setText((CharSequence) obj);
					} else {
						txt.setText(obj.toString());
					}
					if (position == mSelectIndex) {
						txt.setTextColor(Color.WHITE);
						txt.setBackgroundResource(R.drawable.catelist_cell_bg);
					} 
					else {
						txt.setTextColor(mCtx.getResources().getColor(R.color.pull_title_color));
						txt.setBackgroundDrawable(new BitmapDrawable());
					}
					return convertView;
				}
			};
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A position outside the name array only closes the popup.
					if (position < 0 || position >= mStrList.length) {
						hidePop();
						return;
					}
					if (mSelectIndex != position) {
						mSelectIndex = position;
						MGCategoryData.CategoryData cat=mCats.get(position);
						
						if (mItemClick != null){
							mItemClick.itemClick(cat);
							mAdapter.notifyDataSetChanged();
						}
						hidePop();
					} 
					else
						hidePop();
				}
			});
			mHasAdapter = true;
		}
	}

	public boolean isShow() {
		return mPopWindow.isShowing();
	}

	public void showPop(View view, int xOff, int yOff) {
		mPopWindow.showAsDropDown(view, xOff, yOff);
	}

	public void hidePop()
	{
		mPopWindow.dismiss();
	}
}

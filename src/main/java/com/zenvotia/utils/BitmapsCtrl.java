/*
 * Gives its owner a separate MGBitmapPool of 30 entries and a URL-to-view map. When the pool
 * recycles a bitmap, the view registered for that URL gets the drawable from MGUtils.getDefaultMap
 * as its background, so it stops drawing the recycled bitmap. The other calls pass straight
 * through to the pool.
 */
package com.zenvotia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class BitmapsCtrl {
	/**
	 * The pool evicts only once it holds more than this number, so up to 31 bitmaps stay cached.
	 */
	private static final int DEFAULT_COUNT = 30;
	private MGBitmapPool mPool;
	private Context mCtx;
	private Map<String, View> mUrlView = new HashMap<String, View>();
	
	public BitmapsCtrl(Context ctx){
		mCtx = ctx;
		mPool = MGBitmapPool.instance(ctx, DEFAULT_COUNT);
		mPool.setRecycleListener(new MGBitmapPool.OnRecycleListener() {
			@Override
			public void onRecycle(String url) {
				View view = mUrlView.get(url);
				if(view != null)
				view.setBackgroundDrawable(MGUtils.instance(mCtx).getDefaultMap());
			}
		});
	}
	
	public void reqBitmap(String id){
		mPool.reqBitmap(id, false);
	}
	
	public void reqCornerBitmap(String id){
		mPool.reqBitmap(id, true);
	}
	
	public void setPoolCount(int count){
		mPool.setCount(count);
	}

	public void recycleAll(){
		mPool.recycleAll();
	}
	
	public void putUrlView(String url, View view){
		mUrlView.put(url, view);
	}
	
	public void setLoadOverListener(MGBitmapPool.OnLoadOverListener listener){
		mPool.setLoadOverListener(listener);
	}
	
	public Bitmap getBitmap(String url){
		return mPool.getBitmap(url);
	}
}

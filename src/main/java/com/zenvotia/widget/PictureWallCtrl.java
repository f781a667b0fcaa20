/*
 * Turns free-deal records into picture wall items sized for display, and sends page requests to
 * MGApi, whose replies go to the handler given to the constructor.
 */
package com.zenvotia.widget;

import android.content.Context;
import android.os.Handler;

import com.zenvotia.api.MGApi;
import com.zenvotia.data.MGFreedomData;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PictureWallCtrl {

	public interface PictureWallData{

	}
	private Context mCtx;
	private Handler mHandler;
	public PictureWallCtrl(Context ctx, Handler handler) {
		mCtx = ctx;
		mHandler = handler;
	}
	public ArrayList<BasePictureWall.PictureWallItem> formatPicWallData(MGFreedomData data) {
		ArrayList<BasePictureWall.PictureWallItem> list = new ArrayList<BasePictureWall.PictureWallItem>();
		for (int i = 0; i < data.mListData.size(); i++) {
			// Indexes run from 0 within the data passed in, so a page formatted on its own numbers
			// its items from 0.
			BasePictureWall.PictureWallItem item = parsePicWallItem(data.mListData.get(i), i);
			list.add(item);
		}
		return list;
	}
	
	public BasePictureWall.PictureWallItem parsePicWallItem(MGFreedomData.MGFreedomItemData data, int index) {
		BasePictureWall.PictureWallItem item = new BasePictureWall.PictureWallItem();
		item.mUrl = data.mPicUrl;
		item.mId = data.mId;
		item.mIndex = index;
		item.mDiscount = data.mDiscount + " 折";
		int[] xy = new int[2];
		// xy stays {0, 0} when the URL has no size suffix, which gives an item with zero width and
		// height.
		getWidthHeight(item.mUrl, xy);
		item.mWidth = xy[0];
		item.mHeight = xy[1];
		return item;
	}
	// Derives display size from a URL like "_WxH.jpg_W2xH2": width is W2, height keeps the source aspect ratio
	private void getWidthHeight(String url, int[] xy) {
		Pattern pattern = Pattern.compile("_([0-9]+)x([0-9]+)\\.jpg_([0-9]+)x([0-9]+)");
		Matcher matcher = pattern.matcher(url);
		if(matcher.find())
		{
			String wsrc = matcher.group(1);
			String hsrc = matcher.group(2);
			String wdes = matcher.group(3);
			
			xy[0]= Integer.parseInt(wdes);

			float wf = Integer.parseInt(wsrc); 
			float hf = Integer.parseInt(hsrc);
			// For example, _400x600.jpg_200x200 gives width 200 and height 200 * 600 / 400 = 300.
			// Digits beyond int range make parseInt throw NumberFormatException.
			xy[1] = (int) (xy[0] * hf / wf);
		}
	}
	
	/**
	 * reqId is the id MGFreeTuanView's handler switches on: MSG_INIT_FREEDOM for the first page,
	 * MSG_MORE_FREEDOM for more.
	 */
	public void reqData(int reqId, Map<String, String> params) {
		// Packs the handler, reqId and params into one ApiParam and hands it to the MGApi instance
		// for the application context.
		MGApi.ApiParam paramData = MGApi.ApiParam.makeParam(mHandler, reqId, params);
		MGApi.instance(mCtx.getApplicationContext()).reqData(paramData);
	}
}

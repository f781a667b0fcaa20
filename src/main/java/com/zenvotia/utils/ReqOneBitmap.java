/*
 * Requests one image through the API layer and sets it as an ImageView background, either plain or
 * with rounded corners. The request passes this object's Handler and a what code. The reply
 * arrives on that Handler with the Bitmap in msg.obj, and the code selects plain or rounded
 * display.
 */
package com.zenvotia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zenvotia.api.MGApi;
import com.zenvotia.api.MGApiConst;

public class ReqOneBitmap {
	private Context mCtx;
	private ImageView mView;
	
	public ReqOneBitmap(Context ctx) {
		mCtx = ctx;
	}
	
	public void reqNormalBitmap(String url, ImageView view) {
		reqBitmap(url, view, false);
	}
	
	public void reqCornerBitmap(String url, ImageView view) {
		reqBitmap(url, view, true);
	}
	
	public void cancelReq(){}
	
	private void reqBitmap(String picUrl, ImageView view, boolean bCorner) {
		// Only the latest view is kept. If a second request starts before the first reply arrives,
		// both replies are set on the second view.
		mView = view;
		int what;
		if (bCorner) {
			what = MGApiConst.MSG_MAP_CORNER;
		}
		else {
			what = MGApiConst.MSG_MAP;
		}
		MGApi.ApiParam param = MGApi.ApiParam.makeParam(mHandler, picUrl, what);
		MGApi.instance(mCtx).reqBitmap(param);
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;

			switch (msg.what) {
			case MGApiConst.MSG_MAP:
				// A null bitmap leaves the view's background unchanged.
				if (bitmap != null) {
					mView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
				break;
				
			case MGApiConst.MSG_MAP_CORNER:
				if (bitmap != null) {
					Context c = mCtx.getApplicationContext();
					// Uses a 10 px corner radius. The downloaded bitmap is recycled inside the
					// call, and only the new rounded copy is shown.
					Bitmap picRounded = MGUtils.instance(c).getRoundedCornerBitmap(bitmap, 10);
					mView.setBackgroundDrawable(new BitmapDrawable(picRounded));
				}
				break;
			}
		}
	};
}

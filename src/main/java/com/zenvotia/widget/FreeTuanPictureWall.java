/*
 * Subclass of BasePictureWall that only passes the context, attributes and mask view to the base
 * constructor.
 */
package com.zenvotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FreeTuanPictureWall extends BasePictureWall {
	
	public FreeTuanPictureWall(Context ctx, AttributeSet attrs, ImageView mask) {
		super(ctx, attrs, mask);
	}
	
}

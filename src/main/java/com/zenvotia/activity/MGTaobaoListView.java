/*
 * Tuan list variant whose first page is requested with MSG_TAOBAO_GOOD_LIST; everything else comes
 * from MGTuanListView.
 */
package com.zenvotia.activity;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvotia.api.MGApiConst;

public class MGTaobaoListView extends MGTuanListView {

	public MGTaobaoListView(Context context) {
		this(context, null);
	}

	public MGTaobaoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getInitMsg() {
		return MGApiConst.MSG_TAOBAO_GOOD_LIST;
	}

}

/*
 * Settings screen that only runs the base activity's setup and handles no messages.
 */
package com.zenvotia.activity;

import android.os.Bundle;
import android.os.Message;

public class MGSettingAct extends MGBaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void handleMsg(Message msg) {
	}

}

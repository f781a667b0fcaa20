/*
 * Login screen: inflates its form into the base activity's body, checks that both fields are
 * non-empty, and sends the username and password as a MSG_LOGIN request through the inherited
 * reqData. The reply arrives in handleMsg as an MGUserData, which is handed to the user manager
 * before the screen closes with RESULT_OK. The register link opens registration with REQ_TO_LOGIN,
 * and a RESULT_OK coming back from it also closes this screen with RESULT_OK, so the caller gets
 * the same result code either way.
 */
package com.zenvotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.data.MGUserData;
import com.zenvotia.utils.MGActManager;
import com.zenvotia.utils.MGUserManager;
import com.zenvotia.utils.MGUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MGLoginAct extends MGBaseAct {

	/**
	 * Request code passed to the registration screen; onActivityResult here and in MGRegisterAct
	 * match returning results against it.
	 */
	public static final int REQ_TO_LOGIN = 0x23;

	private EditText mUname;
	private EditText mPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.mg_login_body, mBodyLy, true);

		setMGTitle("登录");
		initView();
	}

	private void initView() {
		Button btn = (Button) findViewById(R.id.login_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});

		// 用户名
		View unameLy = findViewById(R.id.login_uname_ly);
		// Both input rows use the same child ids, so each field and label is looked up inside its
		// own row container rather than from the activity root.
		mUname = (EditText) unameLy.findViewById(R.id.login_input);
		TextView unameTv = (TextView) unameLy.findViewById(R.id.login_input_text);
		unameTv.setText("用户名:");

		// 密码
		View passwordLy = findViewById(R.id.login_password_ly);
		mPassword = (EditText) passwordLy.findViewById(R.id.login_input);
		TextView passwordTv = (TextView) passwordLy.findViewById(R.id.login_input_text);
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordTv.setText("密    码:");

		// 免费注册button
		View register = findViewById(R.id.login_register_ly);
		// Unlike the input rows, btn_item_text is looked up from the activity root, not inside the
		// register row.
		TextView registerTv = (TextView) findViewById(R.id.btn_item_text);
		registerTv.setText("注册成为样例站用户");
		// Initial focus goes to the register label rather than to an input field.
		registerTv.requestFocus();

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MGActManager.toRegister(MGLoginAct.this, REQ_TO_LOGIN);
			}
		});

	}

	private void doLogin() {
		// Both values are trimmed, so input of only spaces counts as empty and stops with a toast
		// before any request is sent.
		String uname = mUname.getText().toString().trim();
		String password = mPassword.getText().toString().trim();

		if (uname.length() == 0) {
			MGUtils.instance(this).showShort("请输入用户名");
			return;
		}

		if (password.length() == 0) {
			MGUtils.instance(this).showShort("请输入密码");
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		// The username is URL-encoded before it goes into the parameter map; the password is put
		// in as typed, after trimming.
		map.put("username", URLEncoder.encode(uname));
		map.put("password", password);
		reqData(MGApiConst.MSG_LOGIN, map);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for REQ_TO_LOGIN closes this screen; any other result leaves the form
		// open.
		if (RESULT_OK == resultCode) {
			if (REQ_TO_LOGIN == requestCode) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case MGApiConst.MSG_LOGIN:
			MGUserData data = (MGUserData) msg.obj;
			MGUserManager userManager = MGUtils.instance(this).getUserManager();
			// The user data is stored through the user manager before setResult and finish are
			// called.
			userManager.login(data);

			hideProgress();
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

}

/*
 * Registration form with four labelled inputs (email, nickname, password, confirmation) built from
 * a shared row layout and checked in that order, so the first failing field gets a toast and stops
 * the submit. A valid form is sent as MSG_REGISTER through reqData, and the MGUserData reply in
 * handleMsg logs the user in, opens the tuan list and closes this screen. A text link opens the
 * protocol screen, and onActivityResult closes with RESULT_OK when a REQ_TO_LOGIN request returns
 * OK.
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MGRegisterAct extends MGBaseAct {

	private EditText mMail;
	private EditText mUname;
	private EditText mPassword;
	private EditText mConfirmPassword;
	private TextView mProtocol;
	private Button mBtnRegister;

	private final String TITLE = "注册";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.mg_register, mBodyLy, true);
		initView();
		setMGTitle(TITLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			// Uses the request code defined by MGLoginAct; a RESULT_OK for it closes this screen
			// with RESULT_OK too.
			if (MGLoginAct.REQ_TO_LOGIN == requestCode) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	private void initView() {
		mMail = initLoginInputItem(R.id.register_mail, "电子邮箱：");
		mUname = initLoginInputItem(R.id.register_nick_name, "昵        称：");
		mPassword = initLoginInputItem(R.id.register_password, "密        码：");
		mConfirmPassword = initLoginInputItem(R.id.register_confirm_password, "确认密码：");
		mMail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mProtocol = (TextView) findViewById(R.id.register_protocol);
		mBtnRegister = (Button) findViewById(R.id.register_btn);
		// Initial focus goes to the register button rather than to an input field.
		mBtnRegister.requestFocus();
		initListener();
	}

	/**
	 * 加上标题
	 */
	private EditText initLoginInputItem(int containerId, String text) {
		View container = findViewById(containerId);
		TextView textTv = (TextView) container.findViewById(R.id.login_input_text);
		textTv.setText(text);
		return (EditText) container.findViewById(R.id.login_input);
	}

	private void initListener() {
		mBtnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();

			}
		});

		mProtocol.setClickable(true);
		mProtocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MGRegisterAct.this, MGProtocolAct.class);
				startActivity(intent);
			}
		});
	}

	private void register() {
		String mail = mMail.getText().toString();
		// checkString decides what counts as empty; the fields are not trimmed here, unlike on the
		// login screen.
		if (!mUtils.checkString(mail)) {
			mUtils.showShort("邮箱不能为空");
			return;
		}

		String uname = mUname.getText().toString();
		if (!mUtils.checkString(uname)) {
			mUtils.showShort("昵称不能为空");
			return;
		}

		String password = mPassword.getText().toString();
		if (!mUtils.checkString(password)) {
			mUtils.showShort("密码不能为空");
			return;
		}
		
		String confirmPassword = mConfirmPassword.getText().toString();
		if (!mUtils.checkString(confirmPassword)) {
			mUtils.showShort("确认密码不能为空");
			return;
		}
		
		// Compared exactly, spaces and case included, and only after both fields passed the empty
		// checks.
		if (!password.equals(confirmPassword)) {
			mUtils.showShort("两次密码输入不一致");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		// Only the nickname is URL-encoded; email and password go into the map as typed.
		params.put("uname", URLEncoder.encode(uname));
		params.put("email", mail);
		params.put("password", password);
		reqData(MGApiConst.MSG_REGISTER, params);
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		// Messages other than MSG_REGISTER match no case and are ignored.
		case MGApiConst.MSG_REGISTER:
			hideProgress();
			MGUserData data = (MGUserData) msg.obj;
			MGUserManager userManager = mUtils.getUserManager();
			userManager.login(data);
			// After the login is stored, the tuan list is opened directly; no result is set for
			// the caller.
			MGActManager.toTuanList(this);
			finish();
			break;
		}
	}

}

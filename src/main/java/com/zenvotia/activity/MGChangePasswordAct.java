/*
 * Lets the user change their password. Three input rows share one row layout and are told apart by
 * their parent ids, and a submit button in the title bar checks the fields before sending the old
 * and new passwords. A success reply closes the screen.
 */
package com.zenvotia.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.api.MGApiConst;

import java.util.HashMap;
import java.util.Map;

public class MGChangePasswordAct extends MGBaseAct {

	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mConfirm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated into the base body frame, so it must follow super.onCreate.
		inflater.inflate(R.layout.mg_change_password, mBodyLy, true);
		
		initView();
	}
	
	private void initView() {
		View oldLy = findViewById(R.id.password_old);
		View newLy = findViewById(R.id.password_new);
		View confirm = findViewById(R.id.password_confirm);
		
		// Every row reuses the same child ids, so each lookup goes through its row view; a
		// window-wide lookup would find the first row's field each time.
		mOldPassword = (EditText) oldLy.findViewById(R.id.login_input);
		mNewPassword = (EditText) newLy.findViewById(R.id.login_input);
		mConfirm = (EditText) confirm.findViewById(R.id.login_input);
		
		// The password variation hides the typed characters.
		mOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mUtils.showKeyboard();
		
		TextView oldTv = (TextView) oldLy.findViewById(R.id.login_input_text);
		TextView newTv = (TextView) newLy.findViewById(R.id.login_input_text);
		TextView confirmTv = (TextView) confirm.findViewById(R.id.login_input_text);
		
		oldTv.setText("现在的密码:");
		newTv.setText("新的密码:");
		confirmTv.setText("确认新密码:");
		
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText("提交");
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toChangePassword();
			}
		});
	}
	
	/**
	 * Checks run in order and stop at the first failure, each with its own message: old, new and
	 * confirmation must each pass checkString, then the two new entries must match. For example,
	 * new "abc" with confirmation "abd" passes all three checkString calls and stops at equals.
	 */
	private void toChangePassword() {
		String old = mOldPassword.getText().toString();
		if(!mUtils.checkString(old)) {
			mUtils.showShort("现在的密码不能为空");
		} else {
			String newPw = mNewPassword.getText().toString();
			if(!mUtils.checkString(newPw)) {
				mUtils.showShort("新密码不能为空");
			} else {
				String confirmPw = mConfirm.getText().toString();
				if(!mUtils.checkString(confirmPw)) {
					mUtils.showShort("确认新密码不能为空");
				} else {
					if(!confirmPw.equals(newPw)) {
						mUtils.showShort("两次密码输入不一致");
					} else {
						Map<String, String> map = new HashMap<String, String>();
						// new_pass and old_pass are the keys that MGApi receives in the map.
						map.put("new_pass", newPw);
						map.put("old_pass", old);
						// MSG_CHANGE_PASSWORD comes back as msg.what in handleMsg on success.
						reqData(MGApiConst.MSG_CHANGE_PASSWORD, map);
					}
				}
			}
		}
	}
	
	@Override
	public void handleMsg(Message msg) {
		// The two error codes are handled in MGBaseAct, so only other codes reach this switch.
		switch (msg.what) {
		// password change succeeded
		case MGApiConst.MSG_CHANGE_PASSWORD:
				hideProgress();
				mUtils.showShort("修改密码成功");
				// Closes the screen only on success; after a failure, the screen stays open and
				// the fields keep their text.
				finish();
			break;

		default:
			break;
		}
	}
}

/*
 * Login panel with three third-party sign-in rows from the third_login layout. Each row opens a
 * login screen through MGActManager with its own title and address. The rows share child ids for
 * icon and text, so each is looked up inside its own row. Top, middle and bottom backgrounds make
 * the rows read as one grouped list.
 */
package com.zenvotia.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.utils.MGActManager;

public class MGThirdLoginView extends LinearLayout {
	public MGThirdLoginView(Context context) {
		this(context, null);
	}

	public MGThirdLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.third_login, this, true);
		init();
	}

	private void init() {
		View sinaLy = findViewById(R.id.login_sina_ly);
		sinaLy.setBackgroundResource(R.drawable.my_info_top_bg);
		((ImageView) sinaLy.findViewById(R.id.btn_item_ico)).setImageResource(R.drawable.logo_sina);
		((TextView) sinaLy.findViewById(R.id.btn_item_text)).setText("使用新浪微博帐号登录");
		// A click passes a screen title and a login address to toThirdLogin; the other two rows
		// work the same way.
		sinaLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toThirdLogin("新浪微博登录", 
						"https://www.shop.example/api_atmgj_v220_sign/sinalogin");
			}
		});
		
		View qqLy = findViewById(R.id.login_qq_ly);
		qqLy.setBackgroundResource(R.drawable.my_info_mid_bg);
		((ImageView) qqLy.findViewById(R.id.btn_item_ico)).setImageResource(R.drawable.logo_qq);
		((TextView) qqLy.findViewById(R.id.btn_item_text)).setText("使用QQ帐号登录");
		qqLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toThirdLogin("QQ登录", 
						"https://www.shop.example/api_atmgj_v220_sign/qqlogin");
			}
		});
		
		View taobaoLy = findViewById(R.id.login_taobao_ly);
		taobaoLy.setBackgroundResource(R.drawable.my_info_bottom_bg);
		((ImageView) taobaoLy.findViewById(R.id.btn_item_ico)).setImageResource(R.drawable.logo_taobao);
		((TextView) taobaoLy.findViewById(R.id.btn_item_text)).setText("使用淘宝帐号登录");
		taobaoLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toThirdLogin("淘宝登录", 
						"https://www.shop.example/api_atmgj_v220_sign/tblogin");
			}
		});
		
	}

	private void toThirdLogin(String title, String url) {
		// The view's context must be an Activity; inflated under any other kind of context, this
		// cast throws ClassCastException.
		Activity act = (Activity) getContext();
		MGActManager.toThirdLogin(act, title, url);
	}
}

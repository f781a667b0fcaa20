package com.zenvotia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvotia.ServerTestBase;
import com.zenvotia.api.MGLoginResolver;
import com.zenvotia.data.MGUserData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MGUserManagerTest extends ServerTestBase {

	@Test
	public void loginIsStoredAndLogoutClearsTheSign() {
		MGUtils utils = MGUtils.instance(RuntimeEnvironment.getApplication());
		MGUserManager users = utils.getUserManager();
		assertFalse(users.isLogin());

		MGUserData user = new MGUserData();
		user.mUid = "7";
		user.mName = "小红";
		user.mAvatarUrl = "http://img.tuan.example/avatar/7_64x64.jpg";
		user.mSignInfo = "s1";
		user.mSex = 1;
		user.mSync = 1;
		users.login(user);
		MGUserData stored = utils.getPreferenceManager().getLoginUser();
		assertEquals("7", stored.mUid);
		assertEquals("小红", stored.mName);
		assertEquals("http://img.tuan.example/avatar/7_64x64.jpg", stored.mAvatarUrl);
		assertEquals(1, stored.mSex);
		assertEquals(1, stored.mSyncStatus);
		assertTrue(users.isLogin());
		assertEquals("s1", users.getSign());

		users.logout();
		assertFalse(users.isLogin());
		assertEquals(MGPreferenceManager.DEFAULT_VALUE, utils.getPreferenceManager().getLoginUser().mSignInfo);

		user.mSignInfo = "";
		users.login(user);
		assertFalse("an empty sign is no login", users.isLogin());
	}

	@Test
	public void loginResolverReadsARefusalsCodeAndMessageOnly() throws Exception {
		MGUserData refused = new MGLoginResolver().parseData("{\"status\":{\"code\":\"1002\",\"msg\":\"用户名或密码错误\"}}");
		assertEquals("1002", refused.mCode);
		assertEquals("用户名或密码错误", refused.mMsg);
		assertNull(refused.mSignInfo);

		MGUserData taobao = new MGLoginResolver().parseData("{\"status\":{\"code\":\"1001\",\"msg\":\"\"},\"result\":"
				+ "{\"sign\":\"s\",\"user\":{\"uid\":\"3\",\"uname\":\"u\",\"avatar\":\"a\",\"sid\":\"x9\"}}}");
		assertEquals("x9", taobao.mSid);
		assertEquals(0, taobao.mSex);
	}
}

/*
 * Checks WeChat login from both sides: the login button must send a SendAuth.Req, and
 * WXEntryActivity must turn a queued answer into either a failure toast or a login. The stubbed
 * WXAPIFactory keeps its state in static fields.
 */
package me.quanerex.goddess.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.LoginActivity;
import me.quanerex.goddess.dynamic.PersonDataActivity;
import stubserver.Store;

/** WeChat login: the auth request, then WeChat's answer handed to WXEntryActivity. */
public class WXEntryActivityTest extends AppTestCase {

	/**
	 * Clears the static installed flag, sent requests and queued answers so they do not carry over
	 * into other tests.
	 */
	@After
	public void noWeixin() {
		WXAPIFactory.resetForTest();
	}

	@Test
	public void anAuthAnswerLogsTheWeixinUserIn() throws Exception {
		// Without this flag sendReq returns false and keeps nothing, so the list read below would
		// be empty.
		WXAPIFactory.setInstalledForTest(true);
		LoginActivity start = startApp();
		start.findViewById(R.id.weixinlogin).performClick();
		SendAuth.Req req = (SendAuth.Req) WXAPIFactory.getSentRequestsForTest().get(0);

		// An answer with the matching state but no code counts as a refused grant.
		SendAuth.Resp refused = new SendAuth.Resp();
		refused.state = req.state;
		WXAPIFactory.queueResponseForTest(refused);
		// handleIntent takes the queued answer while the activity is being set up, so the toast
		// and finish are already there.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertEquals("授权登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());

		SendAuth.Resp granted = new SendAuth.Resp();
		granted.state = req.state;
		granted.code = "wx-13804000050";
		WXAPIFactory.queueResponseForTest(granted);
		final WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// The login with the code runs asynchronously, so the test waits for the activity to
		// finish.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		PersonDataActivity data = next(login, PersonDataActivity.class);
		assertEquals("weixin", data.getIntent().getStringExtra("login_type"));
		// The stub server keys a WeChat account as "weixin:" plus the grant code.
		assertTrue(Store.phones.containsKey("weixin:wx-13804000050"));
	}
}

/*
 * Covers the settings screen. It shares an invitation through QQ, WeChat, SMS and mail, with texts
 * and link taken from the stub server. It shows and clears the cache size, and opens help, website
 * and agreement pages with the expected addresses. openSettings reaches MoreActivity from the user
 * centre tab. clearCache waits for the computed size, confirms clearing, and expects 0.0M and a
 * toast. The @After hook clears the share classes' recorded test state.
 */
package me.quanerex.goddess.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.util.Consts;
import stubserver.Store;
import stubserver.StubServer;

/** The settings screen: sharing, the cache, help and about. */
public class MoreActivityTest extends AppTestCase {

	@After
	public void resetStandIns() {
		// The recorded share requests are class-level, so they are cleared to keep requests made
		// here out of later tests.
		WXAPIFactory.resetForTest();
		QQShare.resetForTest();
	}

	/** Opens the settings from the user centre, the main screen's last tab. */
	static MoreActivity openSettings(MainActivity main) throws Exception {
		main.findViewById(R.id.main_tab_center).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.otherlayout).performClick();
		return next(main, MoreActivity.class);
	}

	@Test
	public void sharesTheServersTextsThroughWeChatQQSmsAndMail() throws Exception {
		// WeChat is reported as installed for this test only.
		WXAPIFactory.setInstalledForTest(true);
		final MoreActivity more = openSettings(login("13812000001"));
		String uid = String.valueOf(Store.phones.get("13812000001"));
		String text = "用户0001 邀请你加入女神计划";
		// The invite link carries the user's uid as a query parameter.
		String link = StubServer.DOMAIN + "/page/invite?uid=" + uid;

		more.findViewById(R.id.recommend).performClick();
		assertEquals(View.VISIBLE, more.findViewById(R.id.share_layout).getVisibility());
		// 分享内容到达之前点了不起作用
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tap sits inside the predicate, so it is repeated on every poll until one
				// lands after the share content has arrived.
				more.findViewById(R.id.share_qq_img).performClick();
				return !QQShare.getShareRequestsForTest().isEmpty();
			}
		});
		Bundle qq = QQShare.getShareRequestsForTest().get(0);
		assertEquals("女神计划", qq.getString("title"));
		assertEquals(text, qq.getString("summary"));
		assertEquals(link, qq.getString("targetUrl"));
		assertEquals(StubServer.DOMAIN + "/img/share_logo.png", qq.getString("imageUrl"));

		more.findViewById(R.id.share_weixin_img).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !WXAPIFactory.getSentRequestsForTest().isEmpty();
			}
		});
		SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.getSentRequestsForTest().get(0);
		assertEquals("女神计划", wx.message.title);
		assertEquals(text, wx.message.description);
		assertEquals(link, wx.message.mediaObject.webpageUrl);
		// A thumbnail of at least one byte is attached to the WeChat message.
		assertTrue(wx.message.thumbData.length > 0);

		more.findViewById(R.id.share_shortmsg_img).performClick();
		Intent sms = shadowOf(more).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		// SMS and mail bodies both join the text and the link with one space.
		assertEquals(text + " " + link, sms.getStringExtra("sms_body"));
		more.findViewById(R.id.share_email_img).performClick();
		Intent mail = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("女神计划", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text + " " + link, mail.getStringExtra(Intent.EXTRA_TEXT));

		more.findViewById(R.id.share_botton_btn).performClick();
		// The close button makes the share panel INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, more.findViewById(R.id.share_layout).getVisibility());
	}

	@Test
	public void clearsTheCacheOnlyWhenItHoldsATenthOfAMegabyte() throws Exception {
		MainActivity main = login("13812000002");
		// 40000 zero bytes in the internal cache directory.
		File small = write(new File(main.getCacheDir(), "small"), 40000);
		MoreActivity more = openSettings(main);
		// The shown size is 0.1M, yet this clear leaves the 40000-byte file in place.
		clearCache(more, "0.1M");
		assertTrue(small.exists());

		// The screen is closed and reopened so the size is computed again with the external file
		// present.
		more.finish();
		File big = write(new File(main.getExternalCacheDir(), "big"), 300000);
		more = openSettings(main);
		// With a further 300000 bytes in the external cache, the shown 0.3M is cleared and both
		// files are deleted.
		clearCache(more, "0.3M");
		assertFalse(small.exists());
		assertFalse(big.exists());
	}

	private static File write(File file, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	/** Waits for the size the settings show, then clears the cache through its dialog. */
	private static void clearCache(final MoreActivity more, String size) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The size label fills asynchronously, so the poll waits for any text.
				return text(more.getWindow().getDecorView(), R.id.tvcachesize).length() > 0;
			}
		});
		assertEquals(size, text(more.getWindow().getDecorView(), R.id.tvcachesize));
		more.findViewById(R.id.clearcache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_positive).performClick();
		// Right after confirming, the label reads 0.0M and the completion toast is the latest.
		assertEquals("0.0M", text(more.getWindow().getDecorView(), R.id.tvcachesize));
		assertEquals("清理完成!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpAndAboutOpenTheirPages() throws Exception {
		MoreActivity more = openSettings(login("13812000003"));
		more.findViewById(R.id.help).performClick();
		LoadActivity help = next(more, LoadActivity.class);
		assertEquals("帮助", text(help.getWindow().getDecorView(), R.id.chat_title_room));
		page(help, Consts.SET_HELP);

		more.findViewById(R.id.about).performClick();
		AboutActivity about = next(more, AboutActivity.class);
		about.findViewById(R.id.website).performClick();
		LoadActivity site = next(about, LoadActivity.class);
		assertEquals("官方网站", text(site.getWindow().getDecorView(), R.id.chat_title_room));
		// The website loads the domain root with no query.
		assertEquals(StubServer.DOMAIN + "/", loaded(site));
		about.findViewById(R.id.agreement).performClick();
		LoadActivity agreement = next(about, LoadActivity.class);
		assertEquals("用户协议", text(agreement.getWindow().getDecorView(), R.id.chat_title_room));
		page(agreement, Consts.USER_AGREEMENT);
	}

	private static String loaded(LoadActivity activity) {
		// The address most recently loaded into the screen's WebView.
		return shadowOf((WebView) activity.findViewById(R.id.load_webview)).getLastLoadedUrl();
	}

	/** A page screen loads the address with the user named. */
	private static void page(LoadActivity activity, String address) {
		String url = loaded(activity);
		// The address must start with the expected page plus "?".
		assertTrue(url, url.startsWith(address + "?"));
		// The uid is preceded by "&" and followed by "&token=", so it is neither the first nor the
		// last query parameter.
		assertTrue(url, url.contains("&uid=" + activity.mApplication.getUserInformation().getUid() + "&token="));
	}
}

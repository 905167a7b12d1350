/*
 * Opens a hall page through the create-group entry of the goddess tab's menu. It then plays the
 * web page's side by calling the WVJSB bridge with JSON commands, and checks each answer either as
 * the javascript: URL the WebView loaded last or as the activity started next. The fields hall and
 * webView are set early in the test and read by the helpers call and started, so those helpers
 * work only after that point. Covered are the title bar and its menu, link routing, setting
 * toggles, navigation, payment ordering and the release of voice playback.
 */
package me.quanerex.goddess.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshWebView;
import me.quanerex.goddess.javatojs.WebViewJavascriptBridge;
import me.quanerex.goddess.party.PartyConditionActivity;
import stubserver.PayApi;
import stubserver.StubServer;

/** A hall page: it loads its URL, and the page's bridge calls do what parseData says. */
public class HallActivityTest extends AppTestCase {

	private HallActivity hall;
	private WebView webView;

	@Test
	public void loadsItsPageAndAnswersTheBridge() throws Exception {
		// 女神标签菜单里的建群：列表（带建群链接）到了，加载动画才消失
		MainActivity main = login("13805030001");
		// The loading view hides once the tab's list has arrived; the create link comes with that
		// list, so the menu is used only after it.
		final View loading = main.findViewById(R.id.page_loading_parent_rl_g);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		});
		main.findViewById(R.id.set_img).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.creategroup)
				.performClick();
		hall = next(main, HallActivity.class);
		webView = ((PullToRefreshWebView) hall.findViewById(R.id.loading)).getRefreshableView();
		String url = hall.getIntent().getStringExtra("url");
		assertTrue(url.startsWith(StubServer.DOMAIN + "/page/add_group?"));
		// The WebView must load the hall's URL after getRequestParams has rewritten it.
		assertEquals(hall.getRequestParams(url), shadowOf(webView).getLastLoadedUrl());

		// 标题栏：标题、右边的菜单，点菜单项执行它的 js
		call("{'_CMD_':'SET_HEADER_TITLE','title':'建群'}");
		assertEquals("建群", text(hall.findViewById(R.id.toplayout), R.id.pagetitle));
		// fn carries the menu as a JSON array string of items, each with its text and the js to
		// run.
		call("{'_CMD_':'SET_HEADER_RIGHT','style':3,'value':'更多','type':2,"
				+ "'fn':'[{\"text\":\"分享\",\"fn\":\"share()\"}]'}");
		assertEquals("更多", text(hall.findViewById(R.id.toplayout), R.id.righttv));
		hall.findViewById(R.id.rightlayout).performClick();
		ListView menu = (ListView) shadowOf(hall.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.mylistview);
		assertEquals(1, menu.getAdapter().getCount());
		// Clicking the item loads its fn as a javascript: URL.
		menu.performItemClick(null, 0, 0);
		assertEquals("javascript:share()", shadowOf(webView).getLastLoadedUrl());
		// 再设一次菜单：换成新的一项，不接在旧的后面
		call("{'_CMD_':'SET_HEADER_RIGHT','style':3,'value':'更多','type':2,"
				+ "'fn':'[{\"text\":\"举报\",\"fn\":\"report()\"}]'}");
		hall.findViewById(R.id.rightlayout).performClick();
		menu = (ListView) shadowOf(hall.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.mylistview);
		assertEquals(1, menu.getAdapter().getCount());
		menu.performItemClick(null, 0, 0);
		assertEquals("javascript:report()", shadowOf(webView).getLastLoadedUrl());

		// 页面里的链接：本站的在页面里打开，别的网站交给浏览器，碰不到 WVJSB
		String own = StubServer.DOMAIN + "/page/next";
		// A link on the own domain loads in the page. An outside link keeps the old URL and starts
		// an ACTION_VIEW intent instead.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, own);
		assertEquals(own, shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/a");
		assertEquals(own, shadowOf(webView).getLastLoadedUrl());
		Intent browser = shadowOf(hall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/a", browser.getDataString());

		// 声音、振动、通知开关：init 只回答当前状态，否则切换并保存
		UserInformation user = GoddessPlanApplication.getApplication().getUserInformation();
		// With type init, the reply only reports the current state, on. Without a type, each call
		// flips its setting and replies with the new state; after the three flips all three flags
		// on the user's settings read as set.
		call("{'_CMD_':'HELP_ON_VOICE','type':'init','fn':'voice'}");
		assertEquals("javascript:voice('on')", shadowOf(webView).getLastLoadedUrl());
		call("{'_CMD_':'HELP_ON_VOICE','fn':'voice'}");
		assertEquals("javascript:voice('off')", shadowOf(webView).getLastLoadedUrl());
		call("{'_CMD_':'HELP_ON_SHAKE','fn':'shake'}");
		assertEquals("javascript:shake('off')", shadowOf(webView).getLastLoadedUrl());
		call("{'_CMD_':'HELP_ON_INFORM','fn':'inform'}");
		assertEquals("javascript:inform('off')", shadowOf(webView).getLastLoadedUrl());
		assertTrue(user.getSetting().isHasNoVoice() && user.getSetting().isHasNoVibrate()
				&& user.getSetting().isHasNoNotify());
		call("{'_CMD_':'HELP_ON_VOICE','fn':'voice'}");
		assertEquals("javascript:voice('on')", shadowOf(webView).getLastLoadedUrl());

		// 跳转：另一个大厅页、聊天、用户主页、聚会
		call("{'_CMD_':'GO','url':'http://127.0.0.1/page/next'}");
		assertEquals("http://127.0.0.1/page/next", started(HallActivity.class).getStringExtra("url"));
		call("{'_CMD_':'GO_GROUP_CART','gpid':'501','gpname':'一个群','masterid':10001}");
		Intent chat = started(ChatActivity.class);
		assertEquals("501", chat.getStringExtra("groupId"));
		assertEquals("一个群", chat.getStringExtra("titleStr"));
		call("{'_CMD_':'GO_USER_CENTER','other_uid':'10001'}");
		assertEquals("10001", started(DynamicPersonActivity.class).getStringExtra("otheruid"));
		call("{'_CMD_':'GO_PARTY','group_id':501}");
		assertEquals(501, started(PartyConditionActivity.class).getIntExtra("group_id", 0));

		// 微信付款：只向本站下单，页面给的别的网站不发
		int orders = PayApi.orders.size();
		String pay = "{'_CMD_':'HELP_WEIXIN_PAY','total_fee':'10','fn':'paid','pay_url':'%s/pay/wx'}";
		call(String.format(pay, StubServer.DOMAIN.replace(StubServer.HOST, "localhost")));
		call(String.format(pay, StubServer.DOMAIN));
		waitForToast(hall.getString(R.string.noweixin));
		// The order request ends off the main thread, so the test sleeps and then idles before
		// counting orders.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(orders + 1, PayApi.orders.size());

		// 语音：读不出的文件播放失败，接着暂停不出错；换一段播完时报的是这一段；退出页面时放掉播放器
		final List<ShadowMediaPlayer> players = strictPlayers();
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/坏.amr"), new IOException("坏"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/好.amr"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A file that fails to load answers off at once, and a pause right after still answers
		// pause.
		call("{'_CMD_':'SET_PLAY_VOICE','type':'play','path':'/sdcard/坏.amr','fn':'voice','id':'1'}");
		assertEquals("javascript:voice('1','off')", shadowOf(webView).getLastLoadedUrl());
		call("{'_CMD_':'SET_PLAY_VOICE','type':'pause','path':'','fn':'voice','id':'1'}");
		assertEquals("javascript:voice('1','pause')", shadowOf(webView).getLastLoadedUrl());
		call("{'_CMD_':'SET_PLAY_VOICE','type':'play','path':'/sdcard/好.amr','fn':'voice','id':'2'}");
		assertEquals("javascript:voice('2','play')", shadowOf(webView).getLastLoadedUrl());
		// Playing id 3 replaces id 2. With a 1000 ms duration, two seconds of idling let it
		// finish, and the completion must be reported for id 3.
		call("{'_CMD_':'SET_PLAY_VOICE','type':'play','path':'/sdcard/好.amr','fn':'voice','id':'3'}");
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals("javascript:voice('3','off')", shadowOf(webView).getLastLoadedUrl());
		Fragment page = hall.getSupportFragmentManager().findFragmentById(R.id.hall_fragment_layout);
		// Removing the hall fragment must release the newest player.
		hall.getSupportFragmentManager().beginTransaction().remove(page).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
	}

	/** The page calls the bridge that the fragment gave it under the name WVJSB. */
	private void call(String json) {
		((WebViewJavascriptBridge) shadowOf(webView).getJavascriptInterface("WVJSB")).call(json);
		// Idling runs whatever the bridge call posted, so the WebView's last URL holds the answer
		// when call returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started(Class<?> type) {
		// Takes the next started activity off the queue, so each call consumes one start.
		Intent intent = shadowOf(hall).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}

/*
 * Drives the main activity through its tab bar with Robolectric. After login the goddess tab's
 * fragment fills main_fragment_layout and its tab is selected, and each tab click must swap in
 * that tab's fragment and select the tab. On the dynamic tab it also checks the tab's WebView. A
 * link to another site must leave the page where it is. Voice playback started through the page's
 * WVJSB bridge must be released once the user switches to another tab.
 */
package me.quanerex.goddess.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.chat.ChatListFragment;
import me.quanerex.goddess.hall.CenterFragment;
import me.quanerex.goddess.hall.DynamicFragment;
import me.quanerex.goddess.hall.GroupFragment;
import me.quanerex.goddess.hall.NVGoddessFragment;
import me.quanerex.goddess.hall.NearbyPartyFragment;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshWebView;
import me.quanerex.goddess.javatojs.WebViewJavascriptBridge;
import me.quanerex.goddess.util.Consts;

/** The main screen: its first tab, and the tab bar switching between the hall tabs. */
public class MainActivityTest extends AppTestCase {

	@Test
	public void opensOnTheGoddessTabAndSwitchesTabs() throws Exception {
		MainActivity main = login("13805000001");
		assertTrue(current(main) instanceof NVGoddessFragment);
		assertEquals("女神", text(main.findViewById(R.id.main_fragment_layout), R.id.title_group));
		assertTrue(main.findViewById(R.id.main_tab_goddess).isSelected());

		// The tab helper clicks, drains the main looper so the fragment transaction runs, then
		// checks the fragment type and the tab's selected state. This sequence visits all six tabs
		// and ends back on the first.
		tab(main, R.id.main_tab_group, GroupFragment.class);
		tab(main, R.id.main_tab_party, NearbyPartyFragment.class);
		tab(main, R.id.main_tab_dynamic, DynamicFragment.class);
		WebView page = ((PullToRefreshWebView) main.findViewById(R.id.loading)).getRefreshableView();
		// The dynamic tab's page is loaded from the group list endpoint with a query string
		// appended, so only the prefix up to '?' is fixed.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Consts.API_GROUP_LIST + "?"));
		// 动态页：别的网站的链接交给浏览器；读不出的语音接着暂停不出错；换标签时放掉播放器
		String loaded = shadowOf(page).getLastLoadedUrl();
		// Feeding an outside link to the page's client must leave the last loaded URL as it was.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/a");
		assertEquals(loaded, shadowOf(page).getLastLoadedUrl());
		final List<ShadowMediaPlayer> players = strictPlayers();
		// The bad file throws on load, so its play and the pause after it must pass without an
		// exception. The good file reports a 60000 ms duration, long enough to still be playing
		// when the tab changes below.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/坏.amr"), new IOException("坏"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/好.amr"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(page).getJavascriptInterface("WVJSB");
		bridge.call("{'_CMD_':'SET_PLAY_VOICE','type':'play','path':'/sdcard/坏.amr','fn':'voice','id':'1'}");
		bridge.call("{'_CMD_':'SET_PLAY_VOICE','type':'pause','path':'','fn':'voice','id':'1'}");
		bridge.call("{'_CMD_':'SET_PLAY_VOICE','type':'play','path':'/sdcard/好.amr','fn':'voice','id':'2'}");
		// Idling lets the posted playback steps run before the newest player is checked for
		// STARTED.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		tab(main, R.id.main_tab_chat, ChatListFragment.class);
		// Leaving the dynamic tab must put the newest player into END, that is, released.
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		tab(main, R.id.main_tab_center, CenterFragment.class);
		tab(main, R.id.main_tab_goddess, NVGoddessFragment.class);
	}

	private static void tab(MainActivity main, int tab, Class<?> type) {
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(type.getSimpleName(), type.isInstance(current(main)));
		assertTrue(main.findViewById(tab).isSelected());
	}

	private static Fragment current(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
	}
}

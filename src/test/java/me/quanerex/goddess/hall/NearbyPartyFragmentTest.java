/*
 * Tests the nearby party tab with a fixed location and parties created in the stub server, all at
 * the same place. The first test checks the uploaded position, the first page of ten, paging by
 * dragging until every party has loaded, a pull that brings a new party to the front, and that
 * tapping a row's subject or its member strip opens the party. The second searches by id, first
 * for a party that is not there and then for a real one.
 */
package me.quanerex.goddess.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.location.LocationClient;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.http.NearPartyResponse.PartyInfo;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.party.PartyTestCase;
import stubserver.PartyApi;
import stubserver.Store;

/** The nearby parties tab: the position sent, the parties page by page, a pull, a party, the search. */
public class NearbyPartyFragmentTest extends PartyTestCase {

	/**
	 * Every party gets this position, which matches the fixed location, so all are equally near
	 * and order falls to age.
	 */
	private static final String BEIJING = "{\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"addrStr\":\"北京市东城区\",\"city\":\"北京市\"}";

	@Test
	public void listsTheNearPartiesPageByPageReloadsOnPullAndOpensOne() throws Exception {
		// Fixes the location that the tab reports and searches from.
		LocationClient.setFixForTest(39.9, 116.4, "北京市|北京市|东城区");
		int master = (Integer) Store.newUser("13807000001", "123456", "主人").get("uid");
		for (int i = 1; i <= 25; i++) {
			PartyApi.newParty(master, "聚会" + i, BEIJING);
		}
		MainActivity main = partyTab("13807000002");
		// 位置已上传（"经度:纬度"）
		assertTrue(((String) Store.users.get(Store.phones.get("13807000002")).get("x_y")).startsWith("116.3"));
		// Waits for the tab's list to fill.
		final ListView list = waitForList(main);
		// 第 0 行是下拉头部；第一页 10 个，一样近的新的在前
		assertEquals(11, list.getCount());
		// Of equally near parties the newest, 聚会25, comes first.
		assertEquals("聚会25", text(row(list, 1), R.id.near_party_subject_tv));
		assertEquals("北京市", text(row(list, 1), R.id.near_party_provice_tv));
		assertEquals("主人", text(row(list, 1), R.id.near_party_creator_tv));

		// 慢慢滑到底，一页页加载到最后一页
		waitFor(new Callable<Boolean>() {
			// Each check drags from near the bottom to the top, until the count is every party
			// plus the header row, 25 + 1 = 26.
			public Boolean call() {
				drag(list, list.getHeight() - 10, 10);
				return list.getCount() == PartyApi.parties.size() + 1;
			}
		});
		// Position 25 holds the last and oldest party.
		assertEquals("聚会1", ((PartyInfo) list.getItemAtPosition(25)).getName());

		// 新发起的聚会，下拉刷新后在最前
		PartyApi.newParty(master, "新聚会", BEIJING);
		pullDown(main.findViewById(R.id.nearby_refresh_listview), list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After the pull the list is back to the header and one page of 10.
				return list.getCount() == 11;
			}
		});
		PartyInfo first = (PartyInfo) list.getItemAtPosition(1);
		assertEquals("新聚会", first.getName());

		// 手指点主题或成员头像条，都打开聚会
		tap(row(list, 1).findViewById(R.id.near_party_subject_tv));
		// The intent from tapping the subject is taken before the list is moved.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Places row 1 at the bottom of the list with its whole height showing, then lets the
		// scroll settle.
		list.setSelectionFromTop(1, list.getHeight() - row(list, 1).getHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap(row(list, 1).findViewById(R.id.near_party_smallimg_grid));
		assertEquals(PartyConditionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PartyConditionActivity.class.getName(), intent.getComponent().getClassName());
		// The party screen gets the group id, the party id parsed from its string form, and the
		// theme.
		assertEquals(first.getGroup_id(), intent.getIntExtra("group_id", 0));
		assertEquals(Integer.parseInt(first.getParty_id()), intent.getIntExtra("party_id", 0));
		assertEquals("新聚会", intent.getStringExtra("party_theme"));
	}

	@Test
	public void findsAPartyByItsId() throws Exception {
		int master = (Integer) Store.newUser("13807000003", "123456", "主人").get("uid");
		PartyApi.Party party = PartyApi.newParty(master, "找我", "");
		final MainActivity main = partyTab("13807000004");
		// A search for id 1 finds no party and ends in the toast.
		search(main, "1");
		waitForToast("没有找到这个聚会");

		search(main, String.valueOf(party.gid));
		// The found party opens after the server's answer, so the test waits for a started
		// activity.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PartyConditionActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(party.gid, intent.getIntExtra("group_id", 0));
		assertEquals(party.partyId, intent.getIntExtra("party_id", 0));
	}
}

/*
 * Tests for starting a party from the nearby tab. A successful start stores a group in Store with
 * the creator as its only member and opens the party page; a second start then shows the limit and
 * blocks the next button. A separate test checks, in order, an empty subject, a 26-character
 * subject and a 25-character subject with no location fix, and makes sure none of them creates a
 * group.
 */
package me.quanerex.goddess.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.baidu.location.LocationClient;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import stubserver.Store;

/** Starting a party from the nearby tab's menu. */
public class StartPartyActivityTest extends PartyTestCase {

	@Test
	public void startsAPartyWhichOpensItsPageAndTheLimitHolds() throws Exception {
		MainActivity main = partyTab("13807000010");
		// createParty waits until the city "上海市" shows; that city comes from the fix PartyTestCase
		// sets before each test.
		PartyConditionActivity page = createParty(main, "周末烧烤");
		assertEquals("周末烧烤", text(page, R.id.title));
		assertEquals("用户0010", text(row(members(page), 1), R.id.name));
		// 服务器存下了聚会，创建者是唯一的成员
		int uid = Store.phones.get("13807000010");
		Map<String, Object> group = Store.groups.get(page.condition.getGid());
		assertEquals("周末烧烤", group.get("name"));
		assertEquals(uid, group.get("uid"));
		// The member list is exactly [uid], so the creator is the group's sole member.
		assertEquals(Arrays.asList(uid), group.get("members"));

		// 再发起时已到上限
		page.finish();
		// The finished party page is left behind, and the start page is opened again from the same
		// main screen.
		final StartPartyActivity again = startParty(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.start_party_count_tv).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("您最多可以建立1个聚会", text(again, R.id.start_party_count_tv));
		// At the limit, the next button is not clickable at all, rather than failing on click.
		assertFalse(again.findViewById(R.id.party_right_next_tv).isClickable());
	}

	@Test
	public void refusesAnEmptyOrLongSubjectAndAMissingPlace() throws Exception {
		// Clearing the fix means no city is found, which leads to the location toast below.
		LocationClient.resetForTest();
		StartPartyActivity start = startParty(partyTab("13807000011"));
		assertEquals("主题不超过25个字&如：周末一起去爬山", text(start, R.id.start_party_spec_tv_1));
		start.findViewById(R.id.party_right_next_tv).performClick();
		waitForToast("聚会主题不能为空!");
		// This subject has 26 characters, one over the limit.
		type(start, R.id.start_party_inputname_et, "一二三四五六七八九十一二三四五六七八九十一二三四五六");
		start.findViewById(R.id.party_right_next_tv).performClick();
		waitForToast("聚会主题不能超过25个字!");
		// 定位不到所在城市
		type(start, R.id.start_party_inputname_et, "一二三四五六七八九十一二三四五六七八九十一二三四五");
		start.findViewById(R.id.party_right_next_tv).performClick();
		waitForToast("还未获取到你的地理位置信息");
		assertEquals(View.GONE, start.findViewById(R.id.start_party_loc_parent_ll).getVisibility());
		// No group in Store may belong to this user after the three refusals.
		for (Map<String, Object> group : Store.groups.values()) {
			assertFalse(Store.phones.get("13807000011").equals(group.get("uid")));
		}
	}
}

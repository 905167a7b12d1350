package me.quanerex.goddess.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.party.PartyConditionActivity;

/** A link from a web page: a person's page, a party, or else the main screen. */
public class BrowserJumpActivityTest extends AppTestCase {

	@Test
	public void aLinkOpensAPersonAPartyOrTheMainScreen() throws Exception {
		// The logged-in main screen supplies a PackageManager, which shows which activity the
		// manifest maps the link to.
		MainActivity main = login("13805050001");
		Intent link = link("goddess://jump?goto_type=1&other_uid=10001");
		assertEquals(BrowserJumpActivity.class.getName(),
				main.getPackageManager().resolveActivity(link, 0).activityInfo.name);

		Intent person = jump(link, DynamicPersonActivity.class);
		assertEquals("10001", person.getStringExtra("otheruid"));
		assertTrue(person.getBooleanExtra(BrowserJumpActivity.FROM_WEB, false));
		// goto_type=2 with gid=501 opens the party and passes the gid as the int extra group_id.
		// The same type without a gid falls back to the main-screen proxy, and so does the unknown
		// type 5.
		assertEquals(501, jump(link("goddess://jump?goto_type=2&gid=501"), PartyConditionActivity.class)
				.getIntExtra("group_id", 0));
		jump(link("goddess://jump?goto_type=2"), MainActivityProxy.class);
		Intent other = jump(link("goddess://jump?goto_type=5"), MainActivityProxy.class);

		// 主界面的代理清掉上面的页面，回到主界面
		MainActivityProxy proxy = Robolectric.buildActivity(MainActivityProxy.class, other).setup().get();
		assertTrue(proxy.isFinishing());
		// Peeking leaves the intent queued, so next can still take it and build MainActivity.
		Intent intent = shadowOf(proxy).peekNextStartedActivity();
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		next(proxy, MainActivity.class);
	}

	private static Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
	}

	/**
	 * Checks that the jump screen finished and started the expected class, then hands back that
	 * intent so the caller can check its extras.
	 */
	private static Intent jump(Intent link, Class<?> type) {
		BrowserJumpActivity jump = Robolectric.buildActivity(BrowserJumpActivity.class, link).setup().get();
		assertTrue(jump.isFinishing());
		Intent intent = shadowOf(jump).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}

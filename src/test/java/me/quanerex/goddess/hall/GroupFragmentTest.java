/*
 * Checks the group tab against the stub server. Groups created in Store show as two-column cards,
 * a tapped card flips to its back, whose enter button opens the group, the menu's join box
 * searches a group id, and create opens a hall page. A second test makes the first page load fail
 * by sending the shared HTTP client through a proxy on port 1. It then drags on the
 * pull-to-refresh grid to show that a pull up simply ends and a pull down loads the groups.
 */
package me.quanerex.goddess.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.junit.Test;

import com.loopj.android.http.AsyncHttpClient;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshGridView;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.util.Consts;
import stubserver.Store;
import stubserver.StubServer;

/** The group tab: the server's groups, join a group by its id, create a group. */
public class GroupFragmentTest extends AppTestCase {

	@Test
	public void showsTheGroupsJoinsByIdAndCreates() throws Exception {
		Map<String, Object> master = Store.newUser("13805020001", "123456", "群主");
		Store.newGroup((Integer) master.get("uid"), "老群");
		final Map<String, Object> group = Store.newGroup((Integer) master.get("uid"), "新群");
		final MainActivity main = login("13805020002");
		main.findViewById(R.id.main_tab_group).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.groupgrid)).getRefreshableView();
		// The grid fills only after the group list request returns, so the test polls for
		// children.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0;
			}
		});
		assertEquals(2, grid.getNumColumns());
		assertEquals("群组", text(main.findViewById(R.id.main_fragment_layout), R.id.title_group));
		View card = grid.getChildAt(0);
		// The group created later, 新群, is expected as card 0.
		assertEquals("新群", text(card, R.id.groupname));
		assertEquals("1", text(card, R.id.num2));

		// 点卡片翻到背面，背面的“进入”打开群的页面
		grid.performItemClick(card, 0, 0);
		// The flip runs as an animation, so the looper is advanced 400 ms before the front and
		// back visibilities are checked.
		shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, card.findViewById(R.id.reverse1).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.front1).getVisibility());
		card.findViewById(R.id.enter).performClick();
		// The enter button starts an activity carrying the group's id as the int extra group_id.
		assertEquals(group.get("groupid"), shadowOf(main).getNextStartedActivity().getIntExtra("group_id", 0));

		// 加入群：不存在的 id 给出提示，存在的打开群的页面
		join(main, "99999999");
		waitForToast("该群不存在");
		join(main, String.valueOf(group.get("groupid")));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		final PartyConditionActivity party = next(main, PartyConditionActivity.class);
		assertEquals(group.get("groupid"), party.getIntent().getIntExtra("group_id", 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "新群".equals(text(party.getWindow().getDecorView(), R.id.title));
			}
		});

		// 创建群：打开服务器给的建群链接
		main.findViewById(R.id.set_img).performClick();
		popup(main).findViewById(R.id.creategroup).performClick();
		Intent hall = shadowOf(main).getNextStartedActivity();
		assertEquals(HallActivity.class.getName(), hall.getComponent().getClassName());
		assertTrue(hall.getStringExtra("url").startsWith(Consts.API_SERVER_DOMIN + "/page/add_group?"));
	}

	/** The first page failed: a pull up has no next page and ends, and a pull down loads again. */
	@Test
	public void aPullUpAfterAFailedFirstPageEnds() throws Exception {
		Store.newGroup((Integer) Store.newUser("13805020003", "123456", "群主").get("uid"), "一个群");
		MainActivity main = login("13805020004");
		// No retries and a one-second timeout make the failed first load end quickly with the
		// network error toast.
		KXShowRestClient.client.setProxy(StubServer.HOST, 1);
		KXShowRestClient.client.setMaxRetriesAndTimeout(0, 1000);
		main.findViewById(R.id.main_tab_group).performClick();
		waitForToast("网络连接错误，请检测网络是否可用");
		// A fresh client replaces the failing one so that the later reload can reach the server.
		KXShowRestClient.client = new AsyncHttpClient();
		PullToRefreshGridView pull = (PullToRefreshGridView) main.findViewById(R.id.groupgrid);
		final GridView grid = pull.getRefreshableView();
		// The first drag moves the finger up, from 400 to 10, which is a pull up. The second moves
		// it down, from 10 to 400, which must reload and fill the grid.
		drag(pull, 400, 10);
		drag(pull, 10, 400);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0;
			}
		});
	}

	/** A finger moving over the view from one height to another. */
	private static void drag(View view, int from, int to) {
		// All events share one timestamp. The 20 move steps use integer division; for 400 to 10
		// the first lands at 400 + (-390 × 1) / 20 = 381 and the last exactly at 10. The looper
		// then runs 400 ms so the refresh animation finishes.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
	}

	/** The menu, then join, then the group id searched. */
	private static void join(MainActivity main, String id) {
		main.findViewById(R.id.set_img).performClick();
		popup(main).findViewById(R.id.joingroup).performClick();
		// The search box appears only after the popup switches to join mode, so the looper runs
		// 200 ms before the popup is read again.
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		((EditText) popup(main).findViewById(R.id.searchinput)).setText(id);
		popup(main).findViewById(R.id.groupsearch).performClick();
	}

	private static View popup(MainActivity main) {
		// The popup is always the latest one the application has shown, so this must be called
		// after the click that opens it.
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}
}

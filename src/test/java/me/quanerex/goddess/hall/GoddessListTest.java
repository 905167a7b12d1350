/*
 * Tests the goddess tab's list of users against the stub store: the first load, the cached page
 * shown on return, paging to the end, a pull that reloads, opening a user's page and search by id.
 * Each row holds two users and rows are ordered by uid from the highest down, which the others
 * helper rebuilds from the store to give expected values. The rows, footer and name helpers read
 * the adapter directly, skipping the header and footer views. scrollToEnd and pull drive the list
 * as a user would and wait for the server's pages.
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
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.http.NVGoddessHttpResponse.NVGoddess;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshListView;
import stubserver.DynamicApi;
import stubserver.Store;

/** The goddess tab: the cached page, the server's users page by page, pull, a user's page, search. */
public class GoddessListTest extends AppTestCase {

	@Test
	public void showsTheCacheThenTheServersUsersPageByPage() throws Exception {
		// Creates 22 users, 女神10 to 女神31; the last created, 女神31, is expected first.
		for (int i = 10; i < 32; i++) {
			Store.newUser("138050110" + i, "123456", "女神" + i);
		}
		// 女神31 有一个关注她的人
		DynamicApi.attentions.put(Store.phones.get("13805011010"), new HashSet<Integer>(Arrays.asList(Store.phones.get("13805011031"))));
		// The logged-in account is not among the users above and is left out of the list.
		final MainActivity main = login("13805011100");
		final ListView list = list(main);
		waitFor(firstName(list, "女神31"));
		// The one attention set up above shows as a count of 1 on the first user.
		assertEquals("1", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.likenum_1));

		// 离开再回来：先显示缓存的那一页，服务器的答复到了再换成新的
		main.findViewById(R.id.main_tab_center).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Store.newUser("13805011032", "123456", "新女神");
		// While this thread holds the lock on Store.users, stub server code that synchronizes on
		// that map cannot answer, so the assertion sees the cached page rather than one with 新女神.
		synchronized (Store.users) {
			main.findViewById(R.id.main_tab_goddess).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("女神31", firstName(list(main)));
		}
		// The list is looked up again because returning to the tab can build new views.
		final ListView again = list(main);
		waitFor(firstName(again, "新女神"));

		// 拉到底一页页加载；has_more 为 0 后再拉到底不再加载
		List<Integer> others = others();
		// Two users per row, rounded up: 23 users give (23 + 1) / 2 = 12 rows.
		int all = (others.size() + 1) / 2;
		while (rows(again) < all) {
			int before = rows(again);
			scrollToEnd(again);
			assertTrue(rows(again) > before);
			// The end footer must appear exactly when the last row has loaded.
			assertEquals(rows(again) < all, !"到底了".equals(footer(again)));
		}
		// Scrolling once more at the end must load nothing new.
		scrollToEnd(again);
		assertEquals(all, rows(again));
		assertEquals("到底了", footer(again));
		// The last row starts with the user at index 2 * (rows - 1), which is 22 for 12 rows.
		assertEquals(Store.users.get(others.get(2 * (all - 1))).get("nickname"), name(again, all - 1));

		// 回到顶上下拉，重新加载第一页
		again.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(main.findViewById(R.id.nearby_refresh_listview));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A pull reloads only the first page, here 5 rows.
				return rows(again) == 5;
			}
		});

		// 点第一个用户打开其主页
		again.findViewById(R.id.item_1).performClick();
		// item_1 of the first row is the first user, so its page opens with that uid.
		Intent person = shadowOf(main).getNextStartedActivity();
		assertEquals(DynamicPersonActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(String.valueOf(others.get(0)), person.getStringExtra("otheruid"));

		// 按 id 搜索用户：不存在的提示，存在的打开其主页
		search(main, "99999999");
		// No user has the id 99999999.
		waitForToast("该用户不存在");
		search(main, String.valueOf(others.get(1)));
		// The search answer arrives later, so the test waits until the next started screen is a
		// user page.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(main).peekNextStartedActivity();
				return next != null && DynamicPersonActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		assertEquals(String.valueOf(others.get(1)), shadowOf(main).getNextStartedActivity().getStringExtra("otheruid"));
	}

	/** Scrolls to where the list loads its next page, and waits for the rows of that page. */
	private static void scrollToEnd(final ListView list) throws Exception {
		// Row count before scrolling, to see whether the scroll added a page.
		final int rows = rows(list);
		// 片段在第 list.size()-1 个位置（算上列表头）露出为最后一项时加载下一页
		list.setSelection(rows - 1);
		// Moves the looper's clock 400 ms on so that work posted with a delay runs.
		shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Also stops on the end footer, since on the last page no rows are added.
				return rows(list) > rows || "到底了".equals(footer(list));
			}
		});
	}

	/** Opens the menu, then user search, and searches the id. */
	private static void search(MainActivity main, String id) {
		main.findViewById(R.id.set_img).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.searchgoddess).performClick();
		// Lets the search popup open; it is looked up again because it replaces the menu popup.
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.searchinput)).setText(id);
		popup.getContentView().findViewById(R.id.groupsearch).performClick();
	}

	/** A finger pulling the list down from its top. */
	private static void pull(View view) {
		// Every event shares one time stamp; the finger goes down at y 10, moves in 20 pixel steps
		// from 30 to 390 and lifts at 400.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 400; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** The users that the list shows, newest first: all with their data filled in but the user. */
	private static List<Integer> others() {
		List<Integer> uids = new ArrayList<Integer>();
		for (Map.Entry<Integer, Map<String, Object>> e : Store.users.entrySet()) {
			// Only users with perfect_info 1 are listed, minus the logged-in user.
			if (Integer.valueOf(1).equals(e.getValue().get("perfect_info"))
					&& !e.getKey().equals(Store.phones.get("13805011100"))) {
				uids.add(e.getKey());
			}
		}
		// Highest uid first, the order the list shows.
		Collections.sort(uids, Collections.reverseOrder());
		return uids;
	}

	private static ListView list(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.nearby_refresh_listview)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// No adapter yet counts as no rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of the list's footer, or null before it is added. */
	private static String footer(ListView list) {
		if (list.getFooterViewsCount() == 0) {
			return null;
		}
		// The footer is the adapter's last position.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return text(footer, R.id.quanerex_loadmore_txt);
	}

	private static Callable<Boolean> firstName(final ListView list, final String name) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(firstName(list));
			}
		};
	}

	private static String firstName(ListView list) {
		return rows(list) == 0 ? null : name(list, 0);
	}

	/** The name of the first user of a row (rows follow the list's header). */
	private static String name(ListView list, int row) {
		// A row's item is the list of its users; row numbers are offset by the header views.
		Object users = list.getAdapter().getItem(list.getHeaderViewsCount() + row);
		return ((List<NVGoddess>) users).get(0).getNickname();
	}
}

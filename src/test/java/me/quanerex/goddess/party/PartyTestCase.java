package me.quanerex.goddess.party;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import com.baidu.location.LocationClient;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.gps.GPS;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshListView;
import stubserver.Store;

/**
 * Base of the party tests: the phone is located in Shanghai, and GPS starts afresh as in a new
 * process (it keeps the last fix in a static for 30 seconds).
 */
public abstract class PartyTestCase extends AppTestCase {

	@Before
	public void locate() throws Exception {
		// The fix must be set before GPS is initialised so that init sees Shanghai. The second
		// field, 上海市, is the city that createParty waits for.
		LocationClient.setFixForTest(31.2, 121.4, "上海市|上海市|徐汇区|漕溪北路|1号");
		// GPS is a singleton held in the static _inst; clearing it here makes the getInstance
		// below start without anything the previous test left in it, including a cached fix.
		Field inst = GPS.class.getDeclaredField("_inst");
		inst.setAccessible(true);
		inst.set(null, null);
		GPS.getInstance().init(RuntimeEnvironment.getApplication());
	}

	@After
	public void unlocate() {
		// Drops the stubbed fix so it cannot reach the next test.
		LocationClient.resetForTest();
	}

	public static ListView partyList(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.nearby_refresh_listview)).getRefreshableView();
	}

	/**
	 * Logs the user in and opens the nearby parties tab, once the main screen has sent the
	 * phone's position (a tab that closes cancels the screen's requests).
	 */
	public static MainActivity partyTab(String phone) throws Exception {
		MainActivity main = login(phone);
		final Map<String, Object> user = Store.users.get(Store.phones.get(phone));
		// Wait until the app's own position equals the one the server stored. Clicking the tab
		// earlier would close the main screen's tab and cancel that request.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GoddessPlanApplication.getApplication().getUserInformation().getX_y().equals(user.get("x_y"));
			}
		});
		main.findViewById(R.id.main_tab_party).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Waits for the tab's list to show a page of parties. */
	public static ListView waitForList(MainActivity main) throws Exception {
		final ListView list = partyList(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 1;
			}
		});
		return list;
	}

	/** Opens "start a party" from the tab's menu. */
	public static StartPartyActivity startParty(MainActivity main) throws Exception {
		main.findViewById(R.id.set_img).performClick();
		latestPopup().getContentView().findViewById(R.id.creategroup).performClick();
		return next(main, StartPartyActivity.class);
	}

	/** Starts a party of the name once the phone's city shows, and waits for its page to load. */
	public static PartyConditionActivity createParty(MainActivity main, String name) throws Exception {
		final StartPartyActivity start = startParty(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The city shows only once the location has been resolved; until then the next
				// step refuses with a toast.
				return "上海市".equals(text(start, R.id.start_party_city_tv));
			}
		});
		type(start, R.id.start_party_inputname_et, name);
		start.findViewById(R.id.party_right_next_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return start.isFinishing();
			}
		});
		return loaded(next(start, PartyConditionActivity.class));
	}

	/** Finds a party by its id from the tab's menu; the search opens its page. */
	public static void search(MainActivity main, String id) {
		main.findViewById(R.id.set_img).performClick();
		latestPopup().getContentView().findViewById(R.id.joingroup).performClick();
		// Lets the search popup open, so that latestPopup below returns it rather than the menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		View search = latestPopup().getContentView();
		((EditText) search.findViewById(R.id.searchinput)).setText(id);
		search.findViewById(R.id.groupsearch).performClick();
	}

	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The party page's list: its header, the members, the footer. */
	public static ListView members(PartyConditionActivity page) {
		return (ListView) page.findViewById(R.id.detlist);
	}

	/** The row of the list at an adapter position (the list must show it). */
	public static View row(ListView list, int position) {
		// getChildAt counts only the shown rows. For example, position 5 with first visible 3 is
		// child 2; a row that is not shown gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Drags the list down back to its top, then pulls it, which reloads it. */
	public static void pullDown(View view, ListView list) {
		// This stops once the list is back at its top: the first visible position is at most 1 and
		// the first row is not scrolled above the edge. The 20-drag bound ends the loop if the
		// list never gets there.
		for (int i = 0; i < 20 && (list.getFirstVisiblePosition() > 1 || list.getChildAt(0).getTop() < 0); i++) {
			drag(view, 10, view.getHeight() - 10);
		}
		// From the top, one more downward drag is the pull that reloads.
		drag(view, 10, view.getHeight() - 10);
	}

	/**
	 * Drags a finger slowly down (or up) the view, through its window as a touch arrives, and
	 * holds it still before lifting it (no fling).
	 */
	public static void drag(View view, float fromY, float toY) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Events go to the root view, so coordinates are in the window: the view's window offset
		// plus its middle.
		float x = at[0] + view.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + fromY, 0));
		// There are 24 moves 50 ms apart, but the position is capped at i = 20. The last four
		// moves (200 ms) stay on toY, so the finger is still when it lifts and the list sees no
		// fling velocity.
		for (int i = 1; i <= 24; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x,
					at[1] + fromY + (toY - fromY) * Math.min(i, 20) / 20, 0));
		}
		// The finger lifts 50 ms after the last move at 1200 ms.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1250, MotionEvent.ACTION_UP, x, at[1] + toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the middle of the view with a finger, through its window as a touch arrives. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the looper 500 ms ahead so that work the tap posts with a delay is done before
		// returning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Finds the party by its id from the tab's menu and waits for its page to load. */
	public static PartyConditionActivity openParty(final MainActivity main, int gid) throws Exception {
		search(main, String.valueOf(gid));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		return loaded(next(main, PartyConditionActivity.class));
	}

	private static PartyConditionActivity loaded(final PartyConditionActivity page) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// condition is null until the page has loaded its party.
				return page.condition != null;
			}
		});
		return page;
	}

	/** Clicks an item of the menu dialog shown last. */
	public static void menu(int position) {
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist);
		// No row view is passed; the id is the position.
		items.performItemClick(null, position, position);
	}

	/** Confirms the dialog shown last (its negative button is the confirming one). */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_negative).performClick();
	}
}

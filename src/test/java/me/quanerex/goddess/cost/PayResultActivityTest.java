/*
 * Tests the recharge record screen: an empty account, paging through orders, and reloading with a
 * pull. Each test opens the recharge screen through CostActivityTest.openCost, seeds orders
 * straight into PayApi, and then opens the record screen from the recharge screen's title icon.
 * Rows are read through the PayResultAdapter unwrapped by adapter().
 */
package me.quanerex.goddess.cost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.adapter.PayResultAdapter;
import me.quanerex.goddess.handmark.pulltorefresh.library.PullToRefreshListView;
import stubserver.PayApi;
import stubserver.Store;

/** 充值记录：分页、下拉刷新、没有记录 */
public class PayResultActivityTest extends AppTestCase {

	/** 充值页标题右边的图标打开充值记录 */
	static PayResultActivity openRecords(CostActivity cost) throws Exception {
		cost.findViewById(R.id.chat_title_set_img).performClick();
		// next returns the PayResultActivity started by that tap, so each call opens a new record
		// screen that loads the current orders.
		return next(cost, PayResultActivity.class);
	}

	/** 列表的行（列表可能带着下拉的头部） */
	static PayResultAdapter adapter(ListView list) {
		// A pull-to-refresh list can wrap its adapter in a HeaderViewListAdapter for the header
		// row, and the cast below needs the inner PayResultAdapter either way.
		ListAdapter adapter = list.getAdapter();
		return (PayResultAdapter) (adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	@Test
	public void listsTheOrdersPageByPageAndReloadsOnAPull() throws Exception {
		CostActivity cost = CostActivityTest.openCost("13811000011").get();
		final PayResultActivity empty = openRecords(cost);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.findViewById(R.id.no_rechargerecord).getVisibility() == View.VISIBLE;
			}
		});
		// With no orders the empty note shows and the list itself is gone.
		assertEquals(View.GONE, empty.findViewById(R.id.paylist).getVisibility());

		int uid = Store.phones.get("13811000011");
		// Twelve orders are made after the first screen, so a second record screen is opened to
		// see them.
		for (int i = 0; i < 12; i++) {
			PayApi.newOrder(uid, "10", "alipay");
		}
		final PayResultActivity records = openRecords(cost);
		PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.paylist);
		final ListView list = pull.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		final PayResultAdapter adapter = adapter(list);
		// The first page holds 10 of the 12 orders.
		assertEquals(10, adapter.getCount());
		View row = adapter.getView(0, null, list);
		// The last order made is the newest and shows first.
		Map<String, Object> newest = PayApi.orders.get(PayApi.orders.size() - 1);
		assertEquals("订单号:" + newest.get("billno"), text(row, R.id.orderid));
		assertEquals("金额：￥10(100女神币)", text(row, R.id.ordermoney));
		assertEquals("未付款", text(row, R.id.orderstate));
		assertEquals(adapter.parseTime((String) newest.get("timeline")), text(row, R.id.ordertime));

		// 翻到底加载下一页
		list.setSelection(10);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(list).getCount() == 12;
			}
		});

		// 新付了一单，回到顶部下拉：重新读第一页
		Map<String, Object> paid = PayApi.newOrder(uid, "50", "alipay");
		// The thirteenth order is marked paid, so the reload can show "completed" in its state.
		paid.put("status", 1);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The finger goes down at y 50 and moves to 500, a 450-pixel downward drag, enough for the
		// list to start a refresh.
		float[] ys = { 50, 80, 100, 500 };
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			// Moves are spaced 50 ms apart, and the up comes at 300 ms at the last y.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, ys[3], 0));
		// A refresh reads the first page again, so the count drops from 12 to 10 rather than
		// growing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(list).getCount() == 10;
			}
		});
		row = adapter(list).getView(0, null, list);
		assertEquals("订单号:" + paid.get("billno"), text(row, R.id.orderid));
		assertEquals("金额：￥50(500女神币)", text(row, R.id.ordermoney));
		// The 50-yuan order shows 500 coins and its status 1 reads as done.
		assertEquals("已经完成", text(row, R.id.orderstate));
	}
}

/*
 * Tests the recharge screen against the stub server: the balance and price list, how the pay ways
 * show, and the Alipay client, Alipay web and WeChat flows. openCost logs in a fresh user by
 * phone, walks from the "me" tab to CostActivity and returns its controller once the price list is
 * loaded, so each test starts from its own account. Orders are read from the shared static
 * PayApi.orders by index: each test notes its size first, and the order made by its first pay tap
 * sits at that index. Static switches (PayApi.on, MobileSecurePayer and WXAPIFactory test flags)
 * are set inside try blocks and put back in finally, so a failed assertion cannot leak them into
 * later tests.
 */
package me.quanerex.goddess.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import stubserver.PayApi;
import stubserver.Store;
import stubserver.StubServer;

/** 充值：价格、支付宝客户端与网页、微信 */
public class CostActivityTest extends AppTestCase {

	/** 登录后从“我的”的充值一栏进入充值页，等价格表出来 */
	static ActivityController<CostActivity> openCost(String phone) throws Exception {
		MainActivity main = login(phone);
		main.findViewById(R.id.main_tab_center).performClick();
		// The tab click's work is posted to the main looper, so it is drained here before
		// costlayout can be found and clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.costlayout).performClick();
		// Robolectric only records the started intent; the test checks its target and then builds
		// CostActivity from that same intent, so the screen gets whatever extras the app put in.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CostActivity.class.getName(), intent.getComponent().getClassName());
		final ActivityController<CostActivity> controller = Robolectric.buildActivity(CostActivity.class, intent).setup();
		// The price list gets its adapter only after the server answers, so tests must not read
		// rows before this wait ends.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) controller.get().findViewById(R.id.costlist)).getAdapter() != null;
			}
		});
		// The controller is returned, not just the activity, so a test can drive pause and resume
		// to make the screen reload.
		return controller;
	}

	static int drawable(CostActivity cost, int id) {
		// Gives the resource id the ImageView's drawable was made from; the tests compare it with
		// R.drawable.gou to see which pay way carries the tick.
		return shadowOf(((ImageView) cost.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheBalancePricesAndPayWaysOnEachResume() throws Exception {
		ActivityController<CostActivity> controller = openCost("13811000001");
		final CostActivity cost = controller.get();
		// A user made by openCost starts with a balance of 0.
		assertEquals("0", text(cost.getWindow().getDecorView(), R.id.usercoin));
		ListView list = (ListView) cost.findViewById(R.id.costlist);
		// Three price rows; row 1 is the 500-coin tier priced at 50 yuan.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("500女神币", text(row, R.id.pay_coin_tv));
		assertEquals("￥50", text(row, R.id.pay_rmb_tv));
		assertEquals(View.VISIBLE, cost.findViewById(R.id.alipayclient_ll).getVisibility());
		// With the default pay ways the first way, the Alipay client, is ticked on opening.
		assertEquals(R.drawable.gou, drawable(cost, R.id.choosetag1));

		// 服务器改了余额和付款方式，回到页面时重新读取
		Store.users.get(Store.phones.get("13811000001")).put("coin", 250);
		// PayApi.on is static server state, so it is changed only inside the try and reset in
		// finally.
		PayApi.on = 6;
		try {
			// The new balance and pay ways show only after a pause and resume, which proves the
			// screen reloads on each resume and not just on create.
			controller.pause().resume();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "250".equals(text(cost.getWindow().getDecorView(), R.id.usercoin));
				}
			});
			assertEquals(View.GONE, cost.findViewById(R.id.alipayclient_ll).getVisibility());
			assertEquals(View.VISIBLE, cost.findViewById(R.id.alipaybyway_ll).getVisibility());
			// Once the client way is hidden, the tick moves to the second way, Alipay web.
			assertEquals(R.drawable.gou, drawable(cost, R.id.choosetag2));
			// 没有微信支付时不显示它
			PayApi.on = 3;
			// With PayApi.on at 3 the client way comes back, which the wait below uses as the sign
			// that this second reload is done.
			controller.pause().resume();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return cost.findViewById(R.id.alipayclient_ll).getVisibility() == View.VISIBLE;
				}
			});
			assertEquals(View.GONE, cost.findViewById(R.id.weixin_pay_ll).getVisibility());
		} finally {
			PayApi.on = 7;
		}
	}

	@Test
	public void alipayClientAddsCoinsOnlyForAVerifiedPaidOrder() throws Exception {
		// A fresh phone per test keeps the balance at 0 and the order list separate from the other
		// tests.
		final CostActivity cost = openCost("13811000002").get();
		final Map<String, Object> user = Store.users.get(Store.phones.get("13811000002"));
		int orders = PayApi.orders.size();
		// 付款插件答未付款：订单已签名下单，但不去验证，不加女神币
		cost.findViewById(R.id.pay).performClick();
		// The pay tap shows a dialog; once it is dismissed the first order is placed and answered.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Map<String, Object> order = PayApi.orders.get(orders);
		assertEquals(user.get("uid"), order.get("uid"));
		// The tap uses the default tier, so the order records a paycoin of "10".
		assertEquals("10", order.get("paycoin"));
		assertEquals(0, order.get("status"));
		assertEquals(0, user.get("coin"));
		assertFalse(cost.isFinishing());

		// 测试自己让插件答已付款：服务器验证签名后加上这一档的女神币，页面关闭
		MobileSecurePayer.setPaidForTest(true);
		try {
			// The second tap places a second order, at index orders + 1; the first order stays
			// unpaid.
			cost.findViewById(R.id.pay).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return cost.isFinishing();
				}
			});
		} finally {
			MobileSecurePayer.setPaidForTest(false);
		}
		assertEquals(1, PayApi.orders.get(orders + 1).get("status"));
		assertEquals(0, order.get("status"));
		// The 10-yuan tier is worth 100 coins, so the balance goes from 0 to 100 only after the
		// server marks the second order paid.
		assertEquals(100, user.get("coin"));
		assertEquals(Activity.RESULT_OK, shadowOf(cost).getResultCode());
	}

	@Test
	public void alipayWebPageCountsOnlyAResultOfSuccess() throws Exception {
		final CostActivity cost = openCost("13811000003").get();
		int orders = PayApi.orders.size();
		// Tapping the web row selects Alipay web before paying.
		cost.findViewById(R.id.alipaybyway_ll).performClick();
		cost.findViewById(R.id.pay).performClick();
		// The order is placed on the server before the web page starts, so the test waits for the
		// started activity and does not check it at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(cost).peekNextStartedActivity() != null;
			}
		});
		PayWebViewActivity page = next(cost, PayWebViewActivity.class);
		// 订单的付款页
		String billno = (String) PayApi.orders.get(orders).get("billno");
		WebView web = (WebView) page.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.startsWith(StubServer.DOMAIN + "/pay/wap_page?_input_charset=utf-8&"));

		// 只有转到 result=success 的页面才算付款成功
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A return URL with result=fail keeps the page open and sets no result.
		client.shouldOverrideUrlLoading(web, StubServer.DOMAIN + "/pay/back?out_trade_no=" + billno + "&result=fail");
		assertFalse(page.isFinishing());
		client.shouldOverrideUrlLoading(web, StubServer.DOMAIN + "/pay/back?out_trade_no=" + billno + "&result=success");
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("success", shadowOf(page).getResultIntent().getStringExtra("aliWapPayResult"));
		// 服务器没有收到付款，订单仍未付款
		assertEquals(0, PayApi.orders.get(orders).get("status"));
	}

	@Test
	public void weixinPayNeedsWeixinAndHandsItThePayRequest() throws Exception {
		CostActivity cost = openCost("13811000004").get();
		// Selecting WeChat moves the tick to the third way.
		cost.findViewById(R.id.weixin_pay_ll).performClick();
		assertEquals(R.drawable.gou, drawable(cost, R.id.choosetag3));
		int orders = PayApi.orders.size();
		// WeChat is not installed yet, so the tap only shows a toast and places no order.
		cost.findViewById(R.id.pay).performClick();
		assertEquals("您还未安装微信,暂不支持微信支付", ShadowToast.getTextOfLatestToast());
		assertEquals(orders, PayApi.orders.size());

		// 测试自己装上微信：服务器下单，付款请求交给微信，没有付款
		WXAPIFactory.setInstalledForTest(true);
		try {
			cost.findViewById(R.id.pay).performClick();
			// The pay request goes to WeChat only after the server answers, so the test waits for
			// exactly one sent request.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return WXAPIFactory.getSentRequestsForTest().size() == 1;
				}
			});
			PayReq req = (PayReq) WXAPIFactory.getSentRequestsForTest().get(0);
			Map<String, Object> order = PayApi.orders.get(orders);
			// The billno of the server's order is passed to WeChat as the prepay id.
			assertEquals(order.get("billno"), req.prepayId);
			assertEquals("weixin", order.get("platform"));
			assertEquals(0, order.get("status"));
			assertEquals(0, Store.users.get(Store.phones.get("13811000004")).get("coin"));
		} finally {
			// resetForTest clears the installed flag and the recorded requests, so later tests
			// start with WeChat absent.
			WXAPIFactory.resetForTest();
		}
	}
}

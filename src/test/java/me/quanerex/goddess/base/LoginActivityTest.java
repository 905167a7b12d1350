/*
 * Covers three starts of LoginActivity. A first start shows a five-page guide with the buttons
 * hidden and takes server addresses from the update check. A start carrying a loginCount extra
 * shows the buttons at once. A restart with a saved user goes straight on to MainActivity.
 */
package me.quanerex.goddess.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.util.Consts;
import stubserver.StubServer;

/** The app's start: the guide, its buttons, and a saved user going on to the main screen. */
public class LoginActivityTest extends AppTestCase {

	@Test
	public void firstStartShowsTheGuideThenTheButtons() throws Exception {
		final LoginActivity start = startApp();
		final ViewPager pager = (ViewPager) start.findViewById(R.id.indexpage);
		assertEquals(5, pager.getAdapter().getCount());
		assertNotNull(((android.widget.ImageView) start.findViewById(R.id.pagepoint)).getDrawable());
		View buttons = start.findViewById(R.id.bottom_btn_parent_rl);
		assertEquals(View.GONE, buttons.getVisibility());

		// 翻到最后一页，按钮出现
		pager.setCurrentItem(4, false);
		// After the jump to the last page without animation, a one-pixel fake drag delivers the
		// page-scroll callbacks of a real swipe. The wait below then polls until the button bar is
		// visible.
		pager.beginFakeDrag();
		pager.fakeDragBy(-1);
		pager.endFakeDrag();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return start.findViewById(R.id.bottom_btn_parent_rl).getVisibility() == View.VISIBLE;
			}
		});

		// 检查更新下发的服务器地址已被采用
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Consts holds static fields, so they are compared with the stub server's host,
				// chat port and domain rather than with fixed strings.
				return Consts.API_CHAT_HOST.equals(StubServer.HOST + ":" + StubServer.CHAT_PORT);
			}
		});
		assertEquals(StubServer.DOMAIN + "/img/", Consts.API_IMAGE_HOST);
	}

	@Test
	public void laterStartShowsTheButtonsWhichOpenTheirScreens() throws Exception {
		// A loginCount of 1 marks a start that is not the first one, and the buttons are expected
		// to be visible as soon as setup returns.
		Intent intent = new Intent().putExtra("loginCount", 1);
		LoginActivity start = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.bottom_btn_parent_rl).getVisibility());

		start.findViewById(R.id.regist_btn).performClick();
		assertEquals(NewRegisterActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		start.findViewById(R.id.login_btn).performClick();
		assertEquals(MobileLoginActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		start.findViewById(R.id.weixinlogin).performClick();
		assertEquals(start.getString(R.string.noweixin), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSavedUserGoesOnToTheMainScreen() throws Exception {
		login("13800000001");
		// 重新启动应用：用户从保存的资料中取回
		GoddessPlanApplication app = GoddessPlanApplication.getApplication();
		// Clearing the user and running onCreate again mimics a new process, so the nickname can
		// only come from what the earlier login saved.
		app.setUserInformation(null);
		app.onCreate();
		assertEquals("用户0001", app.getUserInformation().getNickname());
		LoginActivity again = startApp();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Exercises the full-screen photo browser, opened from a profile page's album grid. On the user's
 * own album it checks the n/m counter while swiping, then topping, untopping and deleting through
 * the title menu. On another user's page it saves her avatar to the gallery and reports one of her
 * photos. openPhoto stores the intent it started in the static request field, and closeAndReload
 * reads that field to return the browser's result to the page, so every closeAndReload must follow
 * the openPhoto that opened the same browser. The finished and loaded callables are polled by
 * waitFor.
 */
package me.quanerex.goddess.picture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.dynamic.Pages;
import me.quanerex.goddess.person.JuBaoActivity;
import stubserver.DynamicApi;
import stubserver.Store;
import stubserver.StubServer;

/** Photos full screen: the n/m counter, an own album's top/untop/delete, saving, reporting. */
public class BrowserPictureActivityTest extends AppTestCase {

	@Test
	public void browseMyAlbumThenSaveAndReportHers() throws Exception {
		Map<String, Object> she = Store.newUser("13808000031", "123456", "女神0031");
		// Her avatar is a 60x60 picture, and she has one 60x40 photo, so her album opens at
		// position 0.
		she.put("userface", StubServer.DOMAIN + "/img/" + DynamicApi.newPicture(Pages.picture(60, 60)));
		DynamicApi.newPhoto((Integer) she.get("uid"), DynamicApi.newPicture(Pages.picture(60, 40)));
		final int me = (Integer) Store.newUser("13808000032", "123456", "用户0032").get("uid");
		// Exactly three photos for this user, so every counter on this album reads n/3.
		for (int i = 0; i < 3; i++) {
			DynamicApi.newPhoto(me, DynamicApi.newPicture(Pages.picture(60, 40)));
		}
		MainActivity main = login("13808000032");
		DynamicPersonActivity page = Pages.myPage(main);

		// 第 2 张全屏，滑到第 3 张
		BrowserPictureActivity browser = openPhoto(page, 1);
		assertEquals("2/3", text(browser.getWindow().getDecorView(), R.id.chat_title_room));
		// One leftward swipe advances the pager one page: 2/3 becomes 3/3.
		swipeLeft(browser);
		assertEquals("3/3", text(browser.getWindow().getDecorView(), R.id.chat_title_room));

		// 置顶：它排到最前
		final Map<String, Object> first = DynamicApi.photos.get(me).get(0);
		browser.findViewById(R.id.chat_title_set_img).performClick();
		Pages.chooseMenu(0);
		browser = closeAndReload(page, browser, first, true);
		// 取消置顶
		browser.findViewById(R.id.chat_title_set_img).performClick();
		Pages.chooseMenu(0);
		browser = closeAndReload(page, browser, first, false);
		// 删除，确认后
		browser.findViewById(R.id.chat_title_set_img).performClick();
		// Menu item 1 deletes, but only after the confirmation dialog's positive button.
		Pages.chooseMenu(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_positive).performClick();
		waitFor(finished(browser));
		// The store drops from three photos to two.
		assertEquals(2, DynamicApi.photos.get(me).size());

		// 她的头像全屏保存到手机；她的照片可以举报
		main.findViewById(R.id.main_tab_goddess).performClick();
		// The goddess tab fills its list asynchronously, so item_1 may not exist right after the
		// tab click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.item_1) != null;
			}
		});
		main.findViewById(R.id.item_1).performClick();
		DynamicPersonActivity hers = next(main, DynamicPersonActivity.class);
		waitFor(loaded(hers));
		hers.getWindow().getDecorView().findViewById(R.id.userface).performClick();
		BrowserPictureActivity face = next(hers, BrowserPictureActivity.class);
		// An avatar opens a one-picture browser whose counter is the page_textview, not the
		// chat_title_room used for albums.
		assertEquals("1/1", text(face.getWindow().getDecorView(), R.id.page_textview));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // 手机插着存储卡
		face.findViewById(R.id.save_icon_imageview).performClick();
		waitForToast(face.getString(R.string.image_save_tips1));
		// The first insert recorded by the application's resolver targets the external images
		// table.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(RuntimeEnvironment.getApplication()
				.getContentResolver()).getInsertStatements().get(0).getUri());

		BrowserPictureActivity photo = openPhoto(hers, 0);
		photo.findViewById(R.id.chat_title_set_img).performClick();
		Pages.chooseMenu(0);
		// On someone else's photo, menu item 0 starts the report screen instead of topping. The
		// defaults of -1 and 0 make a missing extra fail the checks that follow.
		Intent report = shadowOf(photo).getNextStartedActivity();
		assertEquals(JuBaoActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(JuBaoActivity.ReportObjectType.Picture.ordinal(), report.getIntExtra("jubao_src", -1));
		// The report's detail_id is her photo's img_id widened to long.
		assertEquals(((Integer) DynamicApi.photos.get(she.get("uid")).get(0).get("img_id")).longValue(),
				report.getLongExtra("detail_id", 0));
	}

	/** Opens the photo at the position of the page's album. */
	private static BrowserPictureActivity openPhoto(DynamicPersonActivity page, int position) throws Exception {
		waitFor(loaded(page));
		GridView grid = album(page);
		// Both the position and the id passed to the click equal the grid position.
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Kept so that closeAndReload can pass the browser's result back under the same request.
		request = shadowOf(page).getNextStartedActivity();
		return Pages.open(request, BrowserPictureActivity.class);
	}

	/**
	 * Shared between openPhoto and closeAndReload. It holds only the most recent browser request.
	 */
	private static Intent request;

	/** After a menu action the browser closes, the page reloads its album and opens the first photo. */
	private static BrowserPictureActivity closeAndReload(final DynamicPersonActivity page, BrowserPictureActivity browser,
			Map<String, Object> photo, final boolean top) throws Exception {
		waitFor(finished(browser));
		// A positive order marks a topped photo, so this holds true after topping and false after
		// untopping.
		assertEquals(top, (Integer) photo.get("order") > 0);
		// Returns the browser's result to the page for the intent that started it.
		Pages.passResult(page, request, browser);
		// 置顶的照片在最前，带“指定”标记
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The album can be null or empty while reloading. The poll ends only once the
				// first cell exists and its dingzhi badge is visible exactly when top is true.
				View first = album(page) == null ? null : album(page).getChildAt(0);
				return first != null && (first.findViewById(R.id.dingzhi).getVisibility() == View.VISIBLE) == top;
			}
		});
		// The album's first photo is reopened so the next menu action works on the photo that was
		// just moved.
		return openPhoto(page, 0);
	}

	private static Callable<Boolean> finished(final BrowserPictureActivity browser) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return browser.isFinishing();
			}
		};
	}

	private static Callable<Boolean> loaded(final DynamicPersonActivity page) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Loaded means the grid exists and has at least one child view.
				return album(page) != null && album(page).getChildCount() > 0;
			}
		};
	}

	private static GridView album(DynamicPersonActivity page) {
		// The album grid is looked up as the userface view inside myviewpager.
		return (GridView) page.getWindow().getDecorView().findViewById(R.id.myviewpager).findViewById(R.id.userface);
	}

	/** A finger moving from right to left over the pager. */
	private static void swipeLeft(BrowserPictureActivity browser) throws Exception {
		View pager = browser.findViewById(R.id.pager);
		long t = SystemClock.uptimeMillis();
		// The finger moves along the vertical middle and starts 10 px inside the right edge.
		int y = pager.getHeight() / 2, w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves come 10 ms apart, each w/12 further left. For w = 480 the x runs 430, 390
			// … 70, covering 400 px (10/12 of the width) in 100 ms.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * w / 12, y, 0));
		}
		// The finger lifts at t+110 at the last move's x, so the gesture ends without a jump.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w - 10 - 10 * w / 12, y, 0));
		// Gives the pager a second to settle on the new page before the counter is read.
		Pages.pause(1000);
	}
}

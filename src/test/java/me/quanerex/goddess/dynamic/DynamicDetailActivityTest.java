package me.quanerex.goddess.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.person.JuBaoActivity;
import stubserver.DynamicApi;
import stubserver.Store;

/** A post's detail: its comments and older ones, deleting one's own, reporting another's. */
public class DynamicDetailActivityTest extends AppTestCase {

	@Test
	public void detailLoadsOlderCommentsThenDeleteMineAndReportHers() throws Exception {
		Map<String, Object> she = Store.newUser("13808000051", "123456", "女神0051");
		int her = (Integer) she.get("uid");
		int hers = DynamicApi.newArticle(her, "她的动态");
		int me = (Integer) Store.newUser("13808000052", "123456", "用户0052").get("uid");
		int mine = DynamicApi.newArticle(me, "我的动态", DynamicApi.newPicture(Pages.picture(60, 40)));
		for (int i = 1; i <= 12; i++) {
			DynamicApi.newComment(mine, her, "评论" + i);
		}
		final MainActivity main = login("13808000052");
		final DynamicPersonActivity page = Pages.myPage(main);
		Intent request = openPost(page, "我的动态");
		final DynamicDetailActivity detail = Pages.open(request, DynamicDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments(detail) == 10;
			}
		});
		assertEquals(true, Pages.shows(detail.getWindow().getDecorView(), R.id.replycontent, "评论12"));
		detail.findViewById(R.id.loadmoreinfo).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments(detail) == 12;
			}
		});
		assertEquals(true, Pages.shows(detail.getWindow().getDecorView(), R.id.replycontent, "评论1"));

		// 作者确认后删除，个人主页随之刷新
		detail.findViewById(R.id.chat_title_set_img).performClick();
		Pages.chooseMenu(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_positive).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertFalse(DynamicApi.articles.containsKey(mine));
		Pages.passResult(page, request, detail);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Pages.shows(page.getWindow().getDecorView(), R.id.itemsign, "我的动态");
			}
		});

		// 举报她的动态
		main.findViewById(R.id.main_tab_goddess).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.item_1) != null;
			}
		});
		main.findViewById(R.id.item_1).performClick();
		DynamicPersonActivity herPage = next(main, DynamicPersonActivity.class);
		DynamicDetailActivity herPost = Pages.open(openPost(herPage, "她的动态"), DynamicDetailActivity.class);
		herPost.findViewById(R.id.chat_title_set_img).performClick();
		Pages.chooseMenu(0);
		Intent report = shadowOf(herPost).getNextStartedActivity();
		assertEquals(JuBaoActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(JuBaoActivity.ReportObjectType.Dynamic.ordinal(), report.getIntExtra("jubao_src", -1));
		assertEquals(her, report.getLongExtra("jubao_src_id", 0));
		assertEquals(hers, report.getLongExtra("detail_id", 0));
	}

	/** Taps the post's text on a person page; returns the request that opens its detail. */
	private static Intent openPost(final DynamicPersonActivity page, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Pages.shows(page.getWindow().getDecorView(), R.id.itemsign, text);
			}
		});
		ListView list = (ListView) page.findViewById(R.id.xListView);
		list.getChildAt(1).findViewById(R.id.itemsign).performClick();
		return shadowOf(page).getNextStartedActivity();
	}

	private static int comments(DynamicDetailActivity detail) {
		View list = detail.findViewById(R.id.critical);
		return list == null || ((ListView) list).getAdapter() == null ? 0 : ((ListView) list).getAdapter().getCount();
	}
}

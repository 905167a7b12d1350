/*
 * Tests a post's detail screen through the app and the stub server: a comment list loaded in
 * pages, deleting one's own post, reporting another's, and commenting, replying and liking. Posts,
 * comments and users are put straight into Store and DynamicApi, the user logs in, and the detail
 * is reached by tapping the post on a person page (openPost) and starting the returned intent with
 * Pages.open. comments() reads the list count and gives 0 until the list has an adapter, so it can
 * be polled safely inside waitFor. Server effects are checked in DynamicApi.articles after each
 * action.
 */
package me.quanerex.goddess.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.person.JuBaoActivity;
import stubserver.DynamicApi;
import stubserver.Store;
import stubserver.StubServer;

/** A post's detail: its comments and older ones, commenting, replying and liking, deleting one's own, reporting another's. */
public class DynamicDetailActivityTest extends AppTestCase {

	@Test
	public void detailLoadsOlderCommentsThenDeleteMineAndReportHers() throws Exception {
		Map<String, Object> she = Store.newUser("13808000051", "123456", "女神0051");
		int her = (Integer) she.get("uid");
		int hers = DynamicApi.newArticle(her, "她的动态");
		int me = (Integer) Store.newUser("13808000052", "123456", "用户0052").get("uid");
		// Twelve comments are made in order, so "评论12" is the newest and "评论1" the oldest.
		int mine = DynamicApi.newArticle(me, "我的动态", DynamicApi.newPicture(Pages.picture(60, 40)));
		for (int i = 1; i <= 12; i++) {
			DynamicApi.newComment(mine, her, "评论" + i);
		}
		final MainActivity main = login("13808000052");
		final DynamicPersonActivity page = Pages.myPage(main);
		Intent request = openPost(page, "我的动态");
		final DynamicDetailActivity detail = Pages.open(request, DynamicDetailActivity.class);
		// The first load brings 10 of the 12 comments, and the newest one is among them.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments(detail) == 10;
			}
		});
		assertEquals(true, Pages.shows(detail.getWindow().getDecorView(), R.id.replycontent, "评论12"));
		// Load more fetches the last 2 older comments, so the count reaches 12 and "评论1" appears.
		detail.findViewById(R.id.loadmoreinfo).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments(detail) == 12;
			}
		});
		assertEquals(true, Pages.shows(detail.getWindow().getDecorView(), R.id.replycontent, "评论1"));

		// 作者确认后删除，个人主页随之刷新
		detail.findViewById(R.id.chat_title_set_img).performClick();
		// On the author's own post, menu entry 0 asks to delete, and the dialog's positive button
		// confirms it.
		Pages.chooseMenu(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_positive).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		// The article is removed on the server before the detail closes.
		assertFalse(DynamicApi.articles.containsKey(mine));
		// The detail's result is handed back to the person page that asked for it, and only then
		// does the page drop the deleted post.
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
		// The newest user in the goddess list, item_1, is her, so this opens her person page.
		DynamicPersonActivity herPage = next(main, DynamicPersonActivity.class);
		DynamicDetailActivity herPost = Pages.open(openPost(herPage, "她的动态"), DynamicDetailActivity.class);
		herPost.findViewById(R.id.chat_title_set_img).performClick();
		// On someone else's post the same entry 0 starts a report and does not delete.
		Pages.chooseMenu(0);
		Intent report = shadowOf(herPost).getNextStartedActivity();
		assertEquals(JuBaoActivity.class.getName(), report.getComponent().getClassName());
		// The report names the post type by its enum ordinal, her uid as the reported user and her
		// post's id as the detail.
		assertEquals(JuBaoActivity.ReportObjectType.Dynamic.ordinal(), report.getIntExtra("jubao_src", -1));
		assertEquals(her, report.getLongExtra("jubao_src_id", 0));
		assertEquals(hers, report.getLongExtra("detail_id", 0));
	}

	@Test
	public void commentReplyAndLike() throws Exception {
		int her = (Integer) Store.newUser("13808100001", "123456", "女神0001").get("uid");
		int me = (Integer) Store.newUser("13808100002", "123456", "用户0002").get("uid");
		int mine = DynamicApi.newArticle(me, "求评论");
		// Her comment's reply_id is kept so the reply made below can be matched to it.
		Map<String, Object> hers = DynamicApi.newComment(mine, her, "沙发");
		final DynamicDetailActivity detail = Pages.open(openPost(Pages.myPage(login("13808100002")), "求评论"),
				DynamicDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments(detail) == 1;
			}
		});
		// 评论动态
		popup(detail, R.id.commendlinear);
		type(detail, R.id.comment_body, "我的评论");
		detail.findViewById(R.id.comment_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments(detail) == 2;
			}
		});
		// 点她的评论回复她
		TextView sofa = (TextView) ((ListView) detail.findViewById(R.id.critical)).getChildAt(0).findViewById(R.id.replycontent);
		((Spanned) sofa.getText()).getSpans(0, sofa.length(), ClickableSpan.class)[0].onClick(sofa);
		// Tapping her name in the comment switches the input into reply mode, shown by the hint
		// naming her.
		assertEquals("回复女神0001:", ((TextView) detail.findViewById(R.id.comment_body)).getHint().toString());
		type(detail, R.id.comment_body, "我的回复");
		detail.findViewById(R.id.comment_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments(detail) == 3;
			}
		});
		assertEquals(true, Pages.shows(detail.getWindow().getDecorView(), R.id.replycontent, "我的回复"));
		// A reply shows a name line in the form "replier回复receiver".
		assertEquals(true, Pages.shows(detail.getWindow().getDecorView(), R.id.replyname, "用户0002回复女神0001"));
		List<?> stored = (List<?>) DynamicApi.articles.get(mine).get("comments");
		// Stored comments are kept in order: 0 is hers, 1 is the comment on the post, of type 1,
		// aimed at the post id and its author; 2 is the reply, of type 2, aimed at her comment's
		// reply_id and at her.
		assertEquals(StubServer.map("send_msg", "我的评论", "reply_msg_type", 1, "reply_comment_id", mine, "reciver_uid", me),
				part((Map<?, ?>) stored.get(1)));
		assertEquals(StubServer.map("send_msg", "我的回复", "reply_msg_type", 2, "reply_comment_id", hers.get("reply_id"),
				"reciver_uid", her), part((Map<?, ?>) stored.get(2)));

		// 点赞，再赞一次
		popup(detail, R.id.lovecancel);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail.getWindow().getDecorView(), R.id.observernum).equals("1");
			}
		});
		// The like is stored on the server as the liker's uid.
		assertEquals(Arrays.asList(me), DynamicApi.articles.get(mine).get("loves"));
		popup(detail, R.id.lovecancel);
		// A second like is refused in the app with a toast.
		assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the post's comment button and then the entry of the popup it shows. */
	private static void popup(DynamicDetailActivity detail, int entry) {
		// The comment button opens a popup whose content holds the comment and like entries.
		detail.findViewById(R.id.saybtn).performClick();
		shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	private static Map<String, Object> part(Map<?, ?> comment) {
		// Keeps only the four fields under test, so the stored comment can be compared with a map
		// without its ids and times.
		return StubServer.map("send_msg", comment.get("send_msg"), "reply_msg_type", comment.get("reply_msg_type"),
				"reply_comment_id", comment.get("reply_comment_id"), "reciver_uid", comment.get("reciver_uid"));
	}

	/** Taps the post's text on a person page; returns the request that opens its detail. */
	private static Intent openPost(final DynamicPersonActivity page, final String text) throws Exception {
		// The page loads its posts from the server, so this waits until the post's text shows
		// before tapping.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Pages.shows(page.getWindow().getDecorView(), R.id.itemsign, text);
			}
		});
		ListView list = (ListView) page.findViewById(R.id.xListView);
		// Child 1 is tapped, not child 0: the person list holds extra rows besides the posts (10
		// posts give a count of 12 in the person page test).
		list.getChildAt(1).findViewById(R.id.itemsign).performClick();
		return shadowOf(page).getNextStartedActivity();
	}

	private static int comments(DynamicDetailActivity detail) {
		View list = detail.findViewById(R.id.critical);
		// Gives 0 while the list or its adapter is missing, so polling before the load does not
		// throw.
		return list == null || ((ListView) list).getAdapter() == null ? 0 : ((ListView) list).getAdapter().getCount();
	}
}

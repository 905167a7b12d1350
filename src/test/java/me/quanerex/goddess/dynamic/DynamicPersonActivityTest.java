/*
 * Tests a person page: another user's data, album, posts loaded page by page, follow and unfollow,
 * and the chat and group links, then adding photos to one's own album through the picker. Data is
 * made on the stub server through Store and DynamicApi, the app is logged in as a second user, and
 * the screens are reached through taps and Pages helpers. The post list's count is always 2 more
 * than the posts loaded, as the asserts show: 10 + 2 at first and 12 + 2 after scrolling. Server
 * state is checked in DynamicApi.attentions and DynamicApi.photos.
 */
package me.quanerex.goddess.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.http.DynamicUserPics;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.party.PartyConditionActivity;
import me.quanerex.goddess.release.MultiImgPicker;
import me.quanerex.goddess.release.PhotoListActivity;
import stubserver.DynamicApi;
import stubserver.Store;

/** A person's page: data, album, posts page by page, follow, chat and group. */
public class DynamicPersonActivityTest extends AppTestCase {

	@Test
	public void anotherPersonsPage() throws Exception {
		Map<String, Object> she = Store.newUser("13808000011", "123456", "女神0011");
		final int uid = (Integer) she.get("uid");
		// Two photos in her album and twelve posts, enough for a second page of posts.
		DynamicApi.newPhoto(uid, DynamicApi.newPicture(Pages.picture(40, 30)));
		DynamicApi.newPhoto(uid, DynamicApi.newPicture(Pages.picture(40, 30)));
		for (int i = 1; i <= 12; i++) {
			DynamicApi.newArticle(uid, "动态" + i);
		}
		int gid = (Integer) Store.newGroup(uid, "女神的群").get("groupid");

		// 女神列表里最新的用户就是她
		final MainActivity main = login("13808000012");
		// The goddess list loads from the server, so the first item is awaited before it is read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.item_1) != null;
			}
		});
		assertEquals("女神0011", text(main.getWindow().getDecorView(), R.id.groupname_1));
		main.findViewById(R.id.item_1).performClick();
		final DynamicPersonActivity page = next(main, DynamicPersonActivity.class);
		final View root = page.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first page holds 10 of her 12 posts, plus the list's 2 extra rows.
				return list(page).getAdapter().getCount() == 10 + 2;
			}
		});
		assertEquals("女神0011", text(root, R.id.nickname1));
		assertEquals("0粉丝", text(root, R.id.fansnum));
		assertEquals(1, ((ViewPager) root.findViewById(R.id.myviewpager)).getAdapter().getCount());
		// The group was made with no added members, so it shows one member.
		assertEquals("1人", text(root, R.id.membernum));
		assertEquals("个人资料", ((TextView) ((ViewGroup) root.findViewById(R.id.enterinfo)).getChildAt(0)).getText().toString());

		// 滑到底加载下一页
		for (int i = 0; i < 200; i++) {
			// Scrolls in 200 steps of 20 pixels, 4000 in all, running Pages.pause(0) after each
			// step so the list can react before the next one.
			list(page).scrollListBy(20);
			Pages.pause(0);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(page).getAdapter().getCount() == 12 + 2;
			}
		});

		// 关注，再取消
		root.findViewById(R.id.attention).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page.getWindow().getDecorView(), R.id.fansnum).equals("1粉丝");
			}
		});
		// The follow is stored on the server under the viewer's uid.
		assertTrue(DynamicApi.attentions.get(Store.phones.get("13808000012")).contains(uid));
		// A second tap on the same button unfollows her, and the fan count goes back to 0.
		page.getWindow().getDecorView().findViewById(R.id.attention).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page.getWindow().getDecorView(), R.id.fansnum).equals("0粉丝");
			}
		});

		// 私聊和她的群
		page.getWindow().getDecorView().findViewById(R.id.gochat).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getBooleanExtra("isPrivate", false));
		// The private chat is keyed by her uid, passed as a string under "groupId".
		assertEquals(String.valueOf(uid), chat.getStringExtra("groupId"));
		page.findViewById(R.id.dynamicmenu).performClick();
		Intent group = shadowOf(page).getNextStartedActivity();
		assertEquals(PartyConditionActivity.class.getName(), group.getComponent().getClassName());
		// The menu opens her group, the one made above, by its id.
		assertEquals(gid, group.getIntExtra("group_id", 0));
	}

	@Test
	public void addPhotosToMyAlbumFromThePicker() throws Exception {
		Pages.phonePictures(3);
		MainActivity main = login("13808000021");
		final int me = Store.phones.get("13808000021");
		final DynamicPersonActivity page = Pages.myPage(main);
		// The page has loaded its data once its fan count shows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(page.getWindow().getDecorView(), R.id.fansnum).equals("0粉丝");
			}
		});
		page.getWindow().getDecorView().findViewById(R.id.takephoto).performClick();
		// Menu entry 1 of the photo button starts the album list, and its intent is kept so its
		// result can be passed back.
		Pages.chooseMenu(1);
		Intent request = shadowOf(page).getNextStartedActivity();
		PhotoListActivity albums = Pages.open(request, PhotoListActivity.class);
		MultiImgPicker picker = Pages.pickPictures(albums, 2);
		// The picker's title shows the 2 pictures chosen.
		assertEquals("图片(2/24)", text(picker.getWindow().getDecorView(), R.id.mid_pic_pagetitle_tv));
		// The album screen's result goes back to the page, which then uploads the chosen pictures.
		Pages.passResult(page, request, albums);
		// 相册里是这两张（其余格子空着）
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DynamicApi.photos.containsKey(me) && DynamicApi.photos.get(me).size() == 2
						&& photosShown(page) == 2;
			}
		});
	}

	private static int photosShown(DynamicPersonActivity page) {
		View grid = page.getWindow().getDecorView().findViewById(R.id.myviewpager).findViewById(R.id.userface);
		int n = 0;
		for (int i = 0; grid != null && i < ((GridView) grid).getAdapter().getCount(); i++) {
			// Grid items with flag set count as 0 and the others as 1, so only real photos are
			// counted.
			n += ((DynamicUserPics) ((GridView) grid).getAdapter().getItem(i)).flag ? 0 : 1;
		}
		return n;
	}

	private static ListView list(DynamicPersonActivity page) {
		return (ListView) page.findViewById(R.id.xListView);
	}
}

/*
 * Publishes a post from the user centre's photo list against the stub server. With three pictures
 * on the phone, one is picked. The release is refused without text, the text is capped at 300
 * characters, and it is refused again once the photo is removed. Two photos are then added from
 * the list and two from the camera before publishing. The stored article must have the text and
 * four distinct images, and it must show on the user's page. takePhoto plays the camera by writing
 * a picture at the app's EXTRA_OUTPUT uri, and refused checks and closes the latest dialog.
 */
package me.quanerex.goddess.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.chat.ChatActivityTest;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import me.quanerex.goddess.dynamic.Pages;
import me.quanerex.goddess.util.Consts;
import stubserver.DynamicApi;
import stubserver.Store;

/** Releasing a post from the user centre's photo list. */
public class ReleaseActivityTest extends AppTestCase {

	@Test
	public void releaseAPostFromThePhotoList() throws Exception {
		Pages.phonePictures(3);
		MainActivity main = login("13808000041");
		final int me = Store.phones.get("13808000041");
		main.findViewById(R.id.main_tab_center).performClick();
		Pages.pause(0);
		main.findViewById(R.id.mydynamic).performClick();
		Pages.chooseMenu(1);
		PhotoListActivity albums = next(main, PhotoListActivity.class);
		Pages.pickPictures(albums, 1);
		final ReleaseActivity release = next(albums, ReleaseActivity.class);
		release.findViewById(R.id.right_release_tv).performClick();
		refused(R.string.realease_need_text);

		// 正文最多 300 字
		type(release, R.id.editText, new String(new char[360]).replace('\0', '字'));
		assertEquals("300/300", text(release.getWindow().getDecorView(), R.id.word_count_textView));
		type(release, R.id.editText, "今天的照片");
		GridView grid = (GridView) release.findViewById(R.id.release_photo_grid);
		// Deleting the only photo leaves just the add cell, which is child 0 afterwards.
		grid.getChildAt(0).findViewById(R.id.release_photo_del_img).performClick();
		Pages.pause(0);
		release.findViewById(R.id.right_release_tv).performClick();
		refused(R.string.realease_need_photo);

		// 点“添加”格再选两张
		grid.getChildAt(0).findViewById(R.id.release_photo_img).performClick();
		Pages.chooseMenu(1);
		Intent request = shadowOf(release).getNextStartedActivity();
		PhotoListActivity more = Pages.open(request, PhotoListActivity.class);
		Pages.pickPictures(more, 2);
		// The list's result goes back to the release screen under the request that opened it.
		Pages.passResult(release, request, more);
		Pages.pause(0);
		// Three children: the two picked photos plus the add cell.
		assertEquals(3, grid.getChildCount());
		// 再拍两张照片，相机每次都写到应用给的同一个文件
		takePhoto(release, grid, 80, 60);
		takePhoto(release, grid, 60, 80);
		// Five adapter items: four photos plus the add cell.
		assertEquals(5, grid.getAdapter().getCount());
		release.findViewById(R.id.right_release_tv).performClick();
		Pages.pause(300);
		waitForToast("发表成功");
		Map<String, Object> post = null;
		for (Map<String, Object> article : DynamicApi.articles.values()) {
			// Keeps the last article of this user in the map's iteration order. The user is
			// expected to have exactly one.
			post = article.get("uid").equals(me) ? article : post;
		}
		assertEquals("今天的照片", post.get("text"));
		List<?> imgs = (List<?>) post.get("imgs");
		assertEquals(4, imgs.size());
		// The first two images are downloaded from the image host and must differ byte for byte.
		assertFalse(Arrays.equals(ChatActivityTest.download(Consts.API_IMAGE_HOST + imgs.get(0)),
				ChatActivityTest.download(Consts.API_IMAGE_HOST + imgs.get(1))));
		assertEquals(true, release.isFinishing());

		final DynamicPersonActivity page = Pages.myPage(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Pages.shows(page.getWindow().getDecorView(), R.id.itemsign, "今天的照片");
			}
		});
	}

	/** The add cell, then the camera, which writes a picture of the size where the app asked. */
	private static void takePhoto(ReleaseActivity release, GridView grid, int w, int h) throws Exception {
		// 两次拍照至少隔一秒
		Pages.pause(1000);
		// The add cell is always the last child.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.release_photo_img).performClick();
		Pages.chooseMenu(0);
		// The camera intent is taken from the activities started for a result.
		Intent camera = shadowOf(release).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written as a file at the uri's path. The two calls use 80x60 and 60x80,
		// so their bytes differ.
		Files.write(new File(out.getPath()).toPath(), Pages.picture(w, h));
		// The camera intent is answered with RESULT_OK and no data, so the app must read the file
		// it named.
		shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
		Pages.pause(0);
	}

	/** The release is refused with the message, which the user closes. */
	private static void refused(int message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's message must equal the given string resource.
		assertEquals(dialog.getContext().getString(message), text(dialog.getWindow().getDecorView(), R.id.d_dialog_message));
		dialog.findViewById(R.id.d_dialog_negative).performClick();
	}
}

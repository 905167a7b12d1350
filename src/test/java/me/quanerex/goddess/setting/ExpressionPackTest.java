/*
 * Sets the stub server's face version to 1 so that the app downloads and unzips an expression pack
 * after login. The test waits for the unzip flag, then checks the stored version and face_0.png.
 * It opens a private chat from the newest goddess's page and checks the emotion grid: the pack's
 * faces plus one more cell, and a tap that puts the face's code into the message box as an
 * ImageSpan. The @After hook resets the class-level faceVersion to 0 for later tests.
 */
package me.quanerex.goddess.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import stubserver.Api;
import stubserver.SettingApi;
import stubserver.Store;

/** The expression pack that the update check offers: downloaded, unzipped, shown in a chat. */
public class ExpressionPackTest extends AppTestCase {

	@After
	public void resetVersion() {
		Api.faceVersion = 0;
	}

	@Test
	public void theDownloadedFacesShowInAChatsEmotionGrid() throws Exception {
		Api.faceVersion = 1;
		Store.newUser("13812000032", "123456", "女神0032");
		final MainActivity main = login("13812000031");
		final UtilPreferences prefs = UtilPreferences.getInstance();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the pack is unzipped and the goddess list has its first item.
				return prefs.isUnzipFace() && main.findViewById(R.id.item_1) != null;
			}
		});
		assertEquals(1, prefs.getFaceVersion());
		File face0 = new File(prefs.getFacePath(), "face_0.png");
		assertTrue(face0.exists());

		// 女神列表里最新的用户，她的页面上的私聊
		assertEquals("女神0032", text(main.getWindow().getDecorView(), R.id.groupname_1));
		main.findViewById(R.id.item_1).performClick();
		final DynamicPersonActivity page = next(main, DynamicPersonActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getWindow().getDecorView().findViewById(R.id.gochat) != null;
			}
		});
		page.getWindow().getDecorView().findViewById(R.id.gochat).performClick();
		ChatActivity chat = next(page, ChatActivity.class);

		chat.findViewById(R.id.img_emotion).performClick();
		// 100 ms of looper time lets the emotion panel build its pages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewPager faces = (ViewPager) chat.findViewById(R.id.emotion_viewpager);
		GridView grid = (GridView) faces.getChildAt(0);
		// The first page has FACES.length + 1 cells.
		assertEquals(SettingApi.FACES.length + 1, grid.getAdapter().getCount());
		// Cell 0 points at the unzipped face_0.png, so the grid uses the downloaded files.
		assertEquals(face0.getPath(), ((Map<?, ?>) grid.getAdapter().getItem(0)).get("emotion_face"));
		// Position 1 inserts FACES[1] as text, carrying exactly one ImageSpan.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		TextView body = (TextView) chat.findViewById(R.id.msg_body);
		assertEquals(SettingApi.FACES[1], body.getText().toString());
		assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class).length);
	}
}

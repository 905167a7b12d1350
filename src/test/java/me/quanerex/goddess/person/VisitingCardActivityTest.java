/*
 * Drives a logged-in user from the data screen to the QR visiting card. It checks that the card
 * shows the nickname and "ID:" followed by the uid. It then saves the card to the phone's gallery
 * through Robolectric's shadowed content resolver and decodes what was written.
 */
package me.quanerex.goddess.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import stubserver.Store;
import stubserver.StubServer;

/** 二维码名片 */
public class VisitingCardActivityTest extends AppTestCase {

	@Test
	public void theCardOpensFromTheIdRowAndSavesToThePhone() throws Exception {
		Map<String, Object> user = Store.newUser("13809000003", "123456", "名片用户");
		// The user record gets a qr_code address under the stub server's domain, and the next
		// assertion expects the data screen's QR tag to be visible.
		user.put("qr_code", StubServer.DOMAIN + "/img/qr/" + user.get("uid") + ".png");
		ModifyInfoActivity edit = ModifyInfoActivityTest.openMyData(login("13809000003"));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.erweimatag).getVisibility());

		edit.findViewById(R.id.id_parent_rl).performClick();
		VisitingCardActivity card = next(edit, VisitingCardActivity.class);
		View root = card.getWindow().getDecorView();
		assertEquals("名片用户", text(root, R.id.nickname));
		assertEquals("ID:" + user.get("uid"), text(root, R.id.userid));

		// 手机的图库收下名片的图片
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowContentResolver resolver = shadowOf(card.getContentResolver());
		// The next-insert id counter is reset so that the gallery row's id is known in advance,
		// and the stream registered for id 1 catches the bytes the app writes there.
		resolver.setNextDatabaseIdForInserts(0);
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
		card.findViewById(R.id.saveimg).performClick();
		assertEquals("已保存到手机相册!", ShadowToast.getTextOfLatestToast());
		// The captured bytes must decode as an image, or saved is null and the width check fails.
		Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
		// The saved picture has the same pixel width as the card's cacheview.
		assertEquals(card.findViewById(R.id.cacheview).getWidth(), saved.getWidth());
	}
}

/*
 * Tests the user's own data page: editing text fields, the date picker and the province and city
 * wheels, saving only changed fields, and the discard dialog. They also cover changing the face by
 * camera and then by picker through the crop page, and viewing another user's data read-only with
 * her Weibo page. openMyData and openHerData reach the page from the main screen.
 * chooseFaceSource, crop and writeImage stand in for the camera, gallery and crop steps, and drag
 * moves a wheel with touch events. Results that Robolectric does not send back on finish are fed
 * back by hand with receiveResult.
 */
package me.quanerex.goddess.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.dynamic.CropImageActivity;
import me.quanerex.goddess.dynamic.DynamicPersonActivity;
import stubserver.Store;
import stubserver.StubServer;

/** 编辑自己的资料 */
public class ModifyInfoActivityTest extends AppTestCase {

	/** 从个人中心（最后一个标签）的“编辑资料”打开自己的资料 */
	static ModifyInfoActivity openMyData(MainActivity main) throws Exception {
		// Idling the main looper lets the center tab's views attach before editdata is looked up.
		main.findViewById(R.id.main_tab_center).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.editdata).performClick();
		return next(main, ModifyInfoActivity.class);
	}

	@Test
	public void editMyDataSavesTheChangedFields() throws Exception {
		// 设备的时钟为今天（年龄按当前年份算）
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		MainActivity main = login("13809000001");
		final ModifyInfoActivity edit = openMyData(main);
		type(edit, R.id.nickname_et, "新昵称");
		type(edit, R.id.profession_et, "设计师");
		// The hobby typed has 13 characters and the field keeps only the first 12.
		type(edit, R.id.hobby_et, "爬山游泳看书听音乐跑步画画");
		assertEquals("爬山游泳看书听音乐跑步画", text(edit.getWindow().getDecorView(), R.id.hobby_et));

		edit.findViewById(R.id.age_parent_rl).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 is May; this becomes "1990-05-20" in Store.
		date.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The age is the current year minus the birth year, whether or not the birthday has passed
		// this year.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		assertEquals(String.valueOf(age), text(edit.getWindow().getDecorView(), R.id.age_content_tv));

		// 地区：先转省份滚轮，再转城市滚轮
		edit.findViewById(R.id.place_parent_rl).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.wheel_layout).getVisibility());
		String[] before = text(edit.getWindow().getDecorView(), R.id.place_content_tv).split("-");
		// The province wheel is dragged 300 px upward; the place field updates while the wheel
		// turns, before OK.
		drag(edit.findViewById(R.id.wheel_province_view), -300);
		String[] province = text(edit.getWindow().getDecorView(), R.id.place_content_tv).split("-");
		assertFalse(province[0].equals(before[0]));
		drag(edit.findViewById(R.id.wheel_city_view), -100);
		edit.findViewById(R.id.wheel_bottom_ok_tv).performClick();
		String place = text(edit.getWindow().getDecorView(), R.id.place_content_tv);
		// The city must differ from the one shown right after the province turn, which proves the
		// city wheel moved on its own.
		assertTrue(place.startsWith(province[0] + "-") && !place.equals(province[0] + "-" + province[1]));

		edit.findViewById(R.id.title_right_finish_img).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> user = Store.users.get(Store.phones.get("13809000001"));
		assertEquals("新昵称", user.get("nickname"));
		assertEquals("设计师", user.get("occupation"));
		assertEquals("爬山游泳看书听音乐跑步画", user.get("hobby"));
		assertEquals("1990-05-20", user.get("birthday"));
		// The place shows as "province-city" but is stored with '|' between the parts.
		assertEquals(place.replace("-", "|"), user.get("xyz"));
		UserInformation me = GoddessPlanApplication.getApplication().getUserInformation();
		assertEquals("新昵称", me.getNickname());
		assertEquals(place.replace("-", "|"), DBHelper.getInstance().selectUserInformation(me.getUid()).getXyz());

		// 再次打开：显示保存的资料
		shadowOf(main).receiveResult(new Intent(main, ModifyInfoActivity.class), shadowOf(edit).getResultCode(),
				shadowOf(edit).getResultIntent());
		assertEquals("新昵称", text(main.getWindow().getDecorView(), R.id.name));
		ModifyInfoActivity again = openMyData(main);
		View root = again.getWindow().getDecorView();
		assertEquals("新昵称", text(root, R.id.nickname_et));
		assertEquals("设计师", text(root, R.id.profession_et));
		assertEquals(String.valueOf(age), text(root, R.id.age_content_tv));
		assertEquals(place, text(root, R.id.place_content_tv));

		// 有改动时离开，问是否放弃；放弃后不保存
		type(again, R.id.profession_et, "厨师");
		again.findViewById(R.id.titlecancel).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(again.getString(R.string.userinfo_changed_give_up), text(dialog.getWindow().getDecorView(), R.id.d_dialog_message));
		// On this dialog the positive button discards the changes and leaves the page.
		dialog.findViewById(R.id.d_dialog_positive).performClick();
		assertTrue(again.isFinishing());
		assertEquals("设计师", user.get("occupation"));

		// 只送改过的字段：别处改过的爱好不被覆盖
		user.put("hobby", "别处改的");
		final ModifyInfoActivity third = openMyData(main);
		// 改了、继续编辑时又改回去的字段也不送
		type(third, R.id.profession_et, "厨师");
		third.findViewById(R.id.titlecancel).performClick();
		// The negative button closes the dialog and keeps editing.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_negative).performClick();
		type(third, R.id.profession_et, "设计师");
		type(third, R.id.nickname_et, "第三个昵称");
		third.findViewById(R.id.title_right_finish_img).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return third.isFinishing();
			}
		});
		assertEquals("第三个昵称", user.get("nickname"));
		// The hobby was never edited, so it was not sent and the server value survives.
		assertEquals("别处改的", user.get("hobby"));
		assertEquals("设计师", user.get("occupation"));
	}

	@Test
	public void changeTheFaceByCameraThenPicker() throws Exception {
		// External storage is reported as mounted for the face flows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = login("13809000002");
		final ModifyInfoActivity edit = openMyData(main);

		// 拍照：相机把照片写到 EXTRA_OUTPUT 指定的文件
		Intent camera = chooseFaceSource(edit, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 300×200 JPEG is written at the EXTRA_OUTPUT path, as a camera would.
		writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The camera returns no data; the photo is read from the file written above.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		crop(edit);

		// 改为从相册选择：选择器交回图片的 Uri
		Intent picker = chooseFaceSource(edit, 1);
		assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
		File picked = new File(edit.getCacheDir(), "picked.jpg");
		writeImage(picked);
		// The picker returns the image only as a file Uri in the result data.
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(edit);

		edit.findViewById(R.id.title_right_finish_img).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		String face = GoddessPlanApplication.getApplication().getUserInformation().getUserface();
		assertEquals(face, Store.users.get(Store.phones.get("13809000002")).get("userface"));
		// 服务器上的头像可以取回，是裁剪出的正方形
		Bitmap saved = BitmapFactory.decodeStream(new URL(face.replace("@!100x100", "")).openStream());
		assertEquals(saved.getWidth(), saved.getHeight());
	}

	@Test
	public void anotherUsersDataIsReadOnlyWithHerWeiboPage() throws Exception {
		// She is the newest user, so openHerData finds her in the first item of the goddess list.
		Map<String, Object> she = Store.newUser("13809000011", "123456", "她的昵称");
		she.put("occupation", "歌手");
		she.put("birthday", "1995-03-08");
		she.put("xyz", "广东|深圳");
		she.put("weibo_url", StubServer.DOMAIN + "/weibo/" + she.get("uid"));
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		final ModifyInfoActivity other = openHerData(login("13809000012"), "她的昵称");
		final View root = other.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(root, R.id.nickname_tv_2).equals("她的昵称");
			}
		});
		assertEquals(String.valueOf(she.get("uid")), text(root, R.id.id_content_tv));
		assertEquals("歌手", text(root, R.id.profession_tv_2));
		// A field she never set shows "未填写".
		assertEquals("未填写", text(root, R.id.hobby_tv_2));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1995), text(root, R.id.age_content_tv));
		assertEquals("广东-深圳", text(root, R.id.place_content_tv));
		// The page shows the date part of regtime, its first 10 characters.
		assertEquals(((String) she.get("regtime")).substring(0, 10), text(root, R.id.regdate_date_tv));
		// 只读：没有输入框、“完成”和头像一栏
		assertEquals(View.INVISIBLE, other.findViewById(R.id.nickname_et).getVisibility());
		assertEquals(View.INVISIBLE, other.findViewById(R.id.title_right_finish_img).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.head_parent_rl).getVisibility());
		other.findViewById(R.id.age_parent_rl).performClick();
		// On another user's data, tapping the age opens no date picker.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

		// 她绑定的微博主页
		other.findViewById(R.id.sina_parent_rl).performClick();
		OpenSinaUrlActivity weibo = next(other, OpenSinaUrlActivity.class);
		assertEquals(she.get("weibo_url"), shadowOf((WebView) weibo.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** 女神列表里最新的用户（测试先建的她）的个人主页，再点“资料”进入她的资料 */
	static ModifyInfoActivity openHerData(final MainActivity main, final String nickname) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait also checks the first item's nickname, so the item clicked is her and
				// not an earlier first item.
				return main.findViewById(R.id.item_1) != null
						&& text(main.getWindow().getDecorView(), R.id.groupname_1).equals(nickname);
			}
		});
		main.findViewById(R.id.item_1).performClick();
		final DynamicPersonActivity page = next(main, DynamicPersonActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait lasts until the button has a click listener, so the click below is not
				// lost.
				return page.findViewById(R.id.enterinfo).hasOnClickListeners();
			}
		});
		page.findViewById(R.id.enterinfo).performClick();
		return next(page, ModifyInfoActivity.class);
	}

	/** 点头像，在菜单里选第 position 项（0 拍照，1 从相册选择），返回打开的 Intent */
	static Intent chooseFaceSource(ModifyInfoActivity edit, int position) {
		edit.findViewById(R.id.head_parent_rl).performClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist);
		// Clicking through the shadow triggers the menu's item listener without needing a row
		// view.
		shadowOf(menu).performItemClick(position);
		return shadowOf(edit).getNextStartedActivity();
	}

	/** 在裁剪页点“完成”，把结果交回资料页 */
	static void crop(ModifyInfoActivity edit) throws Exception {
		CropImageActivity crop = next(edit, CropImageActivity.class);
		// The crop page's title button finishes it, and its result is then fed back to the data
		// page.
		crop.findViewById(R.id.chat_title_set_textview).performClick();
		shadowOf(edit).receiveResult(new Intent(edit, CropImageActivity.class), shadowOf(crop).getResultCode(),
				shadowOf(crop).getResultIntent());
	}

	static void writeImage(File file) throws Exception {
		// The image is 300×200 so that only a crop can make it square; red fill, JPEG quality 90.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** 手指在滚轮上竖直拖动 dy 像素后抬起 */
	static void drag(View wheel, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// There are 10 moves 100 ms apart, each adding a tenth of dy, so the finger reaches y
			// + dy at t + 1000.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		// The finger is held still for a second before lifting, so the wheel gets no fling, and
		// idling one more second lets it settle.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}

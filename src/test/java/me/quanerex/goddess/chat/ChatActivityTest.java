/*
 * Exercises the chat room end to end against the stub chat server. A second member, driven through
 * ChatMember, sends messages and waits for what arrives, while the logged-in user opens the room
 * from the chat list and acts on the screen. Server state is changed between steps through Store
 * and members(gid). Checks that depend on a server round trip poll with waitFor instead of
 * asserting at once. Covered are text with a face, a private chat, hold-to-talk voice with its
 * file cache, pictures, refusal and resend, copy, delete, drafts, and the group commands that lock
 * the input.
 */
package me.quanerex.goddess.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.util.Consts;
import stubserver.ChatServer;
import stubserver.Store;

public class ChatActivityTest extends ChatTestCase {

	@Test
	public void aTextWithAFaceReachesTheOtherMember() throws Exception {
		final ChatMember other = new ChatMember("13806000012", "小红");
		int me = user("13806000011", "小明");
		int gid = group("周末聚会", other.uid, me);
		// 两人都在南纬 33.9 度，经度差 0.2 度
		Store.users.get(other.uid).put("x_y", "151.0:-33.9");
		Store.users.get(me).put("x_y", "151.2:-33.9");
		other.say("groupid", gid, "欢迎");
		MainActivity main = login("13806000011");
		// The room with the incoming message is row 0 of the chat list, and the welcome message is
		// its only row so far.
		final ChatActivity chat = openRoom(main, chatList(main, 1), 0);
		final ListView messages = (ListView) chat.findViewById(R.id.chat_content_list);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("欢迎", text(messages.getAdapter().getView(0, null, messages), R.id.left_common_msg_tv));
		assertEquals("18.5km", text(messages.getAdapter().getView(0, null, messages), R.id.left_common_location_tv));

		chat.findViewById(R.id.img_emotion).performClick();
		type(chat, R.id.msg_body, "你好");
		later(100);
		ViewPager faces = (ViewPager) chat.findViewById(R.id.emotion_viewpager);
		GridView page = (GridView) faces.getChildAt(0);
		// Clicking item 0 of the first face page puts that face's code into the input, and the
		// server then receives the code followed by the typed text.
		page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
		chat.findViewById(R.id.img_send_speak_gift).performClick();
		assertEquals("[微笑]你好", other.waitFor("GROUP_MSG").get("msg").getAsString());
		// 服务器回执后显示为已发送，表情显示为图片
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((MsgBean) messages.getAdapter().getItem(1)).getSend() == 1;
			}
		});
		View mine = messages.getAdapter().getView(1, null, messages);
		TextView body = (TextView) mine.findViewById(R.id.right_common_msg_tv);
		assertEquals("[微笑]你好", body.getText().toString());
		// The face code is four characters long, so exactly one ImageSpan covers 0 to 4: it draws
		// as a picture while the text itself keeps the code.
		assertEquals(1, ((Spanned) body.getText()).getSpans(0, 4, ImageSpan.class).length);
		// The loading marker is hidden once the row counts as sent.
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.right_common_loading_img).getVisibility());

		// 空的输入不发送
		assertEquals("", text(chat.getWindow().getDecorView(), R.id.msg_body));
		chat.findViewById(R.id.img_send_speak_gift).performClick();
		assertEquals(2, messages.getAdapter().getCount());
	}

	@Test
	public void aPrivateChatWithOneUser() throws Exception {
		ChatMember other = new ChatMember("13806000022", "小兰");
		int me = user("13806000021", "小刚");
		// The two users are made friends first, and the message goes to the user id instead of a
		// group id.
		friends(other.uid, me);
		other.say("tuid", me, "你好呀");
		MainActivity main = login("13806000021");
		ListView list = chatList(main, 1);
		// The list row's name is filled in asynchronously, so the test waits for it before opening
		// the room.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "小兰".equals(text(row(list, 0), R.id.chat_list_item_name_tv));
			}
		});
		final ChatActivity chat = openRoom(main, list, 0);
		assertEquals("小兰", text(chat.getWindow().getDecorView(), R.id.chat_title_room));
		ListView messages = (ListView) chat.findViewById(R.id.chat_content_list);
		assertEquals("你好呀", text(messages.getAdapter().getView(0, null, messages), R.id.left_common_msg_tv));

		chat.findViewById(R.id.msg_body).performClick();
		type(chat, R.id.msg_body, "你好");
		chat.findViewById(R.id.img_send_speak_gift).performClick();
		JsonObject got = other.waitFor("USER_MSG");
		assertEquals("你好", got.get("msg").getAsString());
		// The server sees the sender's own user id on the private message.
		assertEquals(me, got.get("uid").getAsInt());
	}

	@Test
	public void holdToTalkSendsAVoiceThatPlaysFromTheCacheAndAPicture() throws Exception {
		// External storage is reported as mounted before anything is recorded or cached.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatMember other = new ChatMember("13806000032", "小红");
		int me = user("13806000031", "小明");
		final int gid = group("语音群", other.uid, me);
		other.say("groupid", gid, "说句话");
		MainActivity main = login("13806000031");
		final ChatActivity chat = openRoom(main, chatList(main, 1), 0);
		final ListView messages = (ListView) chat.findViewById(R.id.chat_content_list);

		// 按住说话一秒多，松开发送
		chat.findViewById(R.id.img_send_speak_gift).performClick();
		View speak = chat.findViewById(R.id.speak_tv);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10000, 0));
		// The touch is held for 1100 ms of real time plus later(200); the server's remark reports
		// that as an audio time of 1.
		Thread.sleep(1100);
		later(200);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10000, 0));
		JsonObject voice = other.waitFor("GROUP_MSG");
		assertEquals(2, voice.get("style").getAsInt());
		assertEquals("{\"Audio_Time\":\"1\"}", voice.get("remark").getAsString());
		// The uploaded voice file can be fetched back from the voice host under the name the
		// server received as msg.
		assertTrue(new String(download(Consts.API_VOICE_HOST + voice.get("msg").getAsString()), "UTF-8").startsWith("AAC stand-in"));

		// 点击语音，从缓存播放
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((MsgBean) messages.getAdapter().getItem(1)).getSend() == 1;
			}
		});
		// 媒体音量为 0 时只提示静音
		messages.getAdapter().getView(1, null, messages).findViewById(R.id.right_sound_rl).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_silence_rl).getVisibility());
		((AudioManager) chat.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		messages.getAdapter().getView(1, null, messages).findViewById(R.id.right_sound_rl).performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.chat_silence_rl).getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((MsgBean) messages.getAdapter().getItem(1)).isPlayingVoice();
			}
		});
		// The cache file is named after the URL-encoded full voice URL and sits under the cache
		// directory's voice folder.
		String cached = URLEncoder.encode(Consts.API_VOICE_HOST + voice.get("msg").getAsString(), "utf-8");
		File cache = new File(chat.getCacheDir(), "voice/" + cached);
		assertTrue(cache.exists());

		// 缓存里没有的语音先下载到缓存再播放
		cache.delete();
		other.say("groupid", gid, 2, voice.get("msg").getAsString(), voice.get("remark").getAsString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.getAdapter().getCount() == 3;
			}
		});
		messages.getAdapter().getView(2, null, messages).findViewById(R.id.left_sound_rl).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((MsgBean) messages.getAdapter().getItem(2)).isPlayingVoice();
			}
		});
		assertArrayEquals(download(Consts.API_VOICE_HOST + voice.get("msg").getAsString()), Files.readAllBytes(cache.toPath()));

		// 读不出的语音：播完上一段再点，播放失败；接着来电停播不出错
		final List<ShadowMediaPlayer> players = strictPlayers();
		// From here on, loading the cached path throws. later(1500) first outlasts the 1000 ms of
		// the previous playback so that it has ended.
		ShadowMediaPlayer.addException(DataSource.toDataSource(cache.getAbsolutePath()), new IOException("坏"));
		later(1500);
		assertTrue(!((MsgBean) messages.getAdapter().getItem(2)).isPlayingVoice());
		messages.getAdapter().getView(2, null, messages).findViewById(R.id.left_sound_rl).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !players.isEmpty();
			}
		});
		// A ringing call arrives while the failed player exists, and the wait after it must pass
		// without an error.
		shadowOf((TelephonyManager) chat.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		later(200);

		// 从相册选一张图片发送：不在群里时被拒收，重新入群后点失败标记重发
		members(gid).remove(Integer.valueOf(me));
		File photo = new File(chat.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		// The picked image is 300 by 200. The server's remark expects w 200 and h 133, since 200 ×
		// 200 / 300 = 133.3 truncates to 133.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		chat.findViewById(R.id.img_unfold).performClick();
		chat.findViewById(R.id.addsigal_part_picture_1).performClick();
		// The picker is answered directly with a result whose data is the file's Uri.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.getAdapter().getCount() == 4 && ((MsgBean) messages.getAdapter().getItem(3)).getSend() == 0;
			}
		});
		members(gid).add(me);
		messages.getAdapter().getView(3, null, messages).findViewById(R.id.right_pic_loading_img).performClick();
		// In this dialog the negative button is the one that resends.
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_negative).performClick();
		JsonObject picture = other.waitFor("GROUP_MSG");
		assertEquals(1, picture.get("style").getAsInt());
		assertEquals("{\"w\":200,\"h\":133}", picture.get("remark").getAsString());
		assertTrue(download(Consts.API_IMAGE_HOST + picture.get("msg").getAsString()).length > 0);
	}

	@Test
	public void aRefusedMessageFailsAndIsResentCopiedDeletedAndADraftStays() throws Exception {
		ChatMember other = new ChatMember("13806000042", "小红");
		int me = user("13806000041", "小明");
		int gid = group("失败群", other.uid, me);
		other.say("groupid", gid, "在吗");
		MainActivity main = login("13806000041");
		ListView list = chatList(main, 1);
		ChatActivity chat = openRoom(main, list, 0);
		final ListView messages = (ListView) chat.findViewById(R.id.chat_content_list);

		// 不在群里时服务器以 MSG_ERROR 拒收：消息标为失败
		members(gid).remove(Integer.valueOf(me));
		chat.findViewById(R.id.msg_body).performClick();
		type(chat, R.id.msg_body, "还在吗");
		chat.findViewById(R.id.img_send_speak_gift).performClick();
		waitForToast("你已不在该群中，消息发送失败");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((MsgBean) messages.getAdapter().getItem(1)).getSend() == 0;
			}
		});
		// A failed row keeps its loading marker visible, and that marker is what the user taps to
		// resend.
		View failed = messages.getAdapter().getView(1, null, messages).findViewById(R.id.right_common_loading_img);
		assertEquals(View.VISIBLE, failed.getVisibility());

		// 重新入群后点失败标记重发
		members(gid).add(me);
		failed.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.d_dialog_negative).performClick();
		assertEquals("还在吗", other.waitFor("GROUP_MSG").get("msg").getAsString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((MsgBean) messages.getAdapter().getItem(1)).getSend() == 1;
			}
		});

		// 长按复制、删除
		messages.getAdapter().getView(0, null, messages).findViewById(R.id.left_common_msg_tv).performLongClick();
		chat.findViewById(R.id.copy_tv).performClick();
		assertEquals("在吗", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		messages.getAdapter().getView(0, null, messages).findViewById(R.id.left_common_msg_tv).performLongClick();
		chat.findViewById(R.id.delete_tv).performClick();
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("还在吗", ((MsgBean) messages.getAdapter().getItem(0)).getMsg());
		// Deleting also removes the stored row, so the database for this group's key holds just
		// the one message left.
		assertEquals(1, DBHelper.getInstance().selectChatMsgCount("PU_" + gid));

		// 草稿留在这个聊天里
		type(chat, R.id.msg_body, "草稿");
		chat.findViewById(R.id.chat_title_back_img).performClick();
		new Instrumentation().callActivityOnPause(chat);
		ChatActivity again = openRoom(main, list, 0);
		assertEquals("草稿", text(again.getWindow().getDecorView(), R.id.msg_body));
	}

	@Test
	public void groupCommandsLockAndUnlockTheInputAndAnUnknownMessageAsksForAnUpdate() throws Exception {
		ChatMember other = new ChatMember("13806000062", "小红");
		final int me = user("13806000061", "小明");
		final int gid = group("管理群", other.uid, me);
		other.say("groupid", gid, "欢迎");
		MainActivity main = login("13806000061");
		final ChatActivity chat = openRoom(main, chatList(main, 1), 0);
		// 新版本才能看的消息
		ChatServer.systemMessage("GROUP_MSG", other.uid, gid, 7, "升级后查看", "{\"link\":\"http://x\"}", "", 99);
		// Each command except JOIN_GROUP locks the room: the quit notice shows and the input area
		// hides. JOIN_GROUP reverses that, so the states run locked, open, locked, open, locked.
		String[] commands = { "KICK_GROUP", "JOIN_GROUP", "QUIT_GROUP", "JOIN_GROUP", "DISBAND_GROUP" };
		for (final String cmd : commands) {
			ChatServer.groupCommand(cmd, gid, me);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					boolean locked = chat.findViewById(R.id.chat_quit_tv).getVisibility() == View.VISIBLE;
					return locked == !"JOIN_GROUP".equals(cmd)
							&& chat.findViewById(R.id.chat_part_parent_layout).isShown() == !locked;
				}
			});
		}
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.chat_title_set_img).getVisibility());
		final ListView messages = (ListView) chat.findViewById(R.id.chat_content_list);
		// Group commands add no rows; the two rows are the welcome message and the notice.
		assertEquals(2, messages.getAdapter().getCount());
		View notice = messages.getAdapter().getView(1, null, messages);
		assertEquals("升级后查看", text(notice, R.id.chat_disband_tv));
		// 点开提示升级
		notice.findViewById(R.id.chat_disband_tv).performClick();
		// Tapping the notice must start PublicErrorActivity.
		next(chat, PublicErrorActivity.class);
	}

	/**
	 * Reads the URL's stream in 4096-byte chunks until read returns a non-positive count, and
	 * returns all bytes read.
	 */
	public static byte[] download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

/*
 * Drives PushService under Robolectric against stub chat and push servers. Each test logs in with
 * a phone number of its own, which makes the app ask Android to start the service. startService
 * takes that intent and runs it through a ServiceController kept in service, and the @After method
 * destroys the service and stops the app's chat socket. The heartbeat is found by scanning the
 * shadow AlarmManager for the keepalive action, and its saved intent is replayed through
 * onStartCommand. The tests cover heartbeat and stop, a push shown while chat is down, restart at
 * boot, and the push address taken from preferences.
 */
package me.quanerex.goddess.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.download.UtilPreferences;
import me.quanerex.goddess.net.tcp.ChatTCPSocket;
import me.quanerex.goddess.net.tcp.ConnectState;
import me.quanerex.goddess.util.UserPreferences;
import stubserver.ChatServer;
import stubserver.PushApi;
import stubserver.Store;
import stubserver.StubServer;

/** The push service: its connection and heartbeat, the pushes it shows, its start at boot. */
public class PushServiceTest extends AppTestCase {

	/**
	 * Set only by startService, so it is null when a test ends before the service starts, which
	 * the null check in stopConnections allows for.
	 */
	private ServiceController<PushService> service;

	@After
	public void stopConnections() {
		if (service != null) {
			service.destroy();
		}
		// The chat socket belongs to the application rather than the service, so it is stopped
		// separately.
		ChatTCPSocket chat = GoddessPlanApplication.getApplication().getChat_tcp_client();
		if (chat != null) {
			chat.stop();
		}
	}

	@Test
	public void connectsAfterLoginAndKeepsItsHeartbeat() throws Exception {
		login("13813000001");
		// The stub store maps each logged-in phone to its uid.
		final int uid = Store.phones.get("13813000001");
		startService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PushApi.isOnline(uid) && heartbeat() != null;
			}
		});
		// The heartbeat alarm must repeat every 10000 ms.
		assertEquals(10000, heartbeat().interval);
		// 心跳闹钟到时，服务向推送服务器发心跳
		service.get().onStartCommand(shadowOf(heartbeat().operation).getSavedIntent(), 0, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// One replay must produce exactly one keepalive at the stub.
				return PushApi.keepAlives(uid) == 1;
			}
		});
		// 退出登录或关掉通知：服务停下，onDestroy 放开唤醒锁和 wifi 锁
		GoddessPlanApplication app = GoddessPlanApplication.getApplication();
		PushService.actionStop(app);
		// actionStop only queues a start with a stop intent, so the last queued intent is
		// delivered by hand with start id 3, and the service must then have called stopSelf.
		List<Intent> started = shadowOf(app).getAllStartedServices();
		service.get().onStartCommand(started.get(started.size() - 1), 0, 3);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void showsAPushWhileTheChatIsDown() throws Exception {
		login("13813000002");
		final int uid = Store.phones.get("13813000002");
		// The sender is a second user created in the stub store; newUser returns its record,
		// including the uid.
		int sender = (Integer) Store.newUser("13813000003", "123456", "小红").get("uid");
		startService();
		final ChatTCPSocket chat = GoddessPlanApplication.getApplication().getChat_tcp_client();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both connections must be up first, so that the push is sent only after the chat
				// link is dropped.
				return PushApi.isOnline(uid) && ChatServer.isOnline(uid);
			}
		});
		// 聊天连接断了，消息由推送服务器送来
		ChatServer.drop(uid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chat.getState() != ConnectState.CONNECTED;
			}
		});
		assertTrue(PushApi.push(uid, sender, 0, "小红", "晚上一起吃饭吗"));
		final NotificationManager nm = (NotificationManager) GoddessPlanApplication.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one notification must appear, and its title and text must be the name
				// and message passed to the push.
				return shadowOf(nm).size() == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("小红", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("晚上一起吃饭吗", n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void bootStartsTheServiceOfTheSavedUser() throws Exception {
		login("13813000004");
		final int uid = Store.phones.get("13813000004");
		GoddessPlanApplication app = GoddessPlanApplication.getApplication();
		// Clears the start queued by login, so that startService can only pick up a start caused
		// by the boot broadcast.
		shadowOf(app).clearStartedServices();
		// 重新开机：应用从数据库取回用户，再收到开机广播
		app.setUserInformation(null);
		app.onCreate();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the main looper so that the broadcast reaches its receiver and the service start is
		// queued before startService reads it.
		shadowOf(Looper.getMainLooper()).idle();
		startService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PushApi.isOnline(uid);
			}
		});
	}

	@Test
	public void keepsThePushAddressOfTheTokenUnderThePushHost() throws Exception {
		login("13813000005");
		final int uid = Store.phones.get("13813000005");
		// Kept so the test can check that the chat host is left unchanged.
		String chatHost = UtilPreferences.getInstance().getSysChatHost();
		// 没有系统推送地址时，用推送令牌留下的地址
		UtilPreferences.getInstance().setSysPushHost("");
		// The stub's host:port is saved under PushService's key; once connected, that address must
		// be copied into the system push host.
		UserPreferences.getInstance().saveStringKeyValue(PushService.PREFERENCES_IP_ADDRESS,
				StubServer.HOST + ":" + StubServer.PUSH_PORT);
		startService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PushApi.isOnline(uid);
			}
		});
		assertEquals(chatHost, UtilPreferences.getInstance().getSysChatHost());
		assertEquals(StubServer.HOST + ":" + StubServer.PUSH_PORT, UtilPreferences.getInstance().getSysPushHost());
	}

	/** Starts the service that the app asked Android to start, as Android does. */
	private void startService() {
		// Takes the oldest queued start and checks that it targets PushService; create and
		// startCommand(0, 1) then run onCreate and onStartCommand with flags 0 and start id 1.
		Intent intent = shadowOf(GoddessPlanApplication.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
		service = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Returns the first scheduled alarm whose saved intent has the keepalive action, or null while
	 * none is scheduled, which the first test's wait depends on.
	 */
	private static ShadowAlarmManager.ScheduledAlarm heartbeat() {
		AlarmManager am = (AlarmManager) GoddessPlanApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (alarm.operation != null && PushTCPSocket.ACTION_TCP_KEEPALIVE.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}
}

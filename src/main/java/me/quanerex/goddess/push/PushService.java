/*
 * Long-running service that owns a PushTCPSocket and drives it through intent actions. Start,
 * stop, the keepalive alarm, the reconnect alarm and the connect-timeout alarm all arrive through
 * onStartCommand. It listens on MessageObserver for push messages, which it shows as
 * notifications, and for login or user-info success events, which trigger a start. Wake and wifi
 * locks are held from onCreate until onDestroy.
 */
package me.quanerex.goddess.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.Notify;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.tcp.send.TokenPacket;
import me.quanerex.goddess.net.tcp.ConnectState;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.Observer;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.AndroidLocks;
import me.quanerex.goddess.util.Logger;
import me.quanerex.goddess.util.Util;

/**
 * 推送服务
 * 
 */
public class PushService extends Service {
	private static Logger log = Logger.getLogger();

	/**
	 * These three keys are the same literal strings that PushConnParams reads from user
	 * preferences.
	 */
	public static final String PREFERENCES_IP_ADDRESS = "preferences_ip_address";// 应用接入服务器IP端口地址保存的key
	public static final String PREFERENCES_SIGN = "preferences_sign";						// 保存push sign的KEY
	public static final String PREFERENCES_TIMESTAMP = "preferences_timestamp";				// 保存push timestamp的KEY


	public static final String PUSH_DEVICE_ID = "push_device_id"; 	// 设备ID
	private static final String ACTION_START = "ACTION_PUSH_SERVICE_START";
	private static final String ACTION_STOP = "ACTION_PUSH_SERVICE_STOP";
	public static final String ACTION_PUSH_MESSGAE_RECEIVED = "ACTION_PUSH_MESSGAE_RECEIVED";
	public static final String PUSH_OPEN = "push_open";
	public static final String PUSH_CLOSE = "push_close";
	public static final String STATE = "state";
	public static final String TOCHAT = "me.quanerex.goddess.push.TOCHAT";


	private PushTCPSocket tcp_socket;
	private UserInformation user_info;

	/**
	 * Static entry point used by the boot receiver and by try_connect. The actual start happens in
	 * onStartCommand.
	 */
	public static void actionStart(Context ctx) {
		log.i("push service actionStart");
		Intent i = new Intent(ctx, PushService.class);
		i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	/**
	 * Stopping also goes through startService, so the ACTION_STOP branch of onStartCommand handles
	 * it.
	 */
	public static void actionStop(Context ctx) {
		log.i("push service actionStop");
		Intent i = new Intent(ctx, PushService.class);
		i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log.i("Creating push service");
		// The user information is cached once here; try_connect refreshes it on later login
		// events.
		user_info = GoddessPlanApplication.getApplication().getUserInformation();

		tcp_socket = new PushTCPSocket(this);
		MessageObserver.getInstance().registerObserver(get_pushmessage,
				new ObserverFilter(ACTION_PUSH_MESSGAE_RECEIVED));

		MessageObserver.getInstance().registerObserver(try_connect,
				new ObserverFilter(UserInformation.EVENT_CHECKUP_SUCC));

		// The same observer is registered for two events, so either a checkup success or a
		// user-info success can trigger a connect.
		MessageObserver.getInstance().registerObserver(try_connect,
				new ObserverFilter(UserInformation.EVENT_GET_USERINFORMATION_SUCC));

		AndroidLocks.getInstance().init(this);
		AndroidLocks.getInstance().acquireWakeLockAndWifiLock();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// A sticky restart delivers a null intent, which is only logged.
		if (intent == null) {
			log.i("pushservice intent is null");
		} else if (intent.getAction().equals(ACTION_STOP)) {
			// 停止，
			log.i("pushservice stop..");
			tcp_socket.stop();
			// onDestroy then releases the wake and wifi locks; the next start creates the service
			// again.
			stopSelf(startId);
		} else if (intent.getAction().equals(ACTION_START)) {

			// 启动，如果不能获取到 userinformation 对象或者 setting 中有屏蔽通知的选项，则不启动，否则启动.
			if (user_info != null) {
				UserInformation.Setting setting = user_info.getSetting();
				// Uses the same notification rule as BootCompletedReceiver: a null setting means
				// notifications are allowed.
				if (setting == null || (setting != null && !setting.isHasNoNotify())) {
					// 如果客户端没有连接上push服务器  则开始连接
					if ((tcp_socket.getState() != ConnectState.CONNECTED)
							&& (tcp_socket.getState() != ConnectState.CONNECTING)) {
						// Skipped while already connected or connecting, so repeated start intents
						// do not open a second connection.
						tcp_socket.start();
					}
				}
			}

		} else if (intent.getAction().equals(tcp_socket.ACTION_TCP_KEEPALIVE)) {
			// 心跳到网络
			if (tcp_socket.getState() != ConnectState.CONNECTED) {
				// The link is down, so the repeating keepalive alarm is cancelled and a fresh
				// connect is started unless one is already in progress.
				tcp_socket.getHb_thread().stop();
				if (tcp_socket.getState() != ConnectState.CONNECTED
						&& tcp_socket.getState() != ConnectState.CONNECTING) {
					tcp_socket.start();
				}
			} else {
				byte[] hb = TokenPacket.encodeKeepAlivePacket(true);
				// A failed write stops the heartbeat and closes the current session.
				if (!tcp_socket.sendMsg(hb)) {
					tcp_socket.getHb_thread().stop();
					tcp_socket.stop(tcp_socket.getSession_id());
					log.d("write heartbeat to network fail, network rest");
				} else {
					if (tcp_socket.getHb_thread().check_timeout()) {
					}
				}
			}
		} else if (intent.getAction().equals(tcp_socket.ACTION_TCP_RECONNECT)) {

			// Clears the stored alarm so that schedule_reconnect can arm a new one.
			tcp_socket.setReconnect_intent(null);
			boolean isGetSign = intent.getBooleanExtra("sign_extra", false);
			if (isGetSign) {
				// Drops the cached push params so that PushConnParams rebuilds them on the next
				// connect.
				user_info.setPushParams(null);
			}
			tcp_socket.start();
		} else if (intent.getAction().equals(tcp_socket.ACTION_TCP_TIMEOUT)) {
			// Clears the stored alarm so that seed_connect_timeout can arm a new one, then closes
			// the session that timed out.
			tcp_socket.setTimeout_intent(null);
			tcp_socket.stop(tcp_socket.getSession_id());
		}
		// START_STICKY asks the system to recreate the service after it is killed; the null-intent
		// branch above covers that restart.
		return START_STICKY;

	}

	// 收到推送消息时显示通知
	private Observer get_pushmessage = new Observer() {
		@Override
		public void notifyChanged(Object object) {
			// The published object is expected to be a Notify.
			Util.showNotification(PushService.this, (Notify) object);
		}
	};

	private Observer try_connect = new Observer() {
		@Override
		public void notifyChanged(Object object) {
			log.i("push tryconnect: " + object.toString());
			// 获取用户信息
			user_info = GoddessPlanApplication.getApplication().getUserInformation();
			// 客户端tcp链接状态
			ConnectState state = tcp_socket.getState();
			// Starts only when the socket is neither connected nor connecting.
			if ((state != ConnectState.CONNECTED)
					&& (state != ConnectState.CONNECTING)) {
				// 如果连接断开，则启动推送服务
				PushService.actionStart(GoddessPlanApplication.getApplication());
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes both observers that were registered in onCreate, including try_connect's two
		// filters.
		MessageObserver.getInstance().unregisterObserver(get_pushmessage);
		MessageObserver.getInstance().unregisterObserver(try_connect);
		AndroidLocks.getInstance().releaseWakeLockAndWifiLock();
		tcp_socket.stop();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is not bindable and is driven only by start intents.
		return null;
	}

}

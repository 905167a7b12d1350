/*
 * TCP client for the push server, built on TCPSocket with an Apache MINA handler. sessionOpened
 * sends a token packet built from the device id, timestamp and sign. A BS_LOGIN reply goes to
 * parserLogin, which starts the alarm-based heartbeat. Other cmd values are mapped through
 * cmdHandlerMap to CMDBean classes created by reflection. Connect timeouts and reconnects are
 * one-shot alarms aimed at PushService. The two PendingIntent fields also act as "already armed"
 * flags, cleared by the cancel methods or by the service when the alarm fires.
 */
package me.quanerex.goddess.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.tcp.receiver.CMDBean;
import me.quanerex.goddess.bean.tcp.send.TokenPacket;
import me.quanerex.goddess.net.tcp.ChatTCPSocket;
import me.quanerex.goddess.net.tcp.CloseReason;
import me.quanerex.goddess.net.tcp.ConnectState;
import me.quanerex.goddess.net.tcp.TCPSocket;
import me.quanerex.goddess.util.Qos;
import me.quanerex.goddess.util.Tools;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

/**
 * 推送服务TCPSOCKET
 * 
 */
public class PushTCPSocket extends TCPSocket{

	/**
	 * These action names are matched in PushService.onStartCommand.
	 */
	public static String ACTION_TCP_RECONNECT = "me.quanerex.goddess.push.ACTION_TCP_RECONNECT";
	public static String ACTION_TCP_KEEPALIVE = "me.quanerex.goddess.push.ACTION_TCP_KEEPALIVE";
	public static String ACTION_TCP_TIMEOUT = "me.quanerex.goddess.push.ACTION_TCP_TIMEOUT";

	
	/**
	 * A non-null value means a connect-timeout alarm is currently armed.
	 */
	private PendingIntent timeout_intent = null;
	private PendingIntent reconnect_intent = null;
	

	private IoHandler push_iohandler = new IoHandler() {

		@Override
		public void exceptionCaught(IoSession session, Throwable cause)
				throws Exception {
			log.i("chat exceptionCaught");
			log.e(cause.toString());
			stop(session_id);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void messageReceived(IoSession session, Object message)
				throws Exception {

			// Any incoming message refreshes the last-receive time that the heartbeat uses for its
			// timeout check.
			if (hb_thread != null) {
				hb_thread.update_last_receive_pkg_ts(System
						.currentTimeMillis());
			}
			try {
				JSONObject jsonObject = (JSONObject) message;

				// Messages without a cmd field are dropped.
				if ((jsonObject == null) || !jsonObject.has("cmd")) {
					log.i("unknown message with no cmd field");
					return;
				}

				String cmd = jsonObject.getString("cmd");
				log.i("messageReceived cmd: " + cmd);

				if ("BS_LOGIN".equals(cmd)) {
					parserLogin(jsonObject);

				} else if ("BS_KA".equals(cmd)) {
					// heart beat
				} else if ("S_CLOSE".equals(cmd)) {
					int ecode = jsonObject.getInt("ecode");
					// Code 401 sets SIGN_ERROR, which sessionClosed treats as a reason not to
					// reconnect.
					if (ecode == 401) {
						close_reason = CloseReason.SIGN_ERROR;
						log.e("login failed, ecode: 401");
						toast("推送服务未知验证失败,退出重新登录可能会解决");
						// 已登录，但是 token 验证失败
						Qos.getInstance().set_conn_state(PushTCPSocket.this, Qos.QoSEvent.EVENT_TOKEN_ERROR,
								get_host() + ":" + get_port());

					} else {
						close_reason = CloseReason.UNKNOWN;
						log.e("login failed, ecode: " + ecode);
						toast("推送服务未知错误，努力重试(" + ecode + ")...");
						Qos.getInstance().set_conn_state(PushTCPSocket.this, Qos.QoSEvent.EVENT_UNKNOWN,
								get_host() + ":" + get_port());
					}

					// A close that arrives during login ends the attempt and stops the
					// connect-timeout alarm.
					if (state == ConnectState.CONNECTING) {
						cancel_connect_timeout();
						state = ConnectState.NOCONNECT;
					}
			
				} else {
					String beanName;
					try {
						// For example, cmd "USER_MSG" builds
						// "me.quanerex.goddess.bean.tcp.receiver.PushMsgResponse" from
						// setMessageMap.
						beanName = "me.quanerex.goddess.bean.tcp.receiver." + (String) cmdHandlerMap.get(jsonObject.get("cmd"));
						if (beanName == null) {
							return;
						}
					} catch (Exception e) {
						return;
					}
					try {
						ChatTCPSocket chat_tcp_socket = GoddessPlanApplication.getApplication().getChat_tcp_client();
						// Beans run only when a chat socket exists and is not connected. When the
						// chat socket is null, nothing is handled here.
						if (chat_tcp_socket != null && chat_tcp_socket.getState() != ConnectState.CONNECTED) {
							log.d("class name: " + beanName);
							// Reflection needs a public no-argument constructor on the receiver
							// class.
							CMDBean cmdBean = (CMDBean) Class.forName(beanName).newInstance();
							cmdBean.setCmdInfoJsonObject(jsonObject); 			//消息json体
							cmdBean.run();										//执行消息相关的动作
						}
					} catch(ClassNotFoundException e) {
						e.printStackTrace();
						log.e("cmd not handled");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void messageSent(IoSession session, Object message)
				throws Exception {
			log.i("push messageSent");
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			log.i("push sessionClosed");
			
			// The state passes through CLOSED before ending as NOCONNECT on every path below.
			state = ConnectState.CLOSED;
			cancel_connect_timeout();

			// These reasons mean the close was deliberate or the sign was rejected, so no
			// reconnect is scheduled.
			if (close_reason == CloseReason.KICKED_BY_SERVER
					|| close_reason == CloseReason.REPEATED_LOGIN
					|| close_reason == CloseReason.CLOSE_BY_USRE
					|| close_reason == CloseReason.SIGN_ERROR) {
				state = ConnectState.NOCONNECT;
				return;
			}
			
			Qos.getInstance().set_conn_state(PushTCPSocket.this, Qos.QoSEvent.EVENT_NET_DROP, get_host()+":"+get_port());
			state = ConnectState.NOCONNECT;
			// Any other drop is reported to Qos and retried without forcing a new sign.
			schedule_reconnect(false);
		}

		@Override
		public void sessionCreated(IoSession session) throws Exception {
			log.i("push sessionCreated");
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status)
				throws Exception {
			log.i("session idle, will be closed");
			if (session.isConnected()) {
				// close(true) closes the session immediately instead of waiting for pending
				// writes.
				session.close(true);
			}

		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			log.i("push sessionOpened");
			PushTCPSocket.this.session = session;

			String device_id = Tools.getImeinum(cxt);

			// The timestamp is narrowed to int for the token packet.
			int ts = (int) connparams.getTimestamp();
			String sign = connparams.getSign();
			
			byte[] pushTokenParse = TokenPacket.encodePushTokenPacket(device_id, ts, sign);

			// If packet encoding returns null, nothing is sent and the connect-timeout alarm is
			// left to fire.
			if (pushTokenParse != null) {
				if (!sendMsg(pushTokenParse)) {
					log.i("send slogin failed");
					cancel_connect_timeout();
					state = ConnectState.NOCONNECT;
					stop(session_id);
				}
			}
		}

	};

	public PushTCPSocket(Context cxt) {
		super(cxt);

		// Swaps in the push-specific parameters, handler and heartbeat before registering the
		// handler with the connector.
		connparams = new PushConnParams(cxt);
		iohandler = push_iohandler;
		hb_thread = new PushHeartBeatThread(this);
		connector.setHandler(iohandler);
	}


	public void setTimeout_intent(PendingIntent timeout_intent) {
		this.timeout_intent = timeout_intent;
	}

	public void setReconnect_intent(PendingIntent reconnect_intent) {
		this.reconnect_intent = reconnect_intent;
	}

	public void start() {
		// The connection runs on a new thread through this Runnable; invalid parameters mean no
		// attempt is made.
		if (connparams.validate()) {
			new Thread(this).start();
		} else {
			log.i("push connparams is invalid");
		}
	}

	public void stop(long session_id) {
		super.stop(session_id);

		// only cancel the pending alarms of the current session
		if ((session_id == this.session_id) && (this.session_id != 0)
				&& (session_id != 0)) {
			// Also clears both alarm fields so that later schedule calls can arm new alarms.
			cancel_reconnect();
			cancel_connect_timeout();
		}
	}

	/**
	 * Arms a single 15 000 ms wake-up alarm; nothing is done if one is already armed.
	 */
	protected void seed_connect_timeout() {
		if (timeout_intent == null) {
			log.d("connect timeout seed");
			long now = System.currentTimeMillis();
			int timeout = 15 * 1000;
			Intent i = new Intent();
			i.setClass(cxt, PushService.class);
			i.setAction(ACTION_TCP_TIMEOUT);
			// The same request code 0 is used here as for the reconnect alarm, but a different
			// action, so the two PendingIntents stay distinct.
			timeout_intent = PendingIntent.getService(cxt, 0, i, 0);
			AlarmManager alarmMgr = (AlarmManager) cxt.getSystemService
			(
					Context.ALARM_SERVICE
			);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, now + timeout, timeout_intent);
		}
	}

	protected void cancel_connect_timeout() {
		log.d("cancel connect timeout");
		AlarmManager alarmMgr = (AlarmManager) cxt.getSystemService
		(
				Context.ALARM_SERVICE
		);
		alarmMgr.cancel(timeout_intent);

		// Clearing the field lets seed_connect_timeout arm a new alarm.
		timeout_intent = null;
	}

	protected void schedule_reconnect(boolean with_new_token) {

		// Only one reconnect alarm is pending at a time; further calls are ignored until it fires
		// or is cancelled.
		if (reconnect_intent != null) {
			return;
		}
		
		// retry_cnt is counted up, but the delay stays fixed at 5000 ms.
		retry_cnt ++;
		
		int delay = 5000;
		
		log.i("push reconnect in: " + delay);

		long now = System.currentTimeMillis();

		Intent i = new Intent();
		i.setClass(cxt, PushService.class);
		i.setAction(ACTION_TCP_RECONNECT);
		// sign_extra is true whenever 5000 exceeds REFRESH_NEW_SIGN_INTERVAL; otherwise it is the
		// caller's flag. PushService reads it to drop the cached push params.
		i.putExtra("sign_extra", delay > REFRESH_NEW_SIGN_INTERVAL ? true: with_new_token);
		reconnect_intent = PendingIntent.getService(cxt, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) cxt.getSystemService
		(
				Context.ALARM_SERVICE
		);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, now + delay, reconnect_intent);
	}

	protected void cancel_reconnect() {
		AlarmManager alarmMgr = (AlarmManager) cxt.getSystemService
		(
				Context.ALARM_SERVICE
		);
		alarmMgr.cancel(reconnect_intent);
		
		reconnect_intent = null;
	}

	protected boolean parserLogin(JSONObject jsonObject) {
		boolean ret = super.parserLogin(jsonObject);
		if (ret) {
			// The heartbeat starts only after a successful login, using the ttl and session_id
			// fields as they stand after super.parserLogin.
			hb_thread.start(ttl, session_id);
		}
		return ret;
	}

	/**
	 * Maps server cmd values to receiver class names under me.quanerex.goddess.bean.tcp.receiver.
	 */
	protected void setMessageMap() {
		// Each value is appended to the receiver package name by messageReceived to find the class
		// to instantiate.
		cmdHandlerMap.put("USER_MSG", "PushMsgResponse");
		cmdHandlerMap.put("GROUP_MSG", "PushGroupMsgresponse");
	}
	
}

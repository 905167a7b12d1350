/*
 * Runs the chat connection over an Apache MINA session. start validates the connection parameters
 * and spawns the connect thread, sessionOpened sends the login token packet, and messageReceived
 * dispatches each JSON packet by its "cmd" field. A login reply starts the send queue, keep-alive
 * replies confirm heartbeats, and S_CLOSE records a close reason and notifies observers under
 * FORCE_CLOSE. Other commands go to CMDBean classes looked up through cmdHandlerMap. The Handler
 * chat_h holds the delayed connect-timeout and reconnect messages; stop cancels both, and
 * sessionClosed reschedules a reconnect according to close_reason.
 */
package me.quanerex.goddess.net.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.ErrorMsg;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.tcp.receiver.CMDBean;
import me.quanerex.goddess.bean.tcp.send.TokenPacket;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Qos;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatTCPSocket extends TCPSocket {
	/**
	 * Observer filter tag for forced-close notifications; the posted value is one of the CLOSE_
	 * codes below, and start sends 402 when the parameters fail validation.
	 */
	public final static String FORCE_CLOSE = "me.quanerex.goddess.net.tcp.FORCE_CLOSE";
	public final static int CLOSE_499 = 499;
	public final static int CLOSE_401 = 401;
	public final static int CLOSE_402 = 402;
	public final static int CLOSE_497 = 497;
	/**
	 * Read as it stands when a session opens, so a value set later only affects the next login
	 * packet.
	 */
	private ArrayList<BigTableInformation> bigtableinformation;

	public void setBigtableinformation(
			ArrayList<BigTableInformation> bigtableinformation) {
		this.bigtableinformation = bigtableinformation;
	}

	/**
	 * Not created here; messageReceived uses it without a null check on S_LOGIN and S_KA, so
	 * setTcp_send_queue has to be called before those packets arrive.
	 */
	private TcpSendQueue	tcp_send_queue;

	/**
	 * Built with the default constructor, so it runs on the looper of the thread that created this
	 * socket. A connect timeout stops the current session_id, and a reconnect message runs start
	 * again.
	 */
	private Handler chat_h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLE_WHAT.TCP_CONNECT_TIMEOUT.ordinal()) {
				log.i("chat tcp connect timeout, reconnect");
				stop(session_id);
			}
			else if (msg.what == HANDLE_WHAT.TCP_RECONNECT.ordinal()) {
				start();
			}
		}
	};

	private IoHandler chat_iohandler = new IoHandler() {
		@Override
		public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
			log.i("chat exceptionCaught");
			log.e(cause.toString());
			stop(session_id);
		}

		@Override
		public void messageReceived(IoSession session, Object message) throws Exception {
			// Every received packet counts as liveness and resets the heartbeat's 30000 ms miss
			// window.
			if (hb_thread != null) {
				hb_thread.update_last_receive_pkg_ts(System.currentTimeMillis());
			}

			// The cast assumes the decoder delivers JSONObject; a packet without a cmd field is
			// only logged.
			JSONObject jsonObject = (JSONObject)message;
			if (jsonObject != null && jsonObject.has("cmd")) {
				String cmd = jsonObject.getString("cmd");
				log.i("messageReceived cmd: " + cmd);

				try {
					if ("S_LOGIN".equals(cmd)) {
						// The login reply ends the 15-second connect timeout; the queue starts
						// only when parserLogin accepts the reply, and it is tied to the current
						// session_id.
						cancel_connect_timeout();
						if(parserLogin(jsonObject)){
							tcp_send_queue.start(session_id);
						}


	                } else if ("S_KA".equals(cmd)) {
	                	tcp_send_queue.confirmHeartbeatMsg();
	                } else if ("S_CLOSE".equals(cmd)) {
	                	// If ecode is missing, getInt throws JSONException, which the outer catch
	                	// swallows, so close_reason stays unchanged.
	                	int ecode = jsonObject.getInt("ecode");
	                	log.i("s_close with ecode: " + ecode);
	                	// Each known code sets close_reason so that sessionClosed skips
	                	// reconnecting, notifies observers with the code, and reports a QoS event
	                	// tagged host:port. For example, 499 records REPEATED_LOGIN and
	                	// EVENT_REPEAT_LOGIN.
	                	if (ecode == CLOSE_499) {
	                		log.i("repeat login, ecode: " + CLOSE_499);
	                		close_reason = CloseReason.REPEATED_LOGIN;
	    					MessageObserver.getInstance().notifyDataChanged(CLOSE_499, new ObserverFilter(FORCE_CLOSE));
	    					Qos.getInstance().set_conn_state(ChatTCPSocket.this, Qos.QoSEvent.EVENT_REPEAT_LOGIN, get_host() + ":" + get_port());
	                	} else if (ecode == CLOSE_401) {
	                		close_reason = CloseReason.SIGN_ERROR;
	    					MessageObserver.getInstance().notifyDataChanged(CLOSE_401, new ObserverFilter(FORCE_CLOSE));
	    					Qos.getInstance().set_conn_state(ChatTCPSocket.this, Qos.QoSEvent.EVENT_TOKEN_ERROR, get_host() + ":" + get_port());
	                	} else if (ecode == CLOSE_497) {
	                		close_reason = CloseReason.KICKED_BY_SERVER;
	    					MessageObserver.getInstance().notifyDataChanged(CLOSE_497, new ObserverFilter(FORCE_CLOSE));
	    					Qos.getInstance().set_conn_state(ChatTCPSocket.this, Qos.QoSEvent.EVENT_KICK_BY_SERVER, get_host() + ":" + get_port());
	                	}

	                	else {
	                		close_reason = CloseReason.UNKNOWN;
							toast("聊天服务未知错误,努力重试(" + ecode + ")...");
							Qos.getInstance().set_conn_state(ChatTCPSocket.this, Qos.QoSEvent.EVENT_UNKNOWN, get_host() + ":" + get_port());
	                	}

	                	// An S_CLOSE that arrives before login finishes drops the pending timeout
	                	// and marks the socket disconnected at once.
	                	if (state == ConnectState.CONNECTING) {
	                		cancel_connect_timeout();
	                		setState(ConnectState.NOCONNECT);
	                	}
	                } else {
	                	// offline messages start the heartbeat
	                	if (cmd.equals("OFFMSG")) {
	                		// The period comes from ttl, which HeartBeatThread raises to at least
	                		// 5000 ms.
	                		hb_thread.start(ttl, session_id);
	                	}

	                	try {
	                		// The lookup uses the raw cmd value. The short class name is appended
	                		// to the receiver package and instantiated by reflection, so each
	                		// mapped handler needs a public no-argument constructor.
	                		String className = "me.quanerex.goddess.bean.tcp.receiver." + cmdHandlerMap.get(jsonObject.get("cmd"));
	                		if (className == null) {
	                			return;
	                		}

	                		try {
		                		log.d("class name: " + className);
		                		// A fresh handler per packet receives this socket and the full
		                		// JSON, then runs synchronously inside messageReceived; any
		                		// failure is logged and the packet is dropped.
		                		CMDBean cmd_handler = (CMDBean)(Class.forName(className).newInstance());
		                		cmd_handler.setTcp_socket(ChatTCPSocket.this);
		                		cmd_handler.setCmdInfoJsonObject(jsonObject);
		                		cmd_handler.run();
	                		} catch (Exception e) {
	                			e.printStackTrace();
	                			log.e("cmd not handled");
	                		}
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                	}
	                }


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				log.i("unknown message with no cmd field");
			}
		}

		@Override
		public void messageSent(IoSession session, Object message) throws Exception {
			log.i("chat messageSent");
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			log.i("chat sessionClosed");
			// The state goes to CLOSED first and then to NOCONNECT, so observers see both
			// transitions. A kick, repeated login, user close or sign error ends there. Any other
			// reason, including NONE and UNKNOWN, reports a network drop and schedules a reconnect
			// without requesting a new sign.
			setState(ConnectState.CLOSED);
			cancel_connect_timeout();
			if (close_reason == CloseReason.KICKED_BY_SERVER
					|| close_reason == CloseReason.REPEATED_LOGIN
					|| close_reason == CloseReason.CLOSE_BY_USRE
					|| close_reason == CloseReason.SIGN_ERROR) {
				setState(ConnectState.NOCONNECT);
			} else {
				Qos.getInstance().set_conn_state(ChatTCPSocket.this, Qos.QoSEvent.EVENT_NET_DROP, get_host() + ":" + get_port());

				setState(ConnectState.NOCONNECT);
				schedule_reconnect(false);
			}
		}

		@Override
		public void sessionCreated(IoSession session) throws Exception {
			log.i("chat sessionCreated");
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
			log.i("chat sessionIdle");
			// Closing an idle session makes MINA fire sessionClosed, which then applies the
			// reconnect rules.
			if (session.isConnected()) {
				session.close(true);
			}
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			log.i("chat sessionOpened");
			// Stores the session for later writes, then builds the login token from connparams and
			// bigtableinformation; the long timestamp is narrowed to int.
			ChatTCPSocket.this.session = session;
			ArrayList<BigTableInformation> bigTableInformations = bigtableinformation;
			byte[] data = TokenPacket.encodeTokenPacket(connparams.getUid(), (int)connparams.getTimestamp(), connparams.getSign(), connparams.getHttptoken(), bigTableInformations);
			// A null packet leaves the session open with no login sent.
			if (data == null ) {
				return;
			}

			// If the login write fails, the attempt is abandoned: the timeout is cancelled, the
			// state is set to NOCONNECT and the session is stopped.
			if (!sendMsg(data)) {
				log.i("send slogin failed");
				cancel_connect_timeout();
				setState(ConnectState.NOCONNECT);
				stop(session_id);
			}
		}
	};

	/**
	 * Plugs the chat parameters, Handler and IoHandler into the TCPSocket base, and gives the
	 * IoHandler to the connector before any start call can connect.
	 */
	public ChatTCPSocket(Context cxt) {
		super(cxt);
		connparams = new ChatConnParams(cxt);
		h = chat_h;
		iohandler = chat_iohandler;
		hb_thread = new HeartBeatThread(this);
		connector.setHandler(iohandler);
	}

	public void setTcp_send_queue(TcpSendQueue tcp_send_queue) {
		this.tcp_send_queue = tcp_send_queue;
	}

	@Override
	public void start() {
		super.start();
		// validate both checks and caches the parameters. On success the connection runs this
		// socket's run on a new thread; otherwise observers receive CLOSE_402 under FORCE_CLOSE.
		if (connparams.validate()) {
			Thread connectThread = new Thread(this);
			connectThread.start();
		} else {
			log.i("chat connparams is invalid");
			MessageObserver.getInstance().notifyDataChanged(CLOSE_402, new ObserverFilter(FORCE_CLOSE));
		}
	}

	@Override
	public void stop(long session_id) {
		super.stop(session_id);
		// Only the current session's id tears down the queue and pending timers, so a stale id
		// from an old heartbeat or timeout leaves a newer connection alone; an id of 0 is skipped.
		if (session_id == this.session_id) {
			if (this.session_id == 0 || session_id == 0) {
				return;
			}

			if (tcp_send_queue != null) {
				tcp_send_queue.stop();
			}

			cancel_reconnect();
			cancel_connect_timeout();
		}

	}

	@Override
	protected void schedule_reconnect(boolean change_sign) {
		// Only one reconnect can be pending. retry_cnt counts scheduled attempts, but the delay
		// stays fixed at 5000 ms whatever that count is. message.obj carries change_sign, which is
		// forced to true when the delay exceeds REFRESH_NEW_SIGN_INTERVAL.
		if (chat_h != null && !chat_h.hasMessages(HANDLE_WHAT.TCP_RECONNECT.ordinal())) {
			retry_cnt++;
			int delayMillis = 5000;
			log.i("reconnect delay: " + delayMillis);

			Message message = chat_h.obtainMessage(HANDLE_WHAT.TCP_RECONNECT.ordinal());
			message.obj = delayMillis > REFRESH_NEW_SIGN_INTERVAL ? true : change_sign;
			chat_h.sendMessageDelayed(message, delayMillis);
		} else {
			log.i("alread has TCP_RECONNECT, schedule_reconnect cancelled");
		}
	}

	@Override
	protected void cancel_reconnect() {
		if (chat_h != null) {
			chat_h.removeMessages(HANDLE_WHAT.TCP_RECONNECT.ordinal());
		}
	}

	@Override
	protected void seed_connect_timeout() {
		// At most one connect timeout is pending; after 15000 ms it reaches chat_h, which stops
		// the session.
		if (chat_h != null && !chat_h.hasMessages(HANDLE_WHAT.TCP_CONNECT_TIMEOUT.ordinal())) {
			Message msg = chat_h.obtainMessage(HANDLE_WHAT.TCP_CONNECT_TIMEOUT.ordinal());
			chat_h.sendMessageDelayed(msg, 15000L);
		} else {
			log.i("alread has TCP_CONNECT_TIMEOUT, seed_connect_timeout cancelled");
		}
	}

	@Override
	protected void cancel_connect_timeout() {
		if (chat_h != null) {
			chat_h.removeMessages(HANDLE_WHAT.TCP_CONNECT_TIMEOUT.ordinal());
		}
	}

	@Override
	public boolean sendConfirmMsg(MsgBean msgbean, int chattype) {
		byte[] data = null;
		// Chat type 0 confirms with the message's group id and type 1 with 0; any other type
		// leaves data null and still passes it to sendMsg.
		if (chattype == 0) {
			data = TokenPacket.encodeConfirmPacket(msgbean.getMsgId(), connparams.getUid(), chattype, msgbean.getGroupId());
		} else if (chattype == 1) {
			data = TokenPacket.encodeConfirmPacket(msgbean.getMsgId(), connparams.getUid(), chattype, 0);
		}

		return sendMsg(data);
	}

	@Override
	public MsgBean confirmMsg(MsgBean msgbean) {
		return tcp_send_queue.confirmMsg(msgbean);
	}

	@Override
	public MsgBean confirmMsg(ErrorMsg errMsg) {
		return tcp_send_queue.confirmMsg(errMsg);
	}

	@Override
	protected void setMessageMap() {
        cmdHandlerMap.put("OFFMSG", "OFFMSGResponse");
		cmdHandlerMap.put("USER_MSG", "UserMsgResponse");
		cmdHandlerMap.put("GROUP_MSG", "GroupMsgResponse");
        cmdHandlerMap.put("QUIT_GROUP", "PersonCMDResponse");
        cmdHandlerMap.put("JOIN_GROUP", "PersonCMDResponse");
        cmdHandlerMap.put("DISBAND_GROUP", "PersonCMDResponse");
        cmdHandlerMap.put("KICK_GROUP", "PersonCMDResponse");
		cmdHandlerMap.put("MSG_ERROR", "MsgErrorResponse");
    }

	@Override
	public void setState(ConnectState state) {
		// Every state change is broadcast to observers filtered by SOCKET_STATE_CHANGE, including
		// the CLOSED-then-NOCONNECT pair in sessionClosed.
		super.setState(state);
		MessageObserver.getInstance().notifyDataChanged(state, new ObserverFilter(TCPSocket.SOCKET_STATE_CHANGE));
	}
}

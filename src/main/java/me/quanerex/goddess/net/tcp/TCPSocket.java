/*
 * Abstract base for a MINA NIO TCP client that connects, checks the login reply and tears the
 * connection down. The constructor builds one connector with the codec filter and timeouts. Each
 * run() call connects under a static lock, but only from NOCONNECT; on success it stamps
 * session_id with the current time, and on failure it schedules a reconnect. parserLogin moves the
 * socket to CONNECTED, or closes the session, based on the reply's "ecode". stop acts only when
 * its id matches the current session_id, and subclasses supply the timers, reconnect scheduling
 * and command map.
 */
package me.quanerex.goddess.net.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.net.InetSocketAddress;
import java.nio.channels.UnresolvedAddressException;
import java.util.HashMap;

import me.quanerex.goddess.bean.common.ErrorMsg;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.util.Logger;
import me.quanerex.goddess.util.Qos;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TCPSocket implements Runnable{
	public static String SOCKET_STATE_CHANGE = "me.quanerex.goddess.net.tcp.SOCKET_STATE_CHANGE";
	
	protected Logger log = Logger.getLogger();
	protected static int REFRESH_NEW_SIGN_INTERVAL = 180 * 1000;//180s
	protected HashMap<String, String> cmdHandlerMap = new HashMap<String, String>();
	protected IoConnector connector;
	protected IoSession session;
	protected Context cxt;
	/**
	 * Default of 1000, replaced by the "ttl" value of a successful login reply in parserLogin.
	 */
	protected int ttl = 1000;
	protected CloseReason close_reason;
	protected IoHandler iohandler;
	/**
	 * Zero means no connection has been made yet; stop(long) refuses to act when either id is
	 * zero.
	 */
	protected long session_id = 0;
	/**
	 * Static, so every TCPSocket instance shares this one monitor and their connect attempts in
	 * run() never overlap.
	 */
	protected static String reconn_lock = "reconn_lock";
	protected int retry_cnt = 0;
	protected ConnParams connparams;
	protected HeartBeatThread hb_thread;
	protected ConnectState state;
	protected ConnectFuture conn_future;
	protected Handler h;




	public TCPSocket(Context cxt) {
		this.cxt = cxt;

		// run() only starts a connect from NOCONNECT, so this initial state lets the first run()
		// proceed.
		this.setState(ConnectState.NOCONNECT);
		close_reason = CloseReason.NONE;
		
		// Called from the constructor, so a subclass override runs before that subclass's own
		// field initializers and must not rely on them.
		setMessageMap();
		
		this.connector = new NioSocketConnector();
		SocketSessionConfig dcfg = (SocketSessionConfig) this.connector.getSessionConfig();
		dcfg.setSendBufferSize(32 * 1024);
		dcfg.setWriteTimeout(60000);
		dcfg.setKeepAlive(true);
		dcfg.setIdleTime(IdleStatus.BOTH_IDLE, 10000); 
		// The codec is added once, before any connect, so every session this connector opens gets
		// it in its filter chain.
		this.connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new KXCodecFactory()));

		// 5000 ms is shorter than the 10000 ms that run() waits on the future, so a stalled
		// connect ends through this timeout before that wait gives up.
		this.connector.setConnectTimeoutMillis(5000);

		
	}

	/** Shows a tip from MINA's I/O thread: a toast is made on the main looper. */
	protected void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(cxt, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public Context getCxt() {
		return cxt;
	}
	
	public long getSession_id() {
		return session_id;
	}

	public ConnectState getState() {
		return state;
	}
	public void setState(ConnectState state) {
		this.state = state;
	}

	public HeartBeatThread getHb_thread() {
		return hb_thread;
	}

	/**
	 * Only clears a close reason left from earlier, such as CLOSE_BY_USRE or SIGN_ERROR; it opens
	 * no connection itself.
	 */
	public void  start(){
		close_reason = CloseReason.NONE;
	}

	protected String get_host(){
		return connparams.getHost();
	}

	protected int get_port(){
		return connparams.getPort();
	}

	public void stop() {
		// Recorded before closing, so the user-initiated cause is set by the time the session goes
		// down.
		close_reason = CloseReason.CLOSE_BY_USRE;
		stop(session_id);
	}

	/**
	 * Acts only when the caller's id equals the current nonzero session_id, so a holder of an
	 * older id cannot close a newer connection: with session_id 7, stop(5) does nothing and
	 * stop(7) closes the session.
	 */
	public void stop(long session_id) {
		log.i("seessionid: "+session_id+" this.sessionid: "+this.session_id);
		if(session_id == this.session_id && this.session_id!=0 && session_id !=0) {
			if(hb_thread != null){
				hb_thread.stop();
			}
			if(session!=null){
				// close(true) closes at once without flushing writes still queued on the session.
				session.close(true);
			}
		}
	}

	/**
	 * Writes through the session that sessionOpened stored; the connect future may not be set
	 * yet when the session opens.
	 */
	public boolean sendMsg(byte[] bytes) {
		boolean result = false;
		// Read once into a local, so a concurrent change of the field cannot null it between the
		// check and the write.
		IoSession s = session;
		if(s!= null) {
			// Locking the session keeps writes from different threads from interleaving; true
			// means only that MINA accepted the write, not that it was delivered.
			synchronized(s) {
				s.write(bytes);
				result = true;
			}
		}
		return result;

	}

	public boolean sendConfirmMsg(MsgBean msgbean, int chattype) {
		return true;
	}

	public MsgBean confirmMsg(MsgBean msgbean) {
		return null;
	}

	public MsgBean confirmMsg(ErrorMsg errMsg) {
		return null;
	}
	
	protected enum HANDLE_WHAT {
		TCP_RECONNECT,
		TCP_CONNECT_TIMEOUT
	}
	protected abstract void schedule_reconnect(boolean immediately);
	
	protected abstract void seed_connect_timeout();
	
	protected abstract void cancel_connect_timeout();
	
	protected abstract void cancel_reconnect();
	
	
	protected abstract void setMessageMap();

	

	
	/**
	 * An "ecode" of 200 cancels the connect timeout, resets retry_cnt and sets CONNECTED before
	 * "ttl" is read, so a reply without "ttl" leaves the state CONNECTED but returns false. A
	 * reply with no "ecode" returns false and leaves the session open.
	 */
	protected boolean parserLogin(JSONObject jsonObject) {
		boolean ret = false;

		try {
			int code = jsonObject.getInt("ecode");
			if(code == 200) {
				Qos.getInstance().set_conn_state(this,Qos.QoSEvent.EVENT_CONNECTED, get_host()+":"+get_port());
				
				cancel_connect_timeout();
				retry_cnt = 0;

				setState(ConnectState.CONNECTED);
				ttl = jsonObject.getInt("ttl");
				ret = true;
			}else if(code == 401) {
				Qos.getInstance().set_conn_state(this,Qos.QoSEvent.EVENT_TOKEN_ERROR, get_host()+":"+get_port());
				log.e("login chat token is invalid");
				// 401 records SIGN_ERROR before closing; the other failure branch closes without
				// changing close_reason.
				close_reason = CloseReason.SIGN_ERROR;
				// close connect
				session.close(true);
				
			}else {
				Qos.getInstance().set_conn_state(this,Qos.QoSEvent.EVENT_UNKNOWN, get_host()+":"+get_port());
				log.e("login push server fail");
				// close connect
				session.close(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public void run() {
		log.i(Thread.currentThread().getName()+"connet wait");

		// Any pending reconnect is cancelled before waiting on the shared lock.
		cancel_reconnect();
		synchronized(reconn_lock){
			log.i(Thread.currentThread().getName()+"connet begin"+" state:"+state+" tcpsocket: "+this.toString());
			IoSession s = null;
			// The state check under the lock turns a second queued run() into a no-op while a
			// connect is already in progress or done.
			if(state == ConnectState.NOCONNECT) {
				setState(ConnectState.CONNECTING);
				// The connect timeout is armed before connecting and is cancelled either by the
				// failure path below or by a 200 login reply.
				seed_connect_timeout();
				String host = get_host();
				int port = get_port();
				try {
					Qos.getInstance().set_conn_state(this,Qos.QoSEvent.EVENT_CONNECTING,host+":"+port);

					conn_future = connector.connect(new InetSocketAddress(host, port));
					conn_future.awaitUninterruptibly(10000);
					try {
						// getSession throws RuntimeIoException when the connect failed, which
						// leaves s null and sends control to the reconnect path.
						s = conn_future.getSession();
					}catch(RuntimeIoException  e){
						e.printStackTrace();
					}
				} catch (UnresolvedAddressException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

				if (s == null) {
					Qos.getInstance().set_conn_state(this,Qos.QoSEvent.EVENT_UNKNOWN,host+":"+port);
					cancel_connect_timeout();
					setState(ConnectState.NOCONNECT);
					// Cancels the attempt so an abandoned future is not kept in conn_future.
					if(conn_future!=null){
						conn_future.cancel();
						conn_future = null;
					}
					log.d(Thread.currentThread().getName() + " connect chat server fail, reconnect...");
					schedule_reconnect(false);
				} 
				else {
					// A millisecond timestamp, so it is nonzero and differs between connections
					// made at different milliseconds; this is the id that stop(long) checks.
					session_id = System.currentTimeMillis();
				}
			}else{
				log.i(Thread.currentThread().getName()+"connet cannel");
			}
		}
	}
	private boolean checkTokenValidity(String sign, long ts, int uid, String ipaddr) {
		// True only when sign and ipaddr are non-null and non-empty and both ts and uid are
		// nonzero.
		return sign != null && !sign.equals("") && ts != 0 && uid != 0 && ipaddr != null && !ipaddr.equals("");
	}





}

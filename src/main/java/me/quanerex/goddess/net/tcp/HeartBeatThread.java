/*
 * Sends keep-alive packets on a java.util.Timer while the socket is CONNECTED. start stops any
 * previous timer, resets the receive timestamp and schedules a new task whose period is ttl with a
 * 5000 ms floor. The socket calls update_last_receive_pkg_ts for each incoming packet. A failed
 * write, or more than 30000 ms without a received packet, cancels the timer and stops the socket
 * for the session_id captured at start.
 */
package me.quanerex.goddess.net.tcp;

import java.util.Timer;
import java.util.TimerTask;

import me.quanerex.goddess.util.Logger;

public class HeartBeatThread {
	
	public final static String ACTION_START_HEARTBEAT = "ACTION_START_HEARTBEAT";
    public final static String ACTION_UPDATE_RECEIVE_TIMESTAMP = "ACTION_UPDATE_RECEIVE_TIMESTAMP";
    
    private Timer mTimer;
	private TimerTask mTimerTask;
	protected int _period;
	protected int _max_miss_hb_time;
	protected long _last_receive_pkg_timestamp;
	protected Logger log;
	protected TCPSocket tcp_socket;
	protected long session_id;
	
	public HeartBeatThread(TCPSocket tcp_socket) {
		super();
		_period = 1000;
		_max_miss_hb_time = 30000;
		_last_receive_pkg_timestamp = java.lang.System.currentTimeMillis();
		log = Logger.getLogger();
		this.tcp_socket = tcp_socket;
	}
	
	public void start(int ttl, long session_id) {
		log.i("start heartbeat, ttl: " + ttl);
		this.session_id = session_id;
		// Stopping first matters because a cancelled Timer cannot be rescheduled; stop nulls both
		// objects so fresh ones are built below.
		stop();
		
		_last_receive_pkg_timestamp = java.lang.System.currentTimeMillis();
        // For example, ttl 3000 gives a 5000 ms period, while ttl 20000 stays 20000.
        _period = ttl < 5000 ? 5000 : ttl;
        
        if (mTimer == null) {
			mTimer = new Timer();
		}
		
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// The task cancels itself once the socket leaves CONNECTED, so beating again
					// needs another start call.
					if (tcp_socket.getState() != ConnectState.CONNECTED) {
						stop();
						return;
					}
					
					HeartbeatMessage hb = new HeartbeatMessage(MessageState.IDLE, false);
					if (!tcp_socket.sendMsg(hb.getData())) {
						stop();
						tcp_socket.stop(HeartBeatThread.this.session_id);
						log.d("write heartbeat to network fail, network rest");
					}
					else if (check_timeout()) {
						
					}
				}
			};
		}
		
		if (mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, 0, _period);
		}
	}
	
	public boolean check_timeout() {
		// Measured from the last received packet: with the 30000 ms limit and a 5000 ms period,
		// about six periods pass without a reply before the session is stopped.
		if (java.lang.System.currentTimeMillis() - _last_receive_pkg_timestamp > _max_miss_hb_time) {
			stop();
			
			tcp_socket.stop(HeartBeatThread.this.session_id);
			log.d("heartbeat timeout, reset network");
			return true;
		}
		else {
			return false;
		}
	}
	
	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	public void update_last_receive_pkg_ts(long timestamp) {
		_last_receive_pkg_timestamp = timestamp;
	}
}

/*
 * Replaces the thread-based heartbeat with a repeating wake-up alarm that sends
 * ACTION_TCP_KEEPALIVE to PushService, which then writes the keepalive packet. start cancels any
 * earlier alarm through stop before scheduling a new one. Both methods build an identical intent
 * with request code 0, so the PendingIntent made in stop matches the one made in start and cancel
 * removes it.
 */
package me.quanerex.goddess.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import me.quanerex.goddess.net.tcp.HeartBeatThread;
import me.quanerex.goddess.net.tcp.TCPSocket;

/**
 * 推送服务心跳
 * 
 */
public class PushHeartBeatThread extends HeartBeatThread {
	
	public PushHeartBeatThread(TCPSocket tcpSocket) {
		super(tcpSocket);
	}

	@Override
	public void start(int ttl, long session_id) {
		this.session_id = session_id;
		stop();
		_last_receive_pkg_timestamp = System.currentTimeMillis();
		// Keeps the period at 5000 ms or more: a ttl of 3000 becomes 5000, while 30000 stays
		// 30000.
		_period = ttl < 5000 ? 5000 : ttl;
		
		log.d("start push KeepAlives");
		Intent i = new Intent();
		i.setClass(tcp_socket.getCxt(), PushService.class);
		i.setAction(PushTCPSocket.ACTION_TCP_KEEPALIVE);
		i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent pi = PendingIntent.getService(tcp_socket.getCxt(), 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) tcp_socket.getCxt().getSystemService
		(
				Context.ALARM_SERVICE
		);
		// The first alarm fires at once, and later ones follow every _period ms, even while the
		// device sleeps.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), _period, pi);		
	}
	
    @Override
    public void stop() {
    	log.i("stop push heartbeat");
		Intent i = new Intent();
		i.setClass(tcp_socket.getCxt(), PushService.class);
		i.setAction(PushTCPSocket.ACTION_TCP_KEEPALIVE);
		i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent pi = PendingIntent.getService(tcp_socket.getCxt(), 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) tcp_socket.getCxt().getSystemService
		(
				Context.ALARM_SERVICE
		);
		alarmMgr.cancel(pi);
    }

}

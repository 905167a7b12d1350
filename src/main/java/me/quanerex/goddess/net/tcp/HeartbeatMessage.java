/*
 * Wraps one encoded keep-alive packet with a MessageState send value, a detection flag and its
 * creation time; HeartBeatThread builds one per tick as IDLE and non-detecting, and sends only its
 * data.
 */
package me.quanerex.goddess.net.tcp;

import me.quanerex.goddess.bean.tcp.send.TokenPacket;

public class HeartbeatMessage {
	private byte[] data;
	private int send;
	private long timeStamp;
	private boolean isDetect;//是否是探测包

	public HeartbeatMessage(int send, boolean isDetect) {
		super();
		// The packet bytes are encoded once, at construction.
		data = TokenPacket.encodeKeepAlivePacket();
		this.send = send;
		this.isDetect = isDetect;
		timeStamp = System.currentTimeMillis();
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getSend() {
		return send;
	}

	public void setSend(int send) {
		this.send = send;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public boolean isDetect() {
		return isDetect;
	}

	public void setDetect(boolean isDetect) {
		this.isDetect = isDetect;
	}
}

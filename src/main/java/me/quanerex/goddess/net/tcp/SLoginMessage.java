/*
 * Holds a login packet's bytes with a send state that starts as MessageState.IDLE and changes only
 * through set_send.
 */
package me.quanerex.goddess.net.tcp;

public class SLoginMessage {
	private byte[] _data;
	private int _send;
	
	public SLoginMessage(byte[] data)
	{
		_data = null;
		_send = MessageState.IDLE;
		
		_data = data;
		_send = MessageState.IDLE;
	}
	
	public int get_send() {
		return _send;
	}
	public void set_send(int _send) {
		this._send = _send;
	}
	public byte[] get_data() {
		return _data;
	}
	public void set_data(byte[] _data) {
		this._data = _data;
	}
	
	
}

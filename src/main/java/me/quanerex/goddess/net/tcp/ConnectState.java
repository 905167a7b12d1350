/*
 * Connection lifecycle states; a session close passes through CLOSED and then settles at
 * NOCONNECT.
 */
package me.quanerex.goddess.net.tcp;

public enum ConnectState {
	NOCONNECT,
	CONNECTING,
	CONNECTED,
	CLOSED;
}

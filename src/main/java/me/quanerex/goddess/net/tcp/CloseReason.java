/*
 * Records why the chat socket last closed; ChatTCPSocket's sessionClosed reconnects only for NONE
 * and UNKNOWN.
 */
package me.quanerex.goddess.net.tcp;

public enum CloseReason {
    NONE,
    REPEATED_LOGIN,
    KICKED_BY_SERVER,
    SIGN_ERROR,//加签失败
    CLOSE_BY_USRE,
    UNKNOWN,
}

/*
 * Integer send states for queued packets, from IDLE through SENDING.
 */
package me.quanerex.goddess.net.tcp;

public class MessageState {
    /**空闲*/
    public static int IDLE = -1;
    public static int SEND_FAIL = 0;
    public static int SEND_SUCC = 1;
    public static int SENDING = 2;
}

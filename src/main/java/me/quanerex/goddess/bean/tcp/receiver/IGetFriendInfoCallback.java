/*
 * Single-method hook that hands a chat message back to its handler.
 */
package me.quanerex.goddess.bean.tcp.receiver;

import me.quanerex.goddess.bean.common.MsgBean;

public interface IGetFriendInfoCallback {
	public void callBack(MsgBean msg);
}

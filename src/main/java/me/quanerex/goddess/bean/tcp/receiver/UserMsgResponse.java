/*
 * Handles one pushed one-to-one chat message: the JSON payload is parsed into a UserMsg and
 * converted to a MsgBean, then handled one of two ways. A sender type of 1 is treated as the
 * server's echo of a message this client sent, and the pending outgoing message is resolved
 * through tcp_socket and its stored state updated. Any other message is incoming: it is stored in
 * the conversation's table, counted as unread and announced to observers. Both branches end by
 * sending a confirm back over the socket, which the early returns skip.
 */
package me.quanerex.goddess.bean.tcp.receiver;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.common.UserMsg;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

public class UserMsgResponse extends CMDBean implements IGetFriendInfoCallback{
	public static final String ACTION = "me.quanerex.goddess.bean.tcp.receiver.UserMsgResponse";
	public static final String NOTIFY_ACTION = ACTION + "_Notify";
	public static final String U_ACTION = "me.quanerex.goddess.bean.tcp.receiver.userInformation";
	public static final String G_INFORMATION_ACTION = "me.quanerex.goddess.bean.tcp.receiver.GroupInformation";
	public static final String TAB_UNREAD_MSG_COUNT_ACTION = "tab_unread_msg_count_action";
	@Override public void run() {
		UserMsg userMsg = null;
		try{
			// A parse failure returns without confirming the message.
			userMsg = gson.fromJson(cmdInfoJsonObject.toString(), UserMsg.class);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
		int currentUserId = userInformation.getUid();
		if(userMsg == null)
			return;
		MsgBean msgBean = CommonMsgResponse.doUserMsgToMsgBean(userMsg);
		boolean isOwn = false;
		if (userMsg.getSendertype() == 1)
			isOwn = true;
		int groupId = userMsg.getUid();
		// An incoming message whose uid is the current user's own id is dropped here, before any
		// table is created, and is never confirmed.
		if(!isOwn && groupId == currentUserId)
			return;
		// The sender's uid serves as the conversation id, so each peer gets its own table, created
		// on first use.
		BigTableInformation bigTableInformation = DBHelper.getInstance().getOrCreateBigTableInformation(true, groupId);
		if(isOwn){
			// confirmMsg yields the locally pending bean for this echo, or null when none matches;
			// with null nothing is updated, but the confirm below is still sent.
			MsgBean tempMsgBean = tcp_socket.confirmMsg(msgBean);
			if (tempMsgBean != null) {
				tempMsgBean.setMsgId(msgBean.getMsgId());
				DBHelper.getInstance().updateMsgStateByOwnLocalId(bigTableInformation.getMsgTable(), tempMsgBean, tempMsgBean.getLocalId());
				Friend friend = tempMsgBean.getFriend();
				// Sender details are refetched when no friend is attached or its cached version
				// differs from the version carried in the message.
				if (friend == null || friend.getVersion() != userMsg.getVersion()) {
					new GetUserInformation(userInformation.getUid(),
							userInformation.getToken(), tempMsgBean,
							bigTableInformation, G_INFORMATION_ACTION, this);
				}
				MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.CMDBean_UI"));
			}
		}else{
			String link = msgBean.getLink();
			// readVoice ends up false for style 2 and for any message with a non-empty link, and
			// true otherwise.
			if(userMsg.getStyle() == 2)
				msgBean.setReadVoice(false);
			else if(link == null || link.equals(""))
				msgBean.setReadVoice(true);
			else
				msgBean.setReadVoice(false);
			msgBean.setRead(false);
			MsgBean latestMsgBean = bigTableInformation.getLatestMsgBean();
			// A message equal to the latest stored one is neither inserted nor counted again, yet
			// it is still confirmed below.
			boolean isEqual = Util.isEqual(latestMsgBean, msgBean);
			if(!isEqual){
				long result = DBHelper.getInstance().insertChatMsg(msgBean, bigTableInformation.getMsgTable());
				msgBean.setLocalId(result);
				// A negative insert result means no row was written, so counters and notifications
				// are skipped.
				if(result > -1){
					bigTableInformation.setUnReadCount(bigTableInformation.getUnReadCount() + 1);
					bigTableInformation.setLatestMsgBean(msgBean);
					Friend friend = DBHelper.getInstance().selectFriendByUid(userMsg.getUid());
					msgBean.setFriend(friend);
					// The latest bean is the one just set, so this reads back the friend looked up
					// above.
					friend = bigTableInformation.getLatestMsgBean().getFriend();
					if(friend != null){
						if (friend.getVersion() != userMsg.getVersion()) {
							new GetUserInformation(userInformation.getUid(),
									userInformation.getToken(), msgBean,
									bigTableInformation, ACTION, this);
						} else {
							Tools.copyFriendToBigTableInformation(friend, bigTableInformation);
						}
					}else {
						new GetUserInformation(userInformation.getUid(), userInformation.getToken(), msgBean,
								bigTableInformation, ACTION, this);
					}
					UserInformation.Setting setting = userInformation.getSetting();
					if(setting == null || !setting.isHasNoNotify()){
						// With notifications on, a message for the room currently open only plays
						// a ringtone; any other room gets a NOTIFY_ACTION broadcast instead.
						if(GoddessPlanApplication.getApplication().getCurrentRoomGroupId() == bigTableInformation.getGroupId()){
							Util.playRingtone();
						}else{
							MessageObserver.getInstance().notifyDataChanged(msgBean, new ObserverFilter(NOTIFY_ACTION));
						}
					}
					MessageObserver.getInstance().notifyDataChanged(msgBean, new ObserverFilter(ACTION));
					MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter(TAB_UNREAD_MSG_COUNT_ACTION));
				}
			}
		}
		log.i("send user confirm: " + msgBean.getUid());
		tcp_socket.sendConfirmMsg(msgBean, 1);
	}
	@Override
	public void callBack(MsgBean msgBean) {
	}
}

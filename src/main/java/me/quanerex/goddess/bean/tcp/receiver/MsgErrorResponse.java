/*
 * Handles an error report for a sent message. It parses the report into ErrorMsg, then passes it
 * to confirmMsg to find the matching pending send. ACTION_MSG_ERROR is raised only when a pending
 * message matched and the affected conversation is the one currently open. A general UI refresh
 * follows on every successful parse.
 */
package me.quanerex.goddess.bean.tcp.receiver;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.ErrorMsg;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;

public class MsgErrorResponse extends CMDBean {

    public static final String ACTION_MSG_ERROR = "me.quanerex.goddess.bean.tcp.receiver.ACTION_MSG_ERROR";

    /*
     * format: json
     */
    @Override
    public void run() {
        ErrorMsg msg = null;
        try {
            // A parse failure returns before either notification is sent.
            msg = gson.fromJson(cmdInfoJsonObject.toString(), ErrorMsg.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // When group_id is 0, uid stands in as the conversation id. For example, uid 42 with
        // group_id 0 is compared against the current room as 42.
        if (msg.getGroup_id() == 0) {
            msg.setGroup_id(msg.getUid());
        }
        MsgBean msgBean = tcp_socket.confirmMsg(msg);
        if (msgBean != null && GoddessPlanApplication.getApplication().getCurrentRoomGroupId() == msg.getGroup_id()) {
            MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(ACTION_MSG_ERROR));
        }
        MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.CMDBean_UI"));
    }

}

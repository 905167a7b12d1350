/*
 * Turns a group push payload into a Notify marked non-private and broadcasts it to observers
 * filtered on "ACTION_PUSH_MESSGAE_RECEIVED".
 */
package me.quanerex.goddess.bean.tcp.receiver;

import me.quanerex.goddess.bean.common.Notify;
import me.quanerex.goddess.bean.common.PushGroupMsg;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;

public class PushGroupMsgresponse extends CMDBean {

    @Override
    public void run() {
        PushGroupMsg pushGroupMsg = null;
        try {
            // Uses the inherited gson; a parse error or a null result returns before anything is
            // broadcast.
            pushGroupMsg = gson.fromJson(cmdInfoJsonObject
                    .toString(), PushGroupMsg.class);
            if (pushGroupMsg == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The group id and timestamp come from groupid and timeline, and the push title, content
        // and image are copied unchanged.
        Notify notify = new Notify();
        notify.setGroupId(pushGroupMsg.getGroupid());
        notify.setTimeStamp(pushGroupMsg.getTimeline());
        notify.setPrivate(false);
        notify.setContent(pushGroupMsg.getPush_content());
        notify.setImg(pushGroupMsg.getPush_img());
        notify.setTitle(pushGroupMsg.getPush_title());
        MessageObserver.getInstance().notifyDataChanged(notify ,  new ObserverFilter("ACTION_PUSH_MESSGAE_RECEIVED"));
    }
}

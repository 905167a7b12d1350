/*
 * Turns a personal push payload into a Notify marked private and broadcasts it on the same
 * "ACTION_PUSH_MESSGAE_RECEIVED" filter that the group push uses.
 */
package me.quanerex.goddess.bean.tcp.receiver;

import me.quanerex.goddess.bean.common.Notify;
import me.quanerex.goddess.bean.common.PushMsg;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;

public class PushMsgResponse extends CMDBean {

    @Override
    public void run() {
        PushMsg pushMsg;
        try {
            // A parse error or a null result returns without broadcasting.
            pushMsg = gson.fromJson(cmdInfoJsonObject
                    .toString(), PushMsg.class);
            if (pushMsg == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Notify notify = new Notify();
        // The payload's uid goes into the group id field, so for private notifies that field holds
        // a user id rather than a group id.
        notify.setGroupId(pushMsg.getUid());
        notify.setTimeStamp(pushMsg.getTimeline());
        notify.setPrivate(true);
        notify.setContent(pushMsg.getPush_content());
        notify.setImg(pushMsg.getPush_img());
        notify.setTitle(pushMsg.getPush_title());
        MessageObserver.getInstance().notifyDataChanged(notify,  new ObserverFilter("ACTION_PUSH_MESSGAE_RECEIVED"));
    }
}

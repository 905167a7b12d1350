/*
 * Processes group messages with the flow inherited from GroupMsgResponse, with three changes. An
 * echo of the user's own message only updates its stored state, without calling confirmMsg. A
 * successfully inserted message is published immediately even when a sender fetch is started, so
 * it may appear without sender details. No confirmation is sent back over the socket. G_ACTION,
 * callBack and getGroupInformation come from the parent.
 */
package me.quanerex.goddess.bean.tcp.receiver;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.common.GroupMsg;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

public class HongbaoMsgResponse extends GroupMsgResponse {

    @Override
    public void run() {

        GroupMsg gmsg = null;
        try {
            gmsg = gson.fromJson(cmdInfoJsonObject.toString(), GroupMsg.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
        int myUid = userInformation.getUid();
        if (gmsg == null)
            return;
        boolean isMine = false;
        if (myUid == gmsg.getUid()) {
            isMine = true;
        }
        MsgBean msg = CommonMsgResponse.doGroupMsgToMsgBean(gmsg);
        BigTableInformation bigTableInformation = DBHelper.getInstance()
                .getOrCreateBigTableInformation(false, gmsg.getGroupid());
        if (isMine) {
            bigTableInformation.setRole(msg.getSender_role());
            // Same rule as the parent: an own message with mymsgid 0 is stored like an incoming
            // one.
            if (gmsg.getMymsgid() != 0)
                ;
            else
                isMine = false;
        }

        // Unlike the parent, the state is updated from the incoming msg as parsed, with no
        // confirmMsg call to recover the pending original.
        if (isMine) {
            // update my self msg state in database
            boolean result = DBHelper.getInstance().updateMsgStateByOwnLocalId(
                    bigTableInformation.getMsgTable(), msg, gmsg.getMymsgid());
            log.d("update own's msg result: " + result);
            MessageObserver.getInstance().notifyDataChanged(null,
                    new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.CMDBean_UI"));
        } else {
            /*
             * others send message to me than insert it into the database.
             */
            String voiceLink = msg.getLink();
            // Same voice-unread rule as the parent: style 2 or a non-empty link leaves the voice
            // unread.
            if (gmsg.getStyle() == 2) {
                msg.setReadVoice(false);
            } else {
                if (voiceLink != null && !voiceLink.equals("")) {
                    msg.setReadVoice(false);
                } else {
                    msg.setReadVoice(true);
                }
            }
            msg.setRead(false);

            // skip messages that are the same as the latest one
            if (!Util.isEqual(bigTableInformation.getLatestMsgBean(), msg)) {
                long result = DBHelper.getInstance().insertChatMsg(msg, bigTableInformation.getMsgTable());
                msg.setLocalId(result);
                boolean flag = result > -1;

                if (flag) {
                    // success insert into database, next post it to UI thread
                    boolean isMyMessage = false;
                    Friend friend;
                    if (gmsg.getUid() == myUid) {
                        isMyMessage = true;
                        friend = new Friend();
                        Tools.copyUserInformationToBigTableInformation(GoddessPlanApplication.getApplication()
                                .getUserInformation(), friend);
                    } else {
                        friend = DBHelper.getInstance().selectFriendByUid(
                                gmsg.getUid());
                    }

                    // get message senders information from database, if version in msg is not equal to database's, than get it from server
                    if (friend != null) {
                        // An existing friend is attached even when its version is stale, and the
                        // background fetch is started in addition.
                        msg.setFriend(friend);
                        if (!isMyMessage && friend.getVersion() != gmsg.getVersion()) {
                            // outdated friend info in database, get it from server
                            new GetUserInformation(userInformation.getUid(),
                                    userInformation.getToken(), msg, bigTableInformation,
                                    G_ACTION, this);
                        }
                    } else {
                        // no friend info in database, get it from server
                        new GetUserInformation(userInformation.getUid(),
                                userInformation.getToken(), msg, bigTableInformation,
                                G_ACTION, this);
                    }

                    UserInformation.Setting settings = userInformation.getSetting();
                    if (settings == null || !settings.isHasNoNotify()) {
                        /*
                         * not disturb mode,otherwise play ring or shock phone
                         */
                        if (bigTableInformation.getSetup() == 1) {
                            if (isMyMessage || GoddessPlanApplication.getApplication().getCurrentRoomGroupId() == bigTableInformation.getGroupId()) {
                                ///////////////////////////////////////////////////// PLAY Ringtone
                                Util.playRingtone();
                            } else {
                                MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.UserMsgResponse_Notify"));
                            }
                        }
                    }

                    // This runs for every successful insert, whether or not a fetch was started. A
                    // sender unknown locally is therefore published with no Friend set.
                    MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(G_ACTION));
                    bigTableInformation.setLatestMsgBean(msg);
                    bigTableInformation.setUnReadCount(bigTableInformation.getUnReadCount() + 1);
                    MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter("tab_unread_msg_count_action"));
                }
            }
        }
        // No sendConfirmMsg call precedes the group version check here.
        int version = gmsg.getGversion();
        if (bigTableInformation.getVersion() != version) {
            getGroupInformation(bigTableInformation);
        }
    }

}

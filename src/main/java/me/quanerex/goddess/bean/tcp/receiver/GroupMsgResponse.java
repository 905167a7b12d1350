/*
 * Handles one incoming group chat command. It parses the command JSON into a GroupMsg and converts
 * it into a MsgBean, then takes one of two paths: it reconciles an echo of a message the user
 * sent, or it stores a message from someone else. Stored messages get sender details from the
 * local friend table. When those details are missing or out of date, GetUserInformation fetches
 * them and hands the message back through callBack. The group's cached BigTableInformation is
 * updated in place, and the code tells observers through MessageObserver action filters. When the
 * message carries a group version that differs from the cached one, group details are fetched
 * again over HTTP and broadcast.
 */
package me.quanerex.goddess.bean.tcp.receiver;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.common.GroupInformation;
import me.quanerex.goddess.bean.common.GroupMsg;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.GroupInformationResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

public class GroupMsgResponse extends UserMsgResponse implements
        IGetFriendInfoCallback {

    /**
     * Observer filter for new group messages; HongbaoMsgResponse reuses it through inheritance.
     */
    public static final String G_ACTION = "me.quanerex.goddess.bean.tcp.receiver.GroupMsgResponse";

    /**
     * GetUserInformation receives this handler, so a message whose sender had to be fetched is
     * published here under the same G_ACTION filter that is used when the sender is found locally.
     */
    @Override
    public void callBack(MsgBean msgBean) {
        MessageObserver.getInstance().notifyDataChanged(msgBean, new ObserverFilter(G_ACTION));
    }

    @Override
    public void run() {

        GroupMsg gmsg = null;
        try {
            // A parse failure returns at once, so neither the confirmation nor the group version
            // check at the end runs.
            gmsg = gson.fromJson(cmdInfoJsonObject.toString(), GroupMsg.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
        int myUid = userInformation.getUid();
        // A null parse result also ends processing with nothing confirmed.
        if (gmsg == null)
            return;
        boolean isMine = false;
        if (myUid == gmsg.getUid()) {
            isMine = true;
        }
        MsgBean msg = CommonMsgResponse.doGroupMsgToMsgBean(gmsg);
        BigTableInformation bigTableInformation = DBHelper.getInstance()
                .getOrCreateBigTableInformation(false, gmsg.getGroupid());
        // For the user's own message, the sender role in the message becomes the cached role in
        // this group. An own message whose mymsgid is 0 has no local row to match, so isMine is
        // cleared and it is inserted like anyone else's.
        if (isMine) {
            bigTableInformation.setRole(msg.getSender_role());
            if (gmsg.getMymsgid() != 0)
                ;
            else
                isMine = false;
        }
        if (isMine) {
            // update my self msg state in database
            // to confirm message, return msg content, and confirm message;
            MsgBean original = tcp_socket.confirmMsg(msg);
            original.setMsgId(msg.getMsgId());
            msg = original;
            // The row is located by mymsgid, the local id the message was sent under.
            boolean result = DBHelper.getInstance().updateMsgStateByOwnLocalId(
                    bigTableInformation.getMsgTable(), msg, gmsg.getMymsgid());
            log.d("update own's msg result: " + result);
            // The null payload only asks listeners on this filter to refresh.
            MessageObserver.getInstance().notifyDataChanged(null,
                    new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.CMDBean_UI"));
        } else {
            /*
             * others send message to me than insert it into the database.
             */
            String voiceLink = msg.getLink();
            // The voice-unread flag is false when style is 2 or the link is non-empty. For
            // example, style 1 with an empty link gives true, and style 1 with any non-empty link
            // gives false.
            if (gmsg.getStyle() == 2) {
                msg.setReadVoice(false);
            } else {
                if (voiceLink != null && !voiceLink.equals("")) {
                    msg.setReadVoice(false);
                } else {
                    msg.setReadVoice(true);
                }
            }
            // Every stored incoming message starts unread.
            msg.setRead(false);

            // skip messages that are the same as the latest one
            if (!Util.isEqual(bigTableInformation.getLatestMsgBean(), msg)) {
                // A result of -1 or less counts as a failed insert, and then only the confirmation
                // and the version check below still run.
                long result = DBHelper.getInstance().insertChatMsg(msg, bigTableInformation.getMsgTable());
                msg.setLocalId(result);
                boolean flag = result > -1;

                if (flag) {
                    // success insert into database, next post it to UI thread
                    boolean isMyMessage = false;
                    Friend friend;
                    // An own message reaching this branch (mymsgid 0) gets a Friend built from the
                    // current user's profile, so no lookup or fetch is needed.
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
                    if (friend == null || (!isMyMessage && friend.getVersion() != gmsg.getVersion())) {
                        // no or outdated friend info in database, get it from server
                        new GetUserInformation(userInformation.getUid(),
                                userInformation.getToken(), msg, bigTableInformation,
                                G_ACTION, this);
                    } else {
                        // get friend information successfully from database
                        msg.setFriend(friend);
                        // Own messages skip the version comparison, so they are always published
                        // here. When a fetch was started instead, publication is left to callBack.
                        MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter(G_ACTION));
                    }

                    // Alerts are skipped when the user setting enables no-notify. With no settings
                    // at all, alerts are allowed.
                    UserInformation.Setting settings = userInformation.getSetting();
                    if (settings == null || !settings.isHasNoNotify()) {
                        /*
                         * not disturb mode,otherwise play ring or shock phone
                         */
                        if (bigTableInformation.getSetup() == 1) {
                            // Alerts apply only to groups whose setup is 1. An own message, or one
                            // for the group currently open, plays the ringtone. Any other message
                            // is published to the notify filter instead.
                            if (isMyMessage || GoddessPlanApplication.getApplication().getCurrentRoomGroupId() == bigTableInformation.getGroupId()) {
                                ///////////////////////////////////////////////////// PLAY Ringtone
                                Util.playRingtone();
                            } else {
                                MessageObserver.getInstance().notifyDataChanged(msg, new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.UserMsgResponse_Notify"));
                            }
                        }
                    }


                    // Caching the latest message lets the Util.isEqual check skip a repeated copy
                    // of it.
                    bigTableInformation.setLatestMsgBean(msg);
                    // The unread count is raised on the cached object and listeners for the tab
                    // badge are told to refresh.
                    bigTableInformation.setUnReadCount(bigTableInformation.getUnReadCount() + 1);
                    MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter("tab_unread_msg_count_action"));
                }
            }
        }
        // The confirmation goes out for every parsed message, including duplicates and failed
        // inserts.
        tcp_socket.sendConfirmMsg(msg, 0);
        // Any difference counts, not only a newer version. For example, a cached version of 3 and
        // a message version of 4 trigger a fetch.
        int version = gmsg.getGversion();
        if (bigTableInformation.getVersion() != version) {
            getGroupInformation(bigTableInformation);
        }
    }

    /**
     * get group information according to group id
     *
     * @param info
     */
    protected void getGroupInformation(final BigTableInformation info) {
        // The form carries the current user's uid and token plus the group id. The post runs
        // asynchronously, so info changes only later, inside the handler.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", String.valueOf(GoddessPlanApplication.getApplication().getUserInformation().getUid()));
        params.put("token", GoddessPlanApplication.getApplication().getUserInformation().getToken());
        params.put("group_id", String.valueOf(info.getGroupId()));
        KXShowRestClient.post(Consts.API_GROUP_INFORMATION, new RequestParams(params),
                new JSONHttpResponseHandler(GroupInformationResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Only ret 1 with non-null data is applied. Otherwise info keeps its old
                        // version, so the next message with a different group version fetches
                        // again.
                        if (response.getRet() == 1) {
                            GroupInformationResponse result = (GroupInformationResponse) response;
                            if (result.getData() != null) {
                                GroupInformation bigTable = result.getData();
                                // Copying the version makes later messages with the same version
                                // skip the fetch.
                                info.setVersion(bigTable.getVersion());
                                info.setDesc(bigTable.getDesc());
                                info.setGroupImg(bigTable.getImg());
                                info.setGroupName(bigTable.getName());
                                info.setGroupMax(bigTable.getGroup_max());
                                info.setTgodMax(bigTable.getTgod_max());
                                info.setXyz(bigTable.getXyz());
                                info.setSetup(bigTable.getSetup());
                                info.setPartyId(bigTable.getPartyId());
                                info.setPartyIds(bigTable.getPartyIds());
                                // The updated BigTableInformation itself is the payload for group
                                // information listeners.
                                MessageObserver.getInstance().notifyDataChanged(info,
                                        new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.GroupInformation"));
                            }
                        }
                    }
                });
    }
}

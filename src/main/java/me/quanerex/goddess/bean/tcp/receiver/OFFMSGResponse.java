package me.quanerex.goddess.bean.tcp.receiver;

import java.util.ArrayList;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.common.GroupInformation;
import me.quanerex.goddess.bean.common.GroupMsg;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.common.UserMsg;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.net.tcp.TcpSendQueue;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

/**
 * 离线消息: 群组信息, 群组消息和单聊消息
 */
public class OFFMSGResponse extends CMDBean implements IGetFriendInfoCallback {
    private Data data;
    public static final String ACTION_START = "me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_Start";
    public static final String ACTION_END = "me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_End";
    public static final String ACTION_PU = "me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_PU";
    public static final String ACTION_PR = "me.quanerex.goddess.bean.tcp.receiver.OFFMSGResponse_PR";

    @Override
    public void run() {
        // Marks the app as receiving for the whole batch; doOffMsg clears it at the end, but the
        // parse-failure return below leaves it set and sends no ACTION_END.
        GoddessPlanApplication.getApplication().setReceiving(true);
        MessageObserver.getInstance().notifyDataChanged(null ,  new ObserverFilter("tab_unread_msg_count_action"));
        // Observers get ACTION_START before parsing, so a failed parse still sends ACTION_START
        // with no ACTION_END after it.
        MessageObserver.getInstance().notifyDataChanged(null ,  new ObserverFilter(ACTION_START));
        OFFMSGResponse offmsgResponse;
        try {
            // Parses the command JSON into a fresh instance instead of filling this one, so data
            // is read from offmsgResponse, not from this.data.
            offmsgResponse = gson.fromJson(this.cmdInfoJsonObject
                    .toString(), OFFMSGResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        doOffMsg(offmsgResponse);
    }


    /**
     * Offline handling does not wait for the profile fetch result; GetUserInformation calls in
     * doOffMsgUser pass this but rely on ACTION_PR delivery elsewhere.
     */
    @Override
    public void callBack(MsgBean msgBean) {
        //不做任何操作
    }

    public static class Data {
        private ArrayList<OffGroupMsg> group_msg;
        private ArrayList<GroupInformation> groups;
        private ArrayList<UserMsg> user_msg;

        public ArrayList<UserMsg> getUser_msg() {
            return user_msg;
        }

        public void setUser_msg(ArrayList<UserMsg> user_msg) {
            this.user_msg = user_msg;
        }

        public ArrayList<GroupInformation> getGroups() {
            return groups;
        }

        public void setGroups(ArrayList<GroupInformation> groups) {
            this.groups = groups;
        }

        public ArrayList<OffGroupMsg> getGroup_msg() {
            return group_msg;
        }

        public void setGroup_msg(ArrayList<OffGroupMsg> group_msg) {
            this.group_msg = group_msg;
        }

        public static class OffGroupMsg {
            private int groupid;
            private ArrayList<GroupMsg> detail;

            public int getGroupid() {
                return groupid;
            }

            public void setGroupid(int groupid) {
                this.groupid = groupid;
            }

            public ArrayList<GroupMsg> getDetail() {
                return detail;
            }

            public void setDetail(ArrayList<GroupMsg> detail) {
                this.detail = detail;
            }
        }
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    //==========================================================================

    private void doOffMsg(OFFMSGResponse offmsgResponse) {
        // getData() is not null-checked here, so a payload without "data" throws out of run()
        // after ACTION_START.
        ArrayList<GroupInformation> groups  = offmsgResponse.getData().getGroups();
        if (groups!= null && groups.size() > 0) {
            for(GroupInformation group : groups) {
                int groupid = group.getGroupid();
                int version = group.getVersion();
                BigTableInformation bigTableInformation =
                        GoddessPlanApplication.getApplication()
                                .findBigTableInformationByGroupId(false, groupid);
                if (bigTableInformation != null) {
                    bigTableInformation.setPartyId(group.getPartyId());
                    bigTableInformation.setPartyIds(group.getPartyIds());
                }
                // A version of -1 means the group was deleted: mark exit state 1 in memory and in
                // the database and skip the copy.
                if (version == -1) {//删除状态
                    if (bigTableInformation != null) bigTableInformation.setExitState(1);
                    DBHelper.getInstance().updateBigTableInformation(1,groupid);
                    continue;
                }
                if (bigTableInformation != null) {
                    bigTableInformation.setExitState(0);
                    Tools.copyGroupToBigTableInformation(group, bigTableInformation);
                    DBHelper.getInstance().updateBigTableInformation(group,0);
                } else {
                    //数据库表占位
                    DBHelper.getInstance().insertBigTableInformation(group);
                }
            }
        }

        long time = System.currentTimeMillis();
        log.d("start insert: ");
        ArrayList<Data.OffGroupMsg> groupMsgs = offmsgResponse.getData().getGroup_msg();

        // Group messages go first, then private ones; a ringtone plays once if either had at least
        // one message.
        boolean hasMsg = doOffMsgGroup(groupMsgs);
        ArrayList<UserMsg> userMsgs = offmsgResponse.getData().getUser_msg();
        boolean userHasMsg = doOffMsgUser(userMsgs);
        if(userHasMsg){
            hasMsg = true;
        }
        // Writes all in-memory table entries back in one pass, after both message kinds changed
        // unread counts and latest messages.
        DBHelper.getInstance().updateDataFlashToDatabase(GoddessPlanApplication.getApplication().getBigTableInformations());
        if(hasMsg){
            UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
            if(userInformation != null){
                UserInformation.Setting setting =userInformation.getSetting();
                // A missing setting counts as notifications on.
                if (setting == null || !setting.isHasNoNotify()){
                    Util.playRingtone();
                }
            }
        }
        // Cleared only on the normal path; observers see the unread count refresh and ACTION_END
        // after it.
        GoddessPlanApplication.getApplication().setReceiving(false);
        MessageObserver.getInstance().notifyDataChanged(null ,  new ObserverFilter("tab_unread_msg_count_action"));
        MessageObserver.getInstance().notifyDataChanged(null ,  new ObserverFilter(ACTION_END));
        log.d("end insert :" + (System.currentTimeMillis() - time));
    }



    /**
     * 做群组离线消息
     */
    private boolean doOffMsgGroup(
            ArrayList<Data.OffGroupMsg> groupMsgs) {
        boolean hasMsg = false;
        if (groupMsgs != null) {
            for (Data.OffGroupMsg groupMsg : groupMsgs) {
                int groupId = groupMsg.getGroupid();
                BigTableInformation bigTableInformation =
                        DBHelper.getInstance()
                                .getOrCreateBigTableInformation
                                        (false, groupId);
                if (bigTableInformation != null) {
                    UserInformation userInformation = GoddessPlanApplication.
                            getApplication().getUserInformation();
                    if(userInformation == null){
                        // Returning here drops the remaining groups and reports no messages, even
                        // if earlier groups had some.
                        return false;
                    }
                    ArrayList<GroupMsg> details = groupMsg.getDetail();
                    if (details != null) {
                        try {

                            ArrayList<MsgBean> msgBeans = new ArrayList<>();
                            //待更新用户信息集合
                            ArrayList<MsgBean> hasUpdateFriend = new ArrayList<>();
                            StringBuilder uids = new StringBuilder();
                            // Builds the uid list joined by "|", e.g. uids 5, 9 give "5|9", with
                            // no leading separator.
                            boolean isFrist = true;
                            MsgBean msgBean = null;
                            for (GroupMsg detail : details) {
                                int uid = detail.getUid();
                                boolean isOwn = false;
                                if (userInformation.getUid() == uid) {
                                    isOwn = true;       //是自己发的群组消息
                                }
                                // Set for every detail, including own messages and duplicates
                                // skipped below, so the ringtone can play for messages that were
                                // not stored.
                                hasMsg = true;
                                msgBean = CommonMsgResponse.
                                        doGroupMsgToMsgBean(detail);
                                //自己发的但mymsgid等于0的消息按他人消息处理
                                if(isOwn && detail.getMymsgid()  == 0){
                                    isOwn = false;
                                }
                                if(isOwn){
                                    // Own messages reuse the local id so the pending send is
                                    // resolved and the existing row is updated, not duplicated.
                                    msgBean.setLocalId(detail.getMymsgid());
                                    TcpSendQueue tcp_send_queue =
                                            GoddessPlanApplication.getApplication().getTcp_send_queue();
                                    if(tcp_send_queue != null){
                                        tcp_send_queue
                                                .hasOfflineMsg(msgBean, detail.getMymsgid());
                                    }
                                    DBHelper.getInstance().updateMsgStateByOwnLocalId(
                                            bigTableInformation.getMsgTable(), msgBean,
                                            msgBean.getLocalId());
                                }else{
                                    // A message equal to the latest one already held is skipped
                                    // with continue, so it is neither counted unread nor inserted.
                                    if (!Util.isEqual(bigTableInformation
                                            .getLatestMsgBean(), msgBean)) {
                                        bigTableInformation.setUnReadCount(
                                                bigTableInformation
                                                        .getUnReadCount() + 1);
                                        bigTableInformation.setLatestMsgBean(
                                                msgBean);
                                        Friend friend = DBHelper
                                                .getInstance()
                                                .selectFriendByUid(
                                                        msgBean.getUid());
                                        if (friend != null) {
                                            log.d(
                                                    "==="
                                                            + "old version: =====" + friend.getVersion());
                                            log.d("===="
                                                            + "new version: =====" + detail.getVersion());
                                            msgBean.setFriend(friend);
                                            // A stale friend version or an unknown sender queues
                                            // the uid for one batch profile request per group.
                                            if (friend.getVersion() != detail
                                                    .getVersion()) {
                                                if (isFrist) {
                                                    uids.append(msgBean
                                                            .getUid());
                                                    isFrist = false;
                                                } else {
                                                    uids.append("|"
                                                            + msgBean.getUid());
                                                }
                                                hasUpdateFriend
                                                        .add(msgBean);
                                            }
                                        } else {
                                            if (isFrist) {
                                                uids.append(msgBean
                                                        .getUid());
                                                isFrist = false;
                                            } else {
                                                uids.append("|"
                                                        + msgBean.getUid());
                                            }
                                            hasUpdateFriend.add(msgBean);
                                        }
                                    } else {
                                        continue;
                                    }
                                }
                                msgBeans.add(msgBean);
                            }
                            // All kept messages of the group are inserted in one batch; a non-zero
                            // result sends one confirm for the last message handled.
                            int msgId = DBHelper.getInstance().insertChatMsg(
                                    msgBeans, bigTableInformation.getMsgTable());
                            MessageObserver.getInstance().notifyDataChanged(msgBeans ,  new ObserverFilter(ACTION_PU));
                            MessageObserver.getInstance().notifyDataChanged(null ,  new ObserverFilter("tab_unread_msg_count_action"));
                            if(msgId != 0){
                                log.i("send group confirm: " + groupId);
                                // msgBean is the last detail processed, which may be a skipped
                                // duplicate, not necessarily an inserted one.
                                tcp_socket.sendConfirmMsg(msgBean, 0);
                            }
                            if (hasUpdateFriend.size() > 0) {
                                new GetUserInformations(userInformation
                                        .getUid(), uids.toString(),
                                        userInformation.getToken(),
                                        hasUpdateFriend)
                                        .requestUserInformation();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        return hasMsg;
    }


    /**
     * 做单聊离线消息
     *
     * @return  是否有新消息
     */
    private boolean doOffMsgUser(
            ArrayList<UserMsg> userMsgs) {
        boolean hasMsg = false;
        if (userMsgs != null) {
            UserInformation userInformation = GoddessPlanApplication.getApplication().getUserInformation();
            if(userInformation == null){
                return false;
            }
            for (UserMsg userMsg : userMsgs) {
                hasMsg = true;
                // Every private message is confirmed to the server first, before any duplicate
                // check, so skipped ones are confirmed too.
                MsgBean msgBean = CommonMsgResponse.doUserMsgToMsgBean(userMsg);
                log.i(
                        "send user confirm: " + msgBean.getUid());
                tcp_socket.sendConfirmMsg(msgBean,
                        1);
                BigTableInformation bigTableInformation = DBHelper.getInstance()
                        .getOrCreateBigTableInformation(true,userMsg.getUid());
                boolean isOwn = false;
                // A sendertype of 1 marks a message sent by the current user from another session.
                if (msgBean.getSendertype() == 1){
                    isOwn = true;
                }
                int groupId = msgBean.getGroupId();
                if(isOwn){
                    msgBean.setLocalId(userMsg.getMymsgid());

                    TcpSendQueue tcp_send_queue =
                            GoddessPlanApplication.getApplication().getTcp_send_queue();
                    if(tcp_send_queue != null){
                        boolean result = tcp_send_queue.hasOfflineMsg(msgBean, userMsg.getMymsgid());
                        DBHelper.getInstance().updateMsgStateByOwnLocalId(
                                bigTableInformation.getMsgTable(), msgBean,
                                msgBean.getLocalId());
                        // When hasOfflineMsg returns true, only a generic UI refresh is sent and
                        // ACTION_PR is skipped for this message.
                        if(result){
                            MessageObserver.getInstance().notifyDataChanged(null ,  new ObserverFilter("me.quanerex.goddess.bean.tcp.receiver.CMDBean_UI"));
                            continue;
                        }
                        MessageObserver.getInstance().notifyDataChanged(msgBean ,  new ObserverFilter(ACTION_PR));

                    }

                }else{
                    // A groupId equal to the own uid stops the whole loop and leaves later
                    // messages in the list unprocessed.
                    if(groupId == userInformation.getUid()){
                        return hasMsg;
                    }
                    if (Util.isEqual(bigTableInformation
                            .getLatestMsgBean(), msgBean)) {
                        continue;
                    } else {
                        long id = DBHelper.getInstance()
                                .insertChatMsg(msgBean,
                                        bigTableInformation
                                                .getMsgTable());
                        msgBean.setLocalId(id);
                        // An id of -1 or less means the insert failed; then the unread count and
                        // latest message stay as they were.
                        boolean inserted = id>-1;
                        if(inserted){
                            bigTableInformation.setUnReadCount(
                                    bigTableInformation
                                            .getUnReadCount() + 1);
                            MessageObserver.getInstance().notifyDataChanged(null ,  new ObserverFilter("tab_unread_msg_count_action"));
                            bigTableInformation
                                    .setLatestMsgBean(msgBean);
                            Friend friend = DBHelper
                                    .getInstance()
                                    .selectFriendByUid(
                                            msgBean.getUid());

                            if (friend != null) {
                                // A stale or missing friend profile is fetched first; ACTION_PR is
                                // then left to GetUserInformation, which is why continue skips the
                                // direct notify.
                                if (friend.getVersion() != userMsg
                                        .getVersion()) {
                                    msgBean.setFriend(friend);
                                    new GetUserInformation(
                                            userInformation
                                                    .getUid(),
                                            userInformation
                                                    .getToken(),
                                            msgBean,
                                            bigTableInformation,
                                            ACTION_PR,
                                            this);
                                    continue;
                                } else {
                                    Tools.copyFriendToBigTableInformation(
                                            friend,
                                            bigTableInformation);
                                    msgBean.setFriend(friend);
                                MessageObserver.getInstance().notifyDataChanged(msgBean ,  new ObserverFilter(ACTION_PR));
                                }
                            } else {
                                new GetUserInformation(
                                        userInformation
                                                .getUid(),
                                        userInformation
                                                .getToken(),
                                        msgBean,
                                        bigTableInformation,
                                        ACTION_PR,
                                        this);
                                continue;
                            }
                        }

                    }
                }
            }
        }else{
            hasMsg = false;
        }
        return hasMsg;
    }


}

/*
 * Describes a chat message both as columns of a message table and as a Serializable object.
 * Column-name constants feed CREATE_CHAT_MSG_TB_SQL, the MSG_TYPE_* numbers are the values used
 * for msgType, and the private fields hold one message's values. Several fields, such as retry,
 * localTime, isTimeHide, isPlayingVoice and friend, have no column and exist only on the object.
 */
package me.quanerex.goddess.bean.common;

import java.io.Serializable;

public class MsgBean implements Serializable {
    public static final String MSG = "msg";
    public static final String MSG_TYPE = "msg_type";

    public static final String REMARK = "remark";
    public static final String IS_READ_VOICE = "is_read_voice";
    public static final String TIME_STAMP = "time_stamp";
    public static final String ISSEND = "issend";
    public static final String ISREAD = "isread";
    public static final String SENDERTYPE = "sendertype";
    public static final String UID = "uid";
    public static final String VOICE = "voice";
    public static final String IMG = "img";
    public static final String LINK = "link";
    public static final String DISTANCE="distance";
    public static final String LOCAL_ID="local_id";
    public static final String SERVER_ID="server_id";
    public static final String NICK_NAME="nick_name";
    public static final String SENDER_ROLE = "sender_role";
    public static final String STANDBY = "standby";
    public static final String GOTO_TYPE = "goto_type";
    public static final String GIFT_STATUS = "gift_status";

    /**
     * Values stored in msgType and the msg_type column. The text type is 0, which is also what an
     * unset msgType field reads.
     */
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_IMAGE = 1;
    public static final int MSG_TYPE_VOICE = 2;
    public static final int MSG_TYPE_GIF = 3; //表情包


    /**
     * Holds only the column list, starting with " (", with no CREATE TABLE or table name. A caller
     * must prepend both, for example "CREATE TABLE " + name + CREATE_CHAT_MSG_TB_SQL, so the same
     * column layout can serve many tables. local_id is INTEGER PRIMARY KEY AUTOINCREMENT, so the
     * database assigns it on insert; goto_type and gift_status default to 0 and 1 when omitted.
     */
    public static final String CREATE_CHAT_MSG_TB_SQL = " (" + UID + " INTEGER, "
            + MSG + " TEXT, " + MSG_TYPE + " INTEGER, " + REMARK + " TEXT DEFAULT NULL, " + ISSEND
            + " INTEGER DEFAULT 0, " + ISREAD + " INTEGER DEFAULT 0, " + TIME_STAMP + " TIMESTAMP, " + IS_READ_VOICE
            + " INTEGER DEFAULT 0," +SERVER_ID + " INTEGER," + SENDER_ROLE + " INTEGER" + ", " + VOICE + " TEXT" +"," + IMG + " TEXT" + ", " +NICK_NAME+" TEXT, " + STANDBY + " TEXT, " + LINK + " TEXT"
            +","+SENDERTYPE+" TEXT"+", "
            +DISTANCE+" TEXT, "+GOTO_TYPE+" INTEGER DEFAULT 0" + ", " +  GIFT_STATUS + " INTEGER DEFAULT 1, " + LOCAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT);";


    private long localId;     //索引  自增长
    private String msg;        //消息内容
    private int msgType;       //消息种类：语音，文本，图像
    private String remark;
    /**
     * These booleans start false, while the is_read_voice and isread columns default to 0. This
     * class does no conversion between the two forms.
     */
    private boolean isReadVoice;
    private boolean isRead;
    private int timeStamp;  //发送时间
    private boolean isTimeHide;
    private long msgId;       // 信息id
    private int sender_role;
    private int uid;
    private int sendertype;
    private String voice;
    private String img;
    private String link;
    /**
     * groupId and isPrivate have no column in the message table, so they exist only on the object.
     */
    private int groupId;
    private boolean isPrivate;
    private String nickName;
    private String distance;

    /**
     * These three values have no column in the schema above, so a stored row cannot carry them.
     */
    private String loadFileSourcePath;
    private long localTime;
    private int retry;

    /**
     * The initializers match the column defaults, 0 for goto_type and 1 for gift_status, so a
     * fresh object and a row inserted without these columns agree.
     */
    private int goto_type = 0;
    private int gift_status = 1;


    /**
     * An int rather than a boolean, read and written through getSend and setSend. It reads 0 until
     * set, as does the issend column when omitted.
     */
    private int isSend;
    /**
     * Friend is Serializable, so a serialized message also carries the attached friend, if any.
     */
    private Friend friend;

    /**
     * speakerType and isPlayingVoice have no column and exist only on the object; isPlayingVoice
     * starts false.
     */
    private int speakerType;
    private boolean isPlayingVoice=false;




    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getSpeakerType() {
        return speakerType;
    }

    public void setSpeakerType(int speakerType) {
        this.speakerType = speakerType;
    }


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getSend() {
        return isSend;
    }

    public void setSend(int send) {
        isSend = send;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSendertype() {
        return sendertype;
    }

    public void setSendertype(int sendertype) {
        this.sendertype = sendertype;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getSender_role() {
        return sender_role;
    }

    public void setSender_role(int sender_role) {
        this.sender_role = sender_role;
    }

    public boolean isReadVoice() {
        return isReadVoice;
    }

    public void setReadVoice(boolean readVoice) {
        isReadVoice = readVoice;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public boolean isPlayingVoice() {
        return isPlayingVoice;
    }

    public void setPlayingVoice(boolean isPlayingVoice) {
        this.isPlayingVoice = isPlayingVoice;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public boolean isTimeHide() {
        return isTimeHide;
    }

    public void setTimeHide(boolean isTimeHide) {
        this.isTimeHide = isTimeHide;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public String getLoadFileSourcePath() {
        return loadFileSourcePath;
    }

    public void setLoadFileSourcePath(String loadFileSourcePath) {
        this.loadFileSourcePath = loadFileSourcePath;
    }

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getGoto_type() {
        return goto_type;
    }

    public void setGoto_type(int goto_type) {
        this.goto_type = goto_type;
    }

    public int getGift_status(){
        return gift_status;
    }

    public void setGift_status(int gift_status){
        this.gift_status = gift_status;
    }


}

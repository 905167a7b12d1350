/*
 * Describes a chat room both as the schema of the SQL table chat_room_table and as an in-memory
 * object. The string constants name each column and are concatenated into CREATE_CHAT_ROOM_TB_SQL,
 * so renaming a constant renames that column in the generated schema. Instances carry one row's
 * values through plain getters and setters. They also hold values that have no column in the
 * table, such as the unread count and the latest message.
 */
package me.quanerex.goddess.bean.common;

import java.io.Serializable;

/**
 * Serializable works for the whole object, since every non-primitive field is a String or the
 * Serializable MsgBean.
 */
public class BigTableInformation implements Serializable {
    /**
     * Table name; it is embedded in CREATE_CHAT_ROOM_TB_SQL, so the two change together.
     */
    public static final String TB_CHAT_ROOM = "chat_room_table";

    public final static String PRIVATE_ROOM_TAG = "PR_";
    public final static String PUBLIC_ROOM_TAG = "PU_";

    public static final String GROUPID = "groupid";
    public static final String GROUP_IMG = "group_img";
    public static final String GROUP_NAME = "group_name";
    public static final String MSG_TABLE = "msg_table";
    public static final String MASTER_UID = "master_uid";
    public static final String TGOD_MAX = "tgod_max";
    public static final String GROUP_MAX = "group_max";
    public static final String ISPRIVATE = "isprivate";
    public static final String DESC = "desc";
    public static final String VERSION = "version";
    public static final String XYZ = "xyz";
    public static final String TIME_STAMP = "time_stamp";
    public static final String EXIT_STATE = "exit_state";
    public static final String ROLE="role";
    public static final String SETUP="setup";
    public static final String DRAFT="draft";
    public static final String PARTYID="party_id";
    public static final String PARTYIDS="party_ids";
    public static final String GIFT_STATUS = "gift_status";

    public static final String ID ="id";

    /**
     * The primary key is the pair (groupid, isprivate), so one group id can have at most two rows,
     * one per isprivate value, and a second insert with the same pair violates the key. Columns
     * left out of an insert take the defaults shown: setup, gift_status and isprivate become 1,
     * and exit_state and role become 0. The statement has no IF NOT EXISTS, so it must only run
     * when the table is absent.
     */
    public static final String CREATE_CHAT_ROOM_TB_SQL = "CREATE TABLE "+TB_CHAT_ROOM+"( "+GROUPID+" INTEGER , "
            + GROUP_IMG + " TEXT,"
            + GROUP_NAME + " TEXT,"
            + MSG_TABLE + " TEXT,"
            + MASTER_UID + " INTEGER,"
            + TGOD_MAX + " INTEGER,"
            + GROUP_MAX + " INTEGER,"
            + DESC + " TEXT,"
            + VERSION + " INTEGER,"
            + XYZ + " TEXT,"
            + TIME_STAMP + " TIMESTAMP, "
            + EXIT_STATE + " INTEGER DEFAULT 0,"
            + ROLE + " INTEGER DEFAULT 0,"
            + SETUP + " INTEGER DEFAULT 1,"
            + DRAFT + " TEXT, "
            + PARTYID + " INTEGER, "
            + PARTYIDS + " TEXT, "
            + GIFT_STATUS + " INTEGER DEFAULT 1, "
            + ISPRIVATE + " INTEGER DEFAULT 1,PRIMARY KEY(" + GROUPID + "," +ISPRIVATE+ "));";

    public static final String ACTION_UPDATE = "me.quanerex.goddess.database.BigTableInformation_ACTION_update";
    private int groupId;

    private String groupName;
    private String groupImg;

    /**
     * The unread count and the latest message live only on the object, because the table has no
     * column for either. MsgBean is Serializable, so the message travels with this object when it
     * is serialized.
     */
    private int unReadCount;
    private int timeStamp;
    private MsgBean latestMsgBean;

    private String msgTable;
    /**
     * Together with groupId it forms the table's key, so both must be set to identify a row.
     */
    private boolean isPrivate;
    private int masterUid;
    private int tgodMax;
    private int groupMax;
    private String desc;
    private int version;
    private String xyz;
    private int exitState;
    private int role;
    private int setup;
    private String draft;
    private int partyId;
    private String partyIds;

    public int getPartyId(){
        return partyId;
    }

    public void setPartyId(int partyId){
        this.partyId = partyId;
    }

    public String getPartyIds(){
        return partyIds;
    }

    public void setPartyIds(String partyIds){
        this.partyIds = partyIds;
    }

    /**
     * Starts at 1, matching the gift_status column default, so an object that never had it set
     * agrees with a row inserted without that column.
     */
    private int gift_status = 1;




    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupImg() {
        return groupImg;
    }

    public void setGroupImg(String groupImg) {
        this.groupImg = groupImg;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getMsgTable() {
        return msgTable;
    }

    public void setMsgTable(String msgTable) {
        this.msgTable = msgTable;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public int getMasterUid() {
        return masterUid;
    }

    public void setMasterUid(int masterUid) {
        this.masterUid = masterUid;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getTgodMax() {
        return tgodMax;
    }

    public void setTgodMax(int tgodMax) {
        this.tgodMax = tgodMax;
    }

    public int getGroupMax() {
        return groupMax;
    }

    public void setGroupMax(int groupMax) {
        this.groupMax = groupMax;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getXyz() {
        return xyz;
    }

    public void setXyz(String xyz) {
        this.xyz = xyz;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public MsgBean getLatestMsgBean() {
        return latestMsgBean;
    }

    public void setLatestMsgBean(MsgBean latestMsgBean) {
        this.latestMsgBean = latestMsgBean;
    }

    public int getExitState() {
        return exitState;
    }

    public void setExitState(int exitState) {
        this.exitState = exitState;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getSetup() {
        return setup;
    }

    public void setSetup(int setup) {
        this.setup = setup;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getGift_status(){
        return gift_status;
    }

    public void setGift_status(int gift_status){
        this.gift_status = gift_status;
    }
}

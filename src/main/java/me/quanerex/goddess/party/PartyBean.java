/*
 * Holds one party's details (status, creator uid, subject, id, time, address, fee, introduction
 * and city) as a serializable bean, so a whole party can be passed between activities as an Intent
 * extra. String fields start as empty strings rather than null, and callers test them with
 * equals("") to mean "not set". The int fields and the time start at zero.
 */
package me.quanerex.goddess.party;

import java.io.Serializable;

public class PartyBean implements Serializable {

    /**
     * Zero until set. The detail screen treats exactly 1 as editable by the creator, and treats 0
     * as hiding the cancel action.
     */
    private int overstate;//当前聚会状态
    private int partyUid = 0;//当前活动创建者uid
    private String partySubject = "";//当前活动主题
    private int partyID = 0;// 当前活动partyid
    /**
     * Stored as a number. The detail screen treats both 0 and -1 as "no time chosen" and sends the
     * value as the end_time parameter.
     */
    private long partyTime = 0;//当前活动时间
    private String partyAddr = "";//当前活动地点
    private String partyFee = "";//当前活动费用
    private String partyIntro = "";//当前活动介绍
    private String partyCity = "";//当前城市

    public int getOverstate() {
        return overstate;
    }

    public void setOverstate(int overstate) {
        this.overstate = overstate;
    }

    public int getPartyUid() {
        return partyUid;
    }

    public void setPartyUid(int partyUid) {
        this.partyUid = partyUid;
    }

    public String getPartySubject() {
        return partySubject;
    }

    public void setPartySubject(String partySubject) {
        this.partySubject = partySubject;
    }

    public int getPartyID() {
        return partyID;
    }

    public void setPartyID(int partyID) {
        this.partyID = partyID;
    }

    public long getPartyTime() {
        return partyTime;
    }

    public void setPartyTime(long partyTime) {
        this.partyTime = partyTime;
    }

    public String getPartyAddr() {
        return partyAddr;
    }

    public void setPartyAddr(String partyAddr) {
        this.partyAddr = partyAddr;
    }

    public String getPartyFee() {
        return partyFee;
    }

    public void setPartyFee(String partyFee) {
        this.partyFee = partyFee;
    }

    public String getPartyIntro() {
        return partyIntro;
    }

    public void setPartyIntro(String partyIntro) {
        this.partyIntro = partyIntro;
    }

    public String getPartyCity() {
        return partyCity;
    }

    public void setPartyCity(String partyCity) {
        this.partyCity = partyCity;
    }
}

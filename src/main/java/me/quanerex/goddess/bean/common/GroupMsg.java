/*
 * Adds five values to those inherited from BaseMsg: groupid, gversion, sender_role, x_y and
 * goto_type, each with a plain getter and setter.
 */
package me.quanerex.goddess.bean.common;

public class GroupMsg extends BaseMsg {
    private int groupid;
    private int gversion;
    private int sender_role;
    private String x_y;
    /**
     * Unlike in UserMsg, goto_type has no explicit initializer here, though as an int it still
     * reads 0 until set.
     */
    private int goto_type;

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public int getGversion() {
        return gversion;
    }

    public void setGversion(int gversion) {
        this.gversion = gversion;
    }

    public int getSender_role() {
        return sender_role;
    }

    public void setSender_role(int sender_role) {
        this.sender_role = sender_role;
    }

    public String getX_y() {
        return x_y;
    }

    public void setX_y(String x_y) {
        this.x_y = x_y;
    }

    public int getGoto_type(){
        return goto_type;
    }

    public void setGoto_type(int goto_type){
        this.goto_type = goto_type;
    }
}

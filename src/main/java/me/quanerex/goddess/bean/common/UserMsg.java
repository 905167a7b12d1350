/*
 * Adds sendertype, x_y and goto_type to the BaseMsg fields. goto_type is explicitly set to 0, the
 * same value MsgBean uses.
 */
package me.quanerex.goddess.bean.common;

/**
 *  用户消息
 */
public class UserMsg extends BaseMsg {
    private int sendertype;
    private String x_y;
    private int goto_type = 0;

    public int getSendertype() {
        return sendertype;
    }

    public void setSendertype(int sendertype) {
        this.sendertype = sendertype;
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

/*
 * Adds a push message's content, title and image string to the fields inherited from BaseMsg; all
 * three are null until their setters run.
 */
package me.quanerex.goddess.bean.common;

/**
 *  推送消息
 */
public class PushMsg extends BaseMsg {
    private String push_content;
    private String push_title;
    private String push_img;

    public String getPush_img() {
        return push_img;
    }

    public void setPush_img(String push_img) {
        this.push_img = push_img;
    }

    public String getPush_content() {
        return push_content;
    }

    public void setPush_content(String push_content) {
        this.push_content = push_content;
    }

    public String getPush_title() {
        return push_title;
    }

    public void setPush_title(String push_title) {
        this.push_title = push_title;
    }
}

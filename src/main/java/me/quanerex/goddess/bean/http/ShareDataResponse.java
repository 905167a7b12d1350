/*
 * Holds four org.json JSONArray values, qq, wx, email and dx, each null until set. Unlike the
 * other classes in this package, it does not extend HttpBaseResponse.
 */
package me.quanerex.goddess.bean.http;

import org.json.JSONArray;

/**
 * 分享相关数据
 */
public class ShareDataResponse {
    private JSONArray qq;
    private JSONArray wx;
    private JSONArray email;
    private JSONArray dx;

    public JSONArray getQq() {
        return qq;
    }

    public void setQq(JSONArray qq) {
        this.qq = qq;
    }

    public JSONArray getWx() {
        return wx;
    }

    public void setWx(JSONArray wx) {
        this.wx = wx;
    }

    public JSONArray getEmail() {
        return email;
    }

    public void setEmail(JSONArray email) {
        this.email = email;
    }

    public JSONArray getDx() {
        return dx;
    }

    public void setDx(JSONArray dx) {
        this.dx = dx;
    }
}

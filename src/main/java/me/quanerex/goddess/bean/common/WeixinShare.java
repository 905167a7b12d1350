/*
 * Bundles share values in public fields that callers read and write directly, without accessors.
 */
package me.quanerex.goddess.bean.common;

import java.io.Serializable;

/**
 * 微信分享内容管理
 */
public class WeixinShare implements Serializable {
    public int type;
    public String title;
    public String desc;
    public String img;
    public String link;
    public String fn;

}

/*
 * Stand-in for the Sina Weibo SDK: WeiboException, the error a Weibo call reports to
 * WeiboAuthListener.onWeiboException. No call of the stand-in fails, so none is ever made.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}

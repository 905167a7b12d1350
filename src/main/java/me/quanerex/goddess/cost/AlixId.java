/*
 * Holds integer request codes offset from a zero base, so RQF_PAY is 1 and RQF_INSTALL_CHECK is 2.
 */
package me.quanerex.goddess.cost;

public final class AlixId {
	
	/**
	 * 基本代码
	 */
	public static final int BASE_ID = 0;
	
	/**
	 * 安全接口支付请求码
	 */
	public static final int RQF_PAY = BASE_ID+1;
	
	/**
	 * 安全接口安装检测请求码
	 */
	public static final int RQF_INSTALL_CHECK = BASE_ID+2;
}

/*
 * Stand-in for the Alipay mobile secure payment (MSP) glue: MobileSecurePayer, which hands an
 * order to the Alipay plugin and posts the plugin's result text to the caller's Handler. There is
 * no plugin here, and nothing is paid: the answer is the one for a cancelled payment
 * (resultStatus 6001, success="false"), unless a test says otherwise (setPaidForTest).
 *
 * The result text has the plugin's form
 *   resultStatus={status};memo={text};result={order&success="..."&sign_type="..."&sign="..."}
 * where order is the order info up to its &sign=, and sign_type and sign are the order's own.
 */
package me.quanerex.goddess.cost;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

	private static boolean paidForTest = false;

	/**
	 * Pays the order info (key="value" pairs joined by '&', ending in &sign="..."&sign_type="...")
	 * and posts the result text to handler as message what.
	 */
	public void pay(String info, Handler handler, int what, Activity activity) {
		int signAt = info.indexOf("&sign=");
		int signTypeAt = info.indexOf("&sign_type=");
		String order = info.substring(0, signAt);
		String sign = info.substring(signAt + "&sign=".length(), signTypeAt);
		String signType = info.substring(signTypeAt + "&sign_type=".length());

		String strRet;
		if (paidForTest) {
			strRet = "resultStatus={9000};memo={};result={" + order + "&success=\"true\"&sign_type="
					+ signType + "&sign=" + sign + "}";
		} else {
			strRet = "resultStatus={6001};memo={操作已经取消。};result={" + order
					+ "&success=\"false\"&sign_type=" + signType + "&sign=" + sign + "}";
		}
		// Sent at once on the caller's thread, not from a worker thread after the plugin answers.
		handler.sendMessage(handler.obtainMessage(what, strRet));
	}

	/** Test hook: whether the plugin answers paid (default false, unpaid). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}
}

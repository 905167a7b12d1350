/*
 * Stand-in for the Alipay mobile secure payment (MSP) glue: MobileSecurePayHelper, which checks
 * that the Alipay payment plugin is installed before a client payment. The stand-in reports the
 * plugin present; paying through it still answers unpaid (see MobileSecurePayer).
 */
package me.quanerex.goddess.cost;

import android.content.Context;

public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	/** True when the payment plugin is installed. */
	public boolean detectMobile_sp() {
		// The real helper looks for the installed plugin; here the answer is fixed.
		return true;
	}
}

/*
 * Holds one shared string constant, an HTTPS server address.
 */
package me.quanerex.goddess.cost;

public class Constant {

	public static final String server_url = "https://msp.alipay.com/x.htm";

}

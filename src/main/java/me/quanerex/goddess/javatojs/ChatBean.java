/*
 * Bridge command bean adding gpid, gpimg, gpname and a numeric masterid.
 */
package me.quanerex.goddess.javatojs;

public class ChatBean extends WVJSBBean{
	public String gpid;
	public String gpimg;
	public String gpname;
	public int masterid;
}

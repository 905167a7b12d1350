/*
 * Serializable bridge command bean with a url plus loader, transparency, background, fullscreen,
 * refresh and header options.
 */
package me.quanerex.goddess.javatojs;

import java.io.Serializable;

public class GoBean extends WVJSBBean implements Serializable {
	public String url;
	public int loader; //1：启用,0：不启用
	public int trans;//0：不透明,1：透明
	public String bgimg;
	public String fullscreen;
	public String refresh;
	public String header;
}

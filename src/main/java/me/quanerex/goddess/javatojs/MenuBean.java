package me.quanerex.goddess.javatojs;

public class MenuBean {
	/**图片*/
	public String icon;
	/**标题*/
	public String text;
	/**执行的功能*/
	public String fn;
}

package me.quanerex.goddess.javatojs;

/**
 * Payload of the header button commands (SET_HEADER_LEFT / SET_HEADER_RIGHT) and of
 * SET_WV_REFRESH; fields are filled from the bridge message by name.
 */
public class JSCallBean extends WVJSBBean {
	/**
	 * 0 隐藏 1 本地图片 2 线上图片url 3 文案
	 */
	public int style;
	/**
	 * Drawable name, image url or text, as style says.
	 */
	public String value;
	/**
	 * Header buttons: 1 a tap runs fn, 2 fn is a JSON menu. SET_WV_REFRESH: 0 no pull to
	 * refresh, 1 reload the page, 2 run fn.
	 */
	public int type;
	/**
	 * JS function run on a tap (type 1) or a JSON menu (type 2); for SET_WV_REFRESH, what type 2
	 * runs.
	 */
	public String fn;
}

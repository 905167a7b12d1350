package me.quanerex.goddess.bean.http;

/**
 * 用户组: a group the user belongs to, opened by its url.
 */
public class DynamicUserGroup {
	private String url;

	/**
	 * Null if the reply has no url key, so check it before opening.
	 */
	public String getUrl() {
		return url;
	}
}

package me.quanerex.goddess.bean.common;

/**
 * One notification to show for a push. For a private push groupId holds the sender uid and
 * isPrivate is true; for a group push it holds the group id.
 */
public class Notify {
	/**
	 * The same int is either a uid or a group id. Two notifications with equal groupId differ only
	 * by isPrivate.
	 */
	private int groupId;
	private boolean isPrivate;
	/**
	 * Server time in seconds, as in the push message.
	 */
	private int timeStamp;
	private String title;
	private String content;
	private String img;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * Gson keeps the JSON key "isPrivate", because it maps by field name, not by accessor.
	 */
	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean aPrivate) {
		isPrivate = aPrivate;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImg(String img) {
		this.img = img;
	}
}

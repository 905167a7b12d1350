package me.quanerex.goddess.bean.common;

/**
 * Group details from the server (group info request, offline-message groups and join commands),
 * read by Gson; the fields map onto the chat_room_table columns of BigTableInformation.
 */
public class GroupInformation {
	/**
	 * Read-only and filled by Gson. The field names are the server's keys, underscores and case
	 * included.
	 */
	private int groupid;
	private String name;
	private String img;
	private String desc;
	/**
	 * Uid of the group master (master_uid column).
	 */
	private int uid;
	private String xyz;
	private int tgod_max;
	private int group_max;
	/**
	 * -1 in an offline-message list means the group was deleted.
	 */
	private int version;
	/**
	 * Kept in the role column of chat_room_table.
	 */
	private int role;
	private int setup;
	private int partyId;
	private String partyIds;

	public int getGroupid() {
		return groupid;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getDesc() {
		return desc;
	}

	public int getUid() {
		return uid;
	}

	public String getXyz() {
		return xyz;
	}

	public int getTgod_max() {
		return tgod_max;
	}

	public int getGroup_max() {
		return group_max;
	}

	/**
	 * Check for -1 before storing. In an offline-message list, -1 marks a deleted group rather
	 * than a version.
	 */
	public int getVersion() {
		return version;
	}

	public int getRole() {
		return role;
	}

	public int getSetup() {
		return setup;
	}

	public int getPartyId() {
		return partyId;
	}

	public String getPartyIds() {
		return partyIds;
	}
}

package me.quanerex.goddess.bean.common;

import java.util.ArrayList;

/**
 * 群资料: the group details of Condition plus the first page of its members.
 */
public class PartyCondition extends Condition {
	/**
	 * Null when the reply has no member key, so check it before use.
	 */
	private ArrayList<Member> member;

	public ArrayList<Member> getMember() {
		return member;
	}

	public void setMember(ArrayList<Member> member) {
		this.member = member;
	}
}

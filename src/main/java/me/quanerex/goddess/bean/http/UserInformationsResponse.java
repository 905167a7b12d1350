package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

import me.quanerex.goddess.bean.common.Friend;

/**
 * Profiles of several users at once, one Friend per uid asked for.
 */
public class UserInformationsResponse extends HttpBaseResponse {
	private ArrayList<Friend> data;

	/**
	 * Returns the parsed list itself, so changes made by callers affect this response.
	 */
	public ArrayList<Friend> getData() {
		return data;
	}
}

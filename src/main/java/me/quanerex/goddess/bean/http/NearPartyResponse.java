/*
 * Holds one page of nearby parties from a JSON reply. The response wraps a NearParty, which holds
 * a has_more flag and the list of PartyInfo rows; each row has its party fields, host name and
 * face, and an optional member list. The only setter is setIndex_data, so callers can replace the
 * row list of a NearParty.
 */
package me.quanerex.goddess.bean.http;

import java.util.ArrayList;

import me.quanerex.goddess.bean.common.Member;

/**
 * 附近的聚会: one page of parties. NearParty is also cached as JSON by itself.
 */
public class NearPartyResponse extends HttpBaseResponse {
	/**
	 * Nothing in this class assigns it, so it stays null unless parsing of the reply fills it.
	 */
	private NearParty data;

	public NearParty getData() {
		return data;
	}

	public static class NearParty {
		/**
		 * 0 when there is no further page.
		 */
		private int has_more;
		private ArrayList<PartyInfo> index_data;

		public int getHas_more() {
			return has_more;
		}

		public ArrayList<PartyInfo> getIndex_data() {
			return index_data;
		}

		public void setIndex_data(ArrayList<PartyInfo> index_data) {
			// Stores the given list itself, not a copy, so later changes to that list show through
			// getIndex_data.
			this.index_data = index_data;
		}
	}

	public static class PartyInfo {
		private String party_id;
		private int group_id;
		private String name;
		private String party_time;
		private String party_address;
		private String prov;
		private String cost_txt;
		private String master_name;
		private String master_face;
		/**
		 * Members whose faces are shown under the party; may be null.
		 */
		private ArrayList<Member> member;

		public String getParty_id() {
			return party_id;
		}

		public int getGroup_id() {
			return group_id;
		}

		public String getName() {
			return name;
		}

		public String getParty_time() {
			return party_time;
		}

		public String getParty_address() {
			return party_address;
		}

		public String getProv() {
			return prov;
		}

		public String getCost_txt() {
			return cost_txt;
		}

		public String getMaster_name() {
			return master_name;
		}

		public String getMaster_face() {
			return master_face;
		}

		public ArrayList<Member> getMember() {
			return member;
		}
	}
}

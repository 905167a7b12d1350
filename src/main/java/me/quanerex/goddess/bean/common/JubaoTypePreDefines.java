package me.quanerex.goddess.bean.common;

import java.util.ArrayList;

/**
 * 举报类型: the report reasons the server offers for one kind of report.
 */
public class JubaoTypePreDefines {
	/**
	 * Null when the reply has no detail key, so check it before iterating.
	 */
	private ArrayList<Item> detail;

	public ArrayList<Item> getDetail() {
		return detail;
	}

	/**
	 * One reason: the text shown and the subtype sent back with the report.
	 */
	public static class Item {
		private String name;
		private int subtype;

		public String getName() {
			return name;
		}

		/**
		 * Send this value back with the report, not the item's position in the list.
		 */
		public int getSubtype() {
			return subtype;
		}
	}
}

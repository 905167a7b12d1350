package me.quanerex.goddess.bean.http;

/**
 * 设置/取消群明星: data holds the member's new role mask.
 */
public class AlterStarResponse extends HttpBaseResponse {
	private AlterStar data;

	public AlterStar getData() {
		return data;
	}

	public static class AlterStar {
		/**
		 * Role bit mask as in Member.role (4 is the star bit).
		 */
		private int role;

		/**
		 * The whole new mask, not a change to it. Replace Member.role with it; for example, 6 is
		 * verified plus star.
		 */
		public int getRole() {
			return role;
		}
	}
}

/*
 * Stand-in for the app's API of gifts and red packets (part of stubs/server), in memory: the gift
 * pack that the update check announces (gift.zip), sending, taking and looking up a gift, and
 * sending, showing and opening a red packet of a group. A gift or a red packet costs the sender's
 * coins (1003 when they are too few); each reaches the others as a chat message (ChatServer).
 * Also the red packet's help page. Hooks for the tests: sendGift, receiveGift and sendBonus do
 * for a user what its routes do.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GiftApi {

	/** The gifts of the gift pack: id, name, description, price in coins. */
	public static final Object[][] GIFTS = { { 1, "玫瑰", "一朵送给女神的红玫瑰", 100 },
			{ 2, "钻戒", "闪亮的钻戒，最真的心意", 5200 } };
	/** Sent gifts by record id: "id", "gift_id", "uid" (the sender), "other_uid", "status" (1 taken). */
	public static final Map<Integer, Map<String, Object>> gifts = new LinkedHashMap<Integer, Map<String, Object>>();
	/**
	 * Red packets by cost id: "cost_id", "send_uid", "group_id", "bonus", "left" (coins not yet
	 * taken), "shares" (the members when it was sent, each may take one) and "opened" (uid to the
	 * coins it took).
	 */
	public static final Map<Integer, Map<String, Object>> bonuses = new LinkedHashMap<Integer, Map<String, Object>>();

	private static int nextId = 1;
	private static final Gson gson = new Gson();
	private final StubServer server;

	GiftApi(StubServer server) {
		this.server = server;
	}

	void register() {
		// 礼物图片放在上传文件中，由 /img/ 服务
		for (Object[] g : GIFTS) {
			try {
				Api.files.put("gift_" + g[0] + ".png", SettingApi.png(0xE5457E - 0x2000 * (Integer) g[0]));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		server.route("/file/gift.zip", new StubServer.Route() {
			public Object answer(StubServer.Request r) throws IOException {
				return giftZip();
			}
		});
		// 送礼物：gift_id 的礼物 num 个，送给 other_uid
		server.route("/gift/send", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				return sendGift((Integer) user.get("uid"), Integer.parseInt(r.get("other_uid")),
						Integer.parseInt(r.get("gift_id")), Integer.parseInt(r.get("num")));
			}
		});
		// 领取礼物：id 为送礼记录
		server.route("/gift/receive", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				return receiveGift((Integer) user.get("uid"), Integer.parseInt(r.get("id")));
			}
		});
		// 礼物详情：是否已领取
		server.route("/gift/info", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> record = gifts.get(Integer.valueOf(r.get("id")));
				if (Store.user(r) == null || record == null) {
					return StubServer.answer(0, "礼物不存在");
				}
				boolean taken = record.get("status").equals(1);
				return StubServer.ok(StubServer.map("status", record.get("status"),
						"tips", taken ? "价值" + gift((Integer) record.get("gift_id"))[3] + "金币" : ""));
			}
		});
		// 发红包页的红包说明
		server.route("/event/bonus_question", SettingApi.page("红包说明", "红包可发 1000 到 500000 金币，群里的每个成员可抢一份。"));
		// 发红包：bonus 个金币发到 group_id
		server.route("/bonus/send", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				return sendBonus((Integer) user.get("uid"), Integer.parseInt(r.get("group_id")),
						Integer.parseInt(r.get("bonus")));
			}
		});
		// 展示红包：发红包的人、祝福语，以及这个用户能否再抢
		server.route("/bonus/show", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> bonus = bonuses.get(Integer.valueOf(r.get("cost_id")));
				Map<String, Object> user = Store.user(r);
				if (user == null || bonus == null) {
					return StubServer.answer(0, "红包不存在");
				}
				Map<String, Object> sender = Store.users.get(bonus.get("send_uid"));
				Map<String, Object> state = state(bonus, (Integer) user.get("uid"));
				return StubServer.ok(StubServer.map("nickname", sender.get("nickname"), "userface",
						sender.get("userface"), "title", "恭喜发财，大吉大利", "status", state.get("status"), "tips", state.get("tips")));
			}
		});
		// 抢红包：能抢时分得一份（status 8），否则同展示的状态
		server.route("/bonus/open", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				synchronized (GiftApi.class) {
					Map<String, Object> bonus = bonuses.get(Integer.valueOf(r.get("cost_id")));
					Map<String, Object> user = Store.user(r);
					if (user == null || bonus == null) {
						return StubServer.answer(0, "红包不存在");
					}
					Map<String, Object> state = state(bonus, (Integer) user.get("uid"));
					if (!state.get("status").equals(1)) {
						return StubServer.ok(state);
					}
					@SuppressWarnings("unchecked")
					Map<Integer, Integer> opened = (Map<Integer, Integer>) bonus.get("opened");
					int left = (Integer) bonus.get("left");
					int share = left / ((Integer) bonus.get("shares") - opened.size());
					opened.put((Integer) user.get("uid"), share);
					bonus.put("left", left - share);
					user.put("coin", (Integer) user.get("coin") + share);
					return StubServer.ok(StubServer.map("status", 8, "bonus_coin", share, "coin", user.get("coin"),
							"tips", "抢到" + share + "金币"));
				}
			}
		});
	}

	/** The gift of the pack with the id, or null. */
	static Object[] gift(int id) {
		for (Object[] g : GIFTS) {
			if (g[0].equals(id)) {
				return g;
			}
		}
		return null;
	}

	/**
	 * The user sends num gifts of the id to the other user: the price is taken from its coins, the
	 * gift message (style 9, goto_type 3) goes to the other user, and the answer's msg is that
	 * message as the sender's chat shows it (under the other user's uid, sendertype 1).
	 */
	public static synchronized Map<String, Object> sendGift(int uid, int otherUid, int giftId, int num) {
		Map<String, Object> user = Store.users.get(uid);
		Map<String, Object> other = Store.users.get(otherUid);
		Object[] gift = gift(giftId);
		if (other == null || gift == null) {
			return StubServer.answer(0, "礼物发送失败");
		}
		int cost = (Integer) gift[3] * num;
		if ((Integer) user.get("coin") < cost) {
			return StubServer.answer(1003, "余额不足");
		}
		user.put("coin", (Integer) user.get("coin") - cost);
		int id = nextId++;
		gifts.put(id, StubServer.map("id", id, "gift_id", giftId, "uid", uid, "other_uid", otherUid, "status", 0));
		String text = "送你一个礼物：" + gift[1];
		String remark = gson.toJson(StubServer.map("Txt", text, "ImgURL", StubServer.DOMAIN + "/img/gift_" + giftId + ".png",
				"goto_info", StubServer.map("id", id, "gift_id", giftId)));
		Map<String, Object> m = ChatServer.systemMessage("USER_MSG", uid, otherUid, 9, text, remark,
				StubServer.DOMAIN + "/img/gift_" + giftId + ".png", 3);
		return StubServer.ok(StubServer.map("msg", mine(m, other)));
	}

	/**
	 * The receiver takes the gift: the record is marked taken, and a thank-you message (a gift card
	 * without link) goes to the sender in the receiver's name; the answer's msg is that message as
	 * the receiver's chat shows it.
	 */
	public static synchronized Map<String, Object> receiveGift(int uid, int id) {
		Map<String, Object> record = gifts.get(id);
		if (record == null || !record.get("other_uid").equals(uid)) {
			return StubServer.answer(0, "礼物不存在");
		}
		if (record.get("status").equals(1)) {
			return StubServer.answer(0, "礼物已领取");
		}
		record.put("status", 1);
		Object[] gift = gift((Integer) record.get("gift_id"));
		int sender = (Integer) record.get("uid");
		String text = "我收下了你的" + gift[1] + "，谢谢";
		String remark = gson.toJson(StubServer.map("Txt", text, "ImgURL", StubServer.DOMAIN + "/img/gift_" + gift[0] + ".png"));
		Map<String, Object> m = ChatServer.systemMessage("USER_MSG", uid, sender, 9, text, remark, "", 3);
		return StubServer.ok(StubServer.map("msg", mine(m, Store.users.get(sender))));
	}

	/**
	 * The user sends a red packet of the coins to the group: they are taken from its coins, it is
	 * shared among the group's members, and its message (style 8, goto_type 4) goes to the group.
	 */
	public static synchronized Map<String, Object> sendBonus(int uid, int gid, int coins) {
		Map<String, Object> user = Store.users.get(uid);
		Map<String, Object> group = Store.groups.get(gid);
		if (group == null || !((List<?>) group.get("members")).contains(uid)) {
			return StubServer.answer(0, "你已不在该群中");
		}
		if ((Integer) user.get("coin") < coins) {
			Map<String, Object> answer = StubServer.answer(1003, "金币不足");
			answer.put("data", StubServer.map("coin", user.get("coin")));
			return answer;
		}
		user.put("coin", (Integer) user.get("coin") - coins);
		int id = nextId++;
		bonuses.put(id, StubServer.map("cost_id", id, "send_uid", uid, "group_id", gid, "bonus", coins, "left", coins,
				"shares", ((List<?>) group.get("members")).size(), "opened", new LinkedHashMap<Integer, Integer>()));
		String remark = gson.toJson(StubServer.map("ImgURL", user.get("userface"),
				"goto_info", StubServer.map("send_uid", uid, "cost_id", id, "group_id", gid)));
		ChatServer.systemMessage("GROUP_MSG", uid, gid, 8, user.get("nickname") + "发了一个红包，快来抢",
				remark, StubServer.DOMAIN + "/bonus/show?cost_id=" + id, 4);
		return StubServer.ok(StubServer.map("coin", user.get("coin")));
	}

	/**
	 * What the user may do with the red packet: 1 open it, 2 it took its share already, 3 none is
	 * left; with the tips.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> state(Map<String, Object> bonus, int uid) {
		Map<Integer, Integer> opened = (Map<Integer, Integer>) bonus.get("opened");
		if (opened.containsKey(uid)) {
			return StubServer.map("status", 2, "tips", "你已抢到" + opened.get(uid) + "金币");
		}
		if (opened.size() == (Integer) bonus.get("shares")) {
			return StubServer.map("status", 3, "tips", "红包已被抢光了");
		}
		return StubServer.map("status", 1, "tips", "点击红包抢金币");
	}

	/** A copy of the message as its sender's chat shows it: under the peer, sent from here. */
	private static Map<String, Object> mine(Map<String, Object> m, Map<String, Object> peer) {
		Map<String, Object> e = new LinkedHashMap<String, Object>(m);
		e.put("uid", peer.get("uid"));
		e.put("nickname", peer.get("nickname"));
		e.put("version", peer.get("version"));
		e.put("sendertype", 1);
		return e;
	}

	/** The gift pack gift.zip: a folder gift/ with config.json (the gifts) and one image per gift. */
	static byte[] giftZip() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("gift/"));
		List<Object> configs = new ArrayList<Object>();
		for (Object[] g : GIFTS) {
			String name = g[0] + ".png";
			configs.add(StubServer.map("gift_id", g[0], "gift_name", g[1], "gift_desc", g[2], "price", g[3], "filename", name));
			zip.putNextEntry(new ZipEntry("gift/" + name));
			zip.write(Api.files.get("gift_" + name));
		}
		zip.putNextEntry(new ZipEntry("gift/config.json"));
		zip.write(gson.toJson(configs).getBytes("UTF-8"));
		zip.close();
		return out.toByteArray();
	}
}

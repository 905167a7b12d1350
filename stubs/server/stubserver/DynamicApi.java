/*
 * Stand-in for the app's API of person pages, posts and photos (part of stubs/server), in memory:
 * each user's album, whom each user follows, and the posts with their comments and likes.
 * Pictures are the files of /upload/photo (Api.files), served back under /img/.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DynamicApi {

	/** Posts in one page of a person page, comments in one page of a post. */
	static final int PAGE_SIZE = 10;

	/** uid to the user's album; a photo with "order" above 0 is on top. */
	public static final Map<Integer, List<Map<String, Object>>> photos = new HashMap<Integer, List<Map<String, Object>>>();
	/** uid to the uids that the user follows. */
	public static final Map<Integer, Set<Integer>> attentions = new HashMap<Integer, Set<Integer>>();
	/** article id to the post: "uid", "text", "imgs" (paths), "time", "comments", "loves". */
	public static final Map<Integer, Map<String, Object>> articles = new TreeMap<Integer, Map<String, Object>>();

	// comment ids apart from post ids: the app tells a comment on a post (reply_comment_id is the post) from a reply by them
	private static int nextPhotoId = 1, nextArticleId = 1, nextReplyId = 100001, maxOrder = 0;

	private final StubServer server;

	DynamicApi(StubServer server) {
		this.server = server;
	}

	/** A picture file kept as /upload/photo keeps it; returns its path. */
	public static synchronized String newPicture(byte[] data) {
		String path = "photo/" + Api.files.size() + "_0";
		Api.files.put(path, data);
		return path;
	}

	/** A photo of a picture (newPicture's path) in a user's album, as a test's own set-up. */
	public static synchronized void newPhoto(int uid, String path) {
		if (!photos.containsKey(uid)) {
			photos.put(uid, new ArrayList<Map<String, Object>>());
		}
		photos.get(uid).add(StubServer.map("img_id", nextPhotoId++, "img_url", url(path), "order", 0));
	}

	/** A post of a user with pictures already kept (newPicture's paths), as the upload makes it. */
	public static synchronized int newArticle(int uid, String text, String... imgPaths) {
		int id = nextArticleId++;
		List<String> imgs = new ArrayList<String>();
		Collections.addAll(imgs, imgPaths);
		articles.put(id, StubServer.map("uid", uid, "text", text, "imgs", imgs,
				"time", System.currentTimeMillis() / 1000, "comments", new ArrayList<Object>(),
				"loves", new ArrayList<Integer>()));
		return id;
	}

	/** A comment on a post (reply_comment_id is the post), as a test's own set-up. */
	public static synchronized Map<String, Object> newComment(int articleId, int senderUid, String text) {
		Map<String, Object> article = articles.get(articleId);
		Map<String, Object> sender = Store.users.get(senderUid);
		Map<String, Object> author = Store.users.get(article.get("uid"));
		Map<String, Object> msg = StubServer.map("reply_comment_id", articleId, "reply_id", nextReplyId++,
				"sender_uid", senderUid, "sender_nickname", sender.get("nickname"), "reply_msg_type", 1,
				"send_msg", text, "reciver_uid", article.get("uid"), "reciver_nickname", author.get("nickname"),
				"send_time", String.valueOf(System.currentTimeMillis() / 1000));
		comments(article).add(msg);
		return msg;
	}

	void register() {
		// 个人主页：资料、相册、群和动态（按 last_id 分页，新的在前）
		server.route("/user/center_v2", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				if (me == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				int other = Integer.parseInt(r.get("other_uid"));
				Map<String, Object> user = Store.users.get(other);
				if (user == null) {
					return StubServer.answer(1017, "用户已经被删除");
				}
				int myUid = (Integer) me.get("uid");
				List<Integer> ids = new ArrayList<Integer>();
				for (Integer id : articles.keySet()) {
					if (articles.get(id).get("uid").equals(other)) {
						ids.add(0, id);
					}
				}
				int from = r.get("last_id").length() == 0 ? 0 : ids.indexOf(Integer.valueOf(r.get("last_id"))) + 1;
				int to = Math.min(from + PAGE_SIZE, ids.size());
				List<Object> posts = new ArrayList<Object>();
				for (Integer id : ids.subList(from, to)) {
					List<Map<String, Object>> all = comments(articles.get(id));
					posts.add(post(id, myUid, all.subList(Math.max(0, all.size() - 2), all.size()), 0));
				}
				int fans = fans(other);
				int care = care(myUid, other);
				Map<String, Object> head = StubServer.map("nickname", user.get("nickname"),
						"user_photo", user.get("userface"), "user_center_bg", "", "sex", user.get("sex"),
						"age", user.get("age"), "location", user.get("xyz"), "login_time", "",
						"gd_type", user.get("user_type"), "idiograph", user.get("idiograph"), "fans_num", fans);
				Map<String, Object> data = StubServer.map("has_more", to < ids.size() ? 1 : 0,
						"article_num", String.valueOf(ids.size()), "user_groups", new ArrayList<Object>(),
						"uid", other, "care_type", care, "img_size_1", "", "img_size_2", "", "head_data", head,
						"user_pics", album(other), "reply_data", posts, "has_group", 0);
				for (Map<String, Object> g : Store.groups.values()) {
					if (g.get("uid").equals(other)) {
						List<?> members = (List<?>) g.get("members");
						data.put("has_group", 1);
						data.put("group_info", StubServer.map("group_id", g.get("groupid"), "group_name", g.get("name"),
								"group_img", g.get("img"), "member_num", members.size(),
								"is_group_user", members.contains(myUid) ? 1 : 0));
					}
				}
				return StubServer.ok(data);
			}
		});
		// 关注 / 取消关注 invite_uid
		server.route("/user/add_attention", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				Map<String, Object> other = Store.users.get(Integer.valueOf(r.get("invite_uid")));
				if (me == null || other == null) {
					return StubServer.answer(0, "关注失败");
				}
				int myUid = (Integer) me.get("uid"), uid = (Integer) other.get("uid");
				if (!attentions.containsKey(myUid)) {
					attentions.put(myUid, new HashSet<Integer>());
				}
				attentions.get(myUid).add(uid);
				return StubServer.ok(StubServer.map("uid", uid, "nickname", other.get("nickname"),
						"userface", other.get("userface"), "sex", other.get("sex"), "age", other.get("age"),
						"user_type", other.get("user_type"), "now_xyz", other.get("x_y"),
						"relation", following(uid, myUid) ? 2 : 1, "version", other.get("version"), "enter_state", 0));
			}
		});
		server.route("/user/cancel_attention", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				if (me == null || !following((Integer) me.get("uid"), Integer.parseInt(r.get("invite_uid")))) {
					return StubServer.answer(0, "取消失败");
				}
				attentions.get(me.get("uid")).remove(Integer.valueOf(r.get("invite_uid")));
				return StubServer.answer(1, "");
			}
		});
		// 相册：加入上传过的图片（img_path 以 "|" 分隔），置顶、取消置顶、删除自己的照片
		server.route("/photo/add", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				if (me == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				int uid = (Integer) me.get("uid");
				for (String path : r.get("img_path").split("\\|")) {
					if (Api.files.containsKey(path)) {
						newPhoto(uid, path);
					}
				}
				return StubServer.ok(StubServer.map("user_pics", album(uid)));
			}
		});
		server.route("/photo/top", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> photo = myPhoto(r);
				if (photo == null) {
					return StubServer.answer(0, "照片不存在");
				}
				photo.put("order", ++maxOrder);
				return StubServer.answer(1, "");
			}
		});
		server.route("/photo/cancel", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> photo = myPhoto(r);
				if (photo == null) {
					return StubServer.answer(0, "照片不存在");
				}
				photo.put("order", 0);
				return StubServer.ok(StubServer.map("user_pics", album((Integer) Store.user(r).get("uid"))));
			}
		});
		server.route("/photo/delete", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> photo = myPhoto(r);
				if (photo == null) {
					return StubServer.answer(0, "照片不存在");
				}
				photos.get(Store.user(r).get("uid")).remove(photo);
				return StubServer.answer(1, "删除成功");
			}
		});
		// 发表动态：文字和上传过的图片（img_path 以 "|" 分隔）
		server.route("/article/upload", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				if (me == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				List<String> imgs = new ArrayList<String>();
				for (String path : r.get("img_path").split("\\|")) {
					if (Api.files.containsKey(path)) {
						imgs.add(path);
					}
				}
				newArticle((Integer) me.get("uid"), r.get("content"), imgs.toArray(new String[0]));
				return StubServer.answer(1, "发表成功");
			}
		});
		// 动态详情：最新的一页评论，has_more 表示还有更早的
		server.route("/article/get", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				Map<String, Object> article = articles.get(Integer.valueOf(r.get("article_id")));
				if (me == null || article == null) {
					return StubServer.answer(0, "动态不存在");
				}
				List<Map<String, Object>> all = comments(article);
				int from = Math.max(0, all.size() - PAGE_SIZE);
				return StubServer.ok(post(Integer.valueOf(r.get("article_id")), (Integer) me.get("uid"),
						all.subList(from, all.size()), from > 0 ? 1 : 0));
			}
		});
		// 更早的评论：last_id 之前的一页
		server.route("/article/comment", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> article = articles.get(Integer.valueOf(r.get("article_id")));
				if (Store.user(r) == null || article == null) {
					return StubServer.answer(0, "动态不存在");
				}
				List<Map<String, Object>> all = comments(article);
				int to = 0;
				while (to < all.size() && !String.valueOf(all.get(to).get("reply_id")).equals(r.get("last_id"))) {
					to++;
				}
				int from = Math.max(0, to - PAGE_SIZE);
				return StubServer.ok(StubServer.map("reply_msgs", new ArrayList<Object>(all.subList(from, to)),
						"has_more", from > 0 ? 1 : 0));
			}
		});
		// 评论或回复：reply_msg_type 1 评论动态，2 回复 reply_comment_id 那条评论
		server.route("/article/add_comment", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				Integer id = Integer.valueOf(r.get("article_id"));
				Map<String, Object> receiver = Store.users.get(Integer.valueOf(r.get("reciver_uid")));
				if (me == null || !articles.containsKey(id) || receiver == null) {
					return StubServer.answer(0, "动态不存在");
				}
				Map<String, Object> msg = newComment(id, (Integer) me.get("uid"), r.get("send_msg"));
				msg.put("reply_msg_type", Integer.valueOf(r.get("reply_msg_type")));
				msg.put("reply_comment_id", Integer.valueOf(r.get("reply_comment_id")));
				msg.put("reciver_uid", receiver.get("uid"));
				msg.put("reciver_nickname", receiver.get("nickname"));
				return StubServer.ok(msg);
			}
		});
		server.route("/article/add_love", new StubServer.Route() {
			@SuppressWarnings("unchecked")
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				Map<String, Object> article = articles.get(Integer.valueOf(r.get("article_id")));
				if (me == null || article == null) {
					return StubServer.answer(0, "动态不存在");
				}
				List<Integer> loves = (List<Integer>) article.get("loves");
				if (!loves.contains(me.get("uid"))) {
					loves.add((Integer) me.get("uid"));
				}
				return StubServer.answer(1, "");
			}
		});
		server.route("/article/delete", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				Map<String, Object> article = articles.get(Integer.valueOf(r.get("article_id")));
				if (me == null || article == null || !article.get("uid").equals(me.get("uid"))) {
					return StubServer.answer(0, "不能删除这条动态");
				}
				articles.remove(Integer.valueOf(r.get("article_id")));
				return StubServer.answer(1, "删除成功");
			}
		});
	}

	/** A post as DynamicReplyData reads it, with the given comments. */
	private static Map<String, Object> post(int id, int viewer, List<Map<String, Object>> shown, int hasMore) {
		Map<String, Object> article = articles.get(id);
		List<?> loves = (List<?>) article.get("loves");
		List<Object> praise = new ArrayList<Object>();
		for (Object uid : loves) {
			praise.add(StubServer.map("uid", String.valueOf(uid), "nickname", Store.users.get(uid).get("nickname")));
		}
		List<Object> imgs = new ArrayList<Object>();
		for (Object path : (List<?>) article.get("imgs")) {
			int[] size = size(Api.files.get(path));
			imgs.add(StubServer.map("img_url", url((String) path), "img_w", size[0], "img_h", size[1]));
		}
		Date time = new Date((Long) article.get("time") * 1000);
		return StubServer.map("article_id", id, "is_top", 0, "article_time", String.valueOf(article.get("time")),
				"article_text", article.get("text"), "reply_num", comments(article).size(),
				"love_st", loves.contains(viewer) ? 1 : 0, "look_num", 0, "love_num", loves.size(),
				"reply_msgs", new ArrayList<Object>(shown), "article_imgs", imgs, "has_more", hasMore,
				"roller_time_v1", new SimpleDateFormat("dd").format(time),
				"roller_time_v2", new SimpleDateFormat("M月").format(time),
				"praise_num", loves.size(), "praise_user", praise);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> comments(Map<String, Object> article) {
		return (List<Map<String, Object>>) article.get("comments");
	}

	/** The album in the order shown: photos on top first (last put on top first), then newest first. */
	private static List<Object> album(int uid) {
		List<Object> top = new ArrayList<Object>(), rest = new ArrayList<Object>();
		if (photos.containsKey(uid)) {
			for (Map<String, Object> photo : photos.get(uid)) {
				if ((Integer) photo.get("order") > 0) {
					int i = 0;
					while (i < top.size() && (Integer) ((Map<?, ?>) top.get(i)).get("order") > (Integer) photo.get("order")) {
						i++;
					}
					top.add(i, photo);
				} else {
					rest.add(0, photo);
				}
			}
		}
		top.addAll(rest);
		return top;
	}

	/** The photo photo_id of the user that sent the request, or null. */
	private static Map<String, Object> myPhoto(StubServer.Request r) {
		Map<String, Object> me = Store.user(r);
		if (me != null && photos.containsKey(me.get("uid"))) {
			for (Map<String, Object> photo : photos.get(me.get("uid"))) {
				if (String.valueOf(photo.get("img_id")).equals(r.get("photo_id"))) {
					return photo;
				}
			}
		}
		return null;
	}

	/** How many users follow the user. */
	static int fans(int uid) {
		int fans = 0;
		for (Set<Integer> set : attentions.values()) {
			fans += set.contains(uid) ? 1 : 0;
		}
		return fans;
	}

	/** What the other is to the user (care_type, relation): 0 a stranger, 1 followed, 2 followed back. */
	static int care(int uid, int other) {
		return following(uid, other) ? (following(other, uid) ? 2 : 1) : 0;
	}

	private static boolean following(int uid, int other) {
		return attentions.containsKey(uid) && attentions.get(uid).contains(other);
	}

	private static String url(String path) {
		return StubServer.DOMAIN + "/img/" + path;
	}

	/** Width and height of a picture file, 0 when it can't be read. */
	private static int[] size(byte[] data) {
		try {
			java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
			return new int[] { image.getWidth(), image.getHeight() };
		} catch (Exception e) {
			return new int[] { 0, 0 };
		}
	}
}

/*
 * Stand-in for the app's HTTP API (part of stubs/server): the endpoints of Consts.API_*, in
 * memory. What one call stores, the next one reads.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Api {

	/** Versions the update check announces, and whether the app's update is forced; a test may raise them. */
	public static int appVersion = 1, sysVersion = 1, faceVersion = 0, giftVersion = 0, appForce = 0;

	/** Uploaded files by path, served back under /img/ and /file/. */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Fields of API_EDIT_USER that the user keeps under another name. */
	private static final String[][] EDIT_NAMES = { { "face", "userface" } };

	private final StubServer server;

	Api(StubServer server) {
		this.server = server;
	}

	void register() {
		server.route("/sys/check_update", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				String d = StubServer.DOMAIN;
				Map<String, Object> sys = StubServer.map("version", sysVersion,
						"chat_host", StubServer.HOST + ":" + StubServer.CHAT_PORT,
						"push_host", StubServer.HOST + ":" + StubServer.PUSH_PORT,
						"img_host", d + "/img/", "file_host", d + "/file/",
						"error_url", "", "checkup_delay", 600, "act_url", d + "/act/");
				// 版本号 n 即版本 1.(n-1)，与 AndroidManifest 的 1 与 1.0 一样
				String name = "1." + (appVersion - 1);
				Map<String, Object> app = StubServer.map("title", "发现新版本 " + name, "version_txt", name,
						"txt", "[\"" + name + " 版的更新\"]",
						"url", d + "/file/goddess.apk", "version", appVersion, "force", appForce);
				return StubServer.ok(StubServer.map("version", 1, "sys", sys, "app", app,
						"face_icon", StubServer.map("version", faceVersion, "url", d + "/file/face.zip"),
						"gift", StubServer.map("version", giftVersion, "url", d + "/file/gift.zip")));
			}
		});
		StubServer.Route upload = new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				if (Store.user(r) == null || !r.files.containsKey("file")) {
					return StubServer.answer(0, "上传失败");
				}
				String path = r.path.substring(r.path.lastIndexOf('/') + 1) + "/" + files.size() + "_" + r.get("uid");
				files.put(path, r.files.get("file"));
				return StubServer.ok(StubServer.map("path", path, "source_path", path));
			}
		};
		server.route("/upload/photo", upload);
		server.route("/upload/voice", upload);
		StubServer.Route file = new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				String path = r.path.substring(r.path.indexOf('/', 1) + 1);
				// 图片地址可带尺寸后缀 "@!100x100"
				if (path.contains("@!")) {
					path = path.substring(0, path.indexOf("@!"));
				}
				return files.containsKey(path) ? files.get(path) : null;
			}
		};
		server.route("/img/", file);
		server.route("/file/", file);
		// 用户资料：other_uid 的资料，relation 为其与用户的关系
		server.route("/user/information", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r), other = Store.users.get(Integer.valueOf(r.get("other_uid")));
				if (me == null || other == null) {
					return StubServer.answer(0, "用户不存在");
				}
				return StubServer.ok(information(me, other));
			}
		});
		// 多个用户的资料：other_uids 以 "|" 分隔，如 GetUserInformations 所发；relation 同上
		server.route("/user/informations", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> me = Store.user(r);
				List<Object> list = new ArrayList<Object>();
				for (String uid : r.get("other_uids").split("\\|")) {
					Map<String, Object> other = Store.users.get(Integer.valueOf(uid.trim()));
					if (me != null && other != null) {
						list.add(information(me, other));
					}
				}
				return StubServer.ok(list);
			}
		});
		// 修改资料：送来的资料字段写入用户
		server.route("/user/edit", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				for (String name : r.params.keySet()) {
					String key = name;
					for (String[] pair : EDIT_NAMES) {
						if (pair[0].equals(name)) {
							key = pair[1];
						}
					}
					if (user.containsKey(key) && !"uid".equals(key) && !"token".equals(key) && !"version".equals(key)) {
						Object old = user.get(key);
						// 头像存为图片地址（带头像尺寸），与应用自己拼出的一样
						String value = "face".equals(name) ? StubServer.DOMAIN + "/img/" + r.get(name) + "@!100x100" : r.get(name);
						user.put(key, old instanceof Integer ? (Object) Integer.valueOf(value) : value);
					}
				}
				if ("perfect".equals(r.get("from"))) {
					user.put("perfect_info", 1);
				}
				return StubServer.answer(1, "修改成功");
			}
		});
	}

	/** The other's data, with its relation to the user (DynamicApi.care). */
	static Map<String, Object> information(Map<String, Object> me, Map<String, Object> other) {
		Map<String, Object> data = new HashMap<String, Object>(other);
		data.put("relation", DynamicApi.care((Integer) me.get("uid"), (Integer) other.get("uid")));
		return data;
	}
}

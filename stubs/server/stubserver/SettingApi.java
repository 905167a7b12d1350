/*
 * Stand-in for the app's API of settings, sharing and updates (part of stubs/server), in memory:
 * the share texts, the push switch, the site, help and agreement pages, and the two files that the
 * update check offers (the APK and the expression pack), made here with java.util.zip.
 */
package stubserver;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class SettingApi {

	/** Each user's push switch as the app last sent it: "push_open" or "push_close". */
	public static final Map<Integer, String> pushStates = new HashMap<Integer, String>();
	/** Titles of the faces in the expression pack, in the order of its config.json. */
	public static final String[] FACES = { "[微笑]", "[大笑]", "[流泪]" };

	private final StubServer server;

	SettingApi(StubServer server) {
		this.server = server;
	}

	void register() {
		// 分享内容：标题、带分享者昵称的文字、邀请链接、图片；微信和 QQ 用 wx，邮件是主题和正文，短信正文在第二项
		server.route("/sys/share_info", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				String d = StubServer.DOMAIN;
				String text = user.get("nickname") + " 邀请你加入女神计划";
				String link = d + "/page/invite?uid=" + user.get("uid");
				return StubServer.ok(StubServer.map(
						"wx", Arrays.asList("女神计划", text, link, d + "/img/share_logo.png"),
						"email", Arrays.asList("女神计划", text + " " + link),
						"dx", Arrays.asList("女神计划", text + " " + link)));
			}
		});
		server.route("/img/share_logo.png", new StubServer.Route() {
			public Object answer(StubServer.Request r) throws IOException {
				return png(0xE5457E);
			}
		});
		// 推送开关：记下状态，回推送服务器地址和签名
		server.route("/push/token", new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				Map<String, Object> user = Store.user(r);
				if (user == null) {
					return StubServer.answer(1002, "请重新登录");
				}
				pushStates.put((Integer) user.get("uid"), r.get("state"));
				return StubServer.ok(StubServer.map("chat_push_address", StubServer.HOST + ":" + StubServer.PUSH_PORT,
						"push_timestamp", (int) (System.currentTimeMillis() / 1000), "push_sign", user.get("push_sign")));
			}
		});
		// 官方网站在域名的根上
		server.route("/", page("女神计划", "女神计划的官方网站。"));
		server.route("/page/help", page("帮助", "忘记密码时，在登录页用手机号取回。充值未到帐时，把订单号告诉客服。"));
		server.route("/page/agreement", page("用户协议", "使用本应用即表示同意本协议。"));
		server.route("/file/goddess.apk", new StubServer.Route() {
			public Object answer(StubServer.Request r) throws IOException {
				return apk();
			}
		});
		server.route("/file/face.zip", new StubServer.Route() {
			public Object answer(StubServer.Request r) throws IOException {
				return faceZip();
			}
		});
	}

	static StubServer.Route page(final String title, final String text) {
		return new StubServer.Route() {
			public Object answer(StubServer.Request r) {
				return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
						+ title + "</h1><p>" + text + "</p></body></html>";
			}
		};
	}

	/** The APK of the announced version: a zip that names its version code. */
	public static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipEntry entry = new ZipEntry("version.txt");
		entry.setTime(0);
		zip.putNextEntry(entry);
		zip.write(("versionCode=" + Api.appVersion).getBytes("UTF-8"));
		zip.close();
		return out.toByteArray();
	}

	/** The expression pack face.zip: a folder face/ with config.json and one image per face. */
	static byte[] faceZip() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("face/"));
		List<Object> emojs = new ArrayList<Object>();
		for (int i = 0; i < FACES.length; i++) {
			String name = "face_" + i + ".png";
			emojs.add(StubServer.map("image_title", FACES[i], "image_name", name));
			zip.putNextEntry(new ZipEntry("face/" + name));
			zip.write(png(0xFF0000 >> (8 * i)));
		}
		zip.putNextEntry(new ZipEntry("face/config.json"));
		zip.write(new Gson().toJson(StubServer.map("emojs", emojs)).getBytes("UTF-8"));
		zip.close();
		return out.toByteArray();
	}

	/** A small image of one colour. */
	static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 24; x++) {
			for (int y = 0; y < 24; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

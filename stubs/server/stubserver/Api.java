/*
 * Stand-in for the app's HTTP API (part of stubs/server): the endpoints of Consts.API_*, in
 * memory. What one call stores, the next one reads.
 */
package stubserver;

import java.util.Map;

class Api {

	/** Versions the update check announces; a test may raise them. */
	static int appVersion = 1, sysVersion = 1, faceVersion = 0, giftVersion = 0;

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
				Map<String, Object> app = StubServer.map("title", "", "version_txt", "1.0", "txt", "",
						"url", d + "/file/goddess.apk", "version", appVersion, "force", 0);
				return StubServer.ok(StubServer.map("version", 1, "sys", sys, "app", app,
						"face_icon", StubServer.map("version", faceVersion, "url", d + "/file/face.zip"),
						"gift", StubServer.map("version", giftVersion, "url", d + "/file/gift.zip")));
			}
		});
	}
}

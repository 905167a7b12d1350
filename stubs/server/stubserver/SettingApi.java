/*
 * Stand-in for the app's API of settings, sharing and updates (part of stubs/server), in memory.
 */
package stubserver;

class SettingApi {

	private final StubServer server;

	SettingApi(StubServer server) {
		this.server = server;
	}

	void register() {
	}
}

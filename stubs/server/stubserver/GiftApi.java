/*
 * Stand-in for the app's API of gifts and red packets (part of stubs/server), in memory.
 */
package stubserver;

class GiftApi {

	private final StubServer server;

	GiftApi(StubServer server) {
		this.server = server;
	}

	void register() {
	}
}

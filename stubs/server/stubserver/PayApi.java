/*
 * Stand-in for the app's API of paying (part of stubs/server), in memory.
 */
package stubserver;

class PayApi {

	private final StubServer server;

	PayApi(StubServer server) {
		this.server = server;
	}

	void register() {
	}
}

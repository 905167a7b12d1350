/*
 * Stand-in for the app's API of the TCP push server (part of stubs/server), in memory.
 */
package stubserver;

class PushApi {

	private final StubServer server;

	PushApi(StubServer server) {
		this.server = server;
	}

	void register() {
	}
}

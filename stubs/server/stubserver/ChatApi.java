/*
 * Stand-in for the app's API of the chat's HTTP endpoints and its TCP chat server (part of stubs/server), in memory.
 */
package stubserver;

class ChatApi {

	private final StubServer server;

	ChatApi(StubServer server) {
		this.server = server;
	}

	void register() {
	}
}

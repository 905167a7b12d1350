/*
 * Stand-in for the app's API of person pages, posts and photos (part of stubs/server), in memory.
 */
package stubserver;

class DynamicApi {

	private final StubServer server;

	DynamicApi(StubServer server) {
		this.server = server;
	}

	void register() {
	}
}

/*
 * Stand-in for the app's API of the hall: goddess list, groups, pages (part of stubs/server), in memory.
 */
package stubserver;

class HallApi {

	private final StubServer server;

	HallApi(StubServer server) {
		this.server = server;
	}

	void register() {
	}
}

/*
 * Stand-in for the app's API of parties (part of stubs/server), in memory.
 */
package stubserver;

class PartyApi {

	private final StubServer server;

	PartyApi(StubServer server) {
		this.server = server;
	}

	void register() {
	}
}

/*
 * Stand-in for the app's API of editing user data and reports (part of stubs/server), in memory.
 */
package stubserver;

class PersonApi {

	private final StubServer server;

	PersonApi(StubServer server) {
		this.server = server;
	}

	void register() {
	}
}

/*
 * Feeds response bodies straight into JSONHttpResponseHandler through sendSuccessMessage, with
 * status 200 and no headers, so no network is involved. Each test's anonymous handler records what
 * its callback receives in the shared list got, whether that is a parsed object, an error string
 * or an observer marker. deliver then waits until that list is non-empty, and the assertions read
 * its first entry. The cases cover a body wrapped in ResponseInfo, the ret 1002 code sent to the
 * observers, a field of the wrong type and a top-level array.
 */
package me.quanerex.goddess.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.Observer;
import me.quanerex.goddess.observer.ObserverFilter;

/** How a body becomes what the app's handlers get. */
public class JSONHttpResponseHandlerTest extends AppTestCase {

	/**
	 * Written by the callbacks and read by the test thread; JUnit 4 builds a new test instance for
	 * every test, so each test starts with an empty list.
	 */
	private final List<Object> got = new ArrayList<Object>();

	/**
	 * Returns as soon as any callback has added an entry, so a test only sees whatever came first.
	 */
	private void deliver(JSONHttpResponseHandler handler, String body) throws Exception {
		handler.sendSuccessMessage(200, null, body.getBytes("UTF-8"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !got.isEmpty();
			}
		});
	}

	@Test
	public void unwrapsResponseInfoIntoTheGivenClass() throws Exception {
		// The fields sit inside a ResponseInfo object, and onSuccess must get them unwrapped into
		// HttpBaseResponse.
		deliver(new JSONHttpResponseHandler(HttpBaseResponse.class) {
			public void onSuccess(HttpBaseResponse response) {
				got.add(response);
			}
		}, "{\"ResponseInfo\":{\"ret\":1,\"msg\":\"好\"}}");
		HttpBaseResponse response = (HttpBaseResponse) got.get(0);
		assertEquals(1, response.getRet());
		assertEquals("好", response.getMsg());
	}

	@Test
	public void ret1002GoesToTheObserversNotToOnSuccess() throws Exception {
		final List<Object> successes = new ArrayList<Object>();
		// The observer is registered before delivery so that it is in place for the notification;
		// its marker in got ends deliver's wait, while onSuccess writes to the separate list
		// successes.
		MessageObserver.getInstance().registerObserver(new Observer() {
			public void notifyChanged(Object data) {
				got.add("1002");
			}
		}, new ObserverFilter("1002"));
		deliver(new JSONHttpResponseHandler(HttpBaseResponse.class) {
			public void onSuccess(HttpBaseResponse response) {
				successes.add(response);
			}
		}, "{\"ret\":1002,\"msg\":\"token\"}");
		assertEquals("1002", got.get(0));
		assertTrue(successes.isEmpty());
	}

	/** loopj holds a handler weakly: its answer still comes after a collection. */
	@Test
	public void theAnswerComesToAHandlerThatNothingElseHolds() throws Exception {
		// The handler is never stored, so once sendSuccessMessage returns only the pending message
		// can reach it; gc runs before the wait so that the handler could be collected.
		new JSONHttpResponseHandler(HttpBaseResponse.class) {
			public void onSuccess(HttpBaseResponse response) {
				got.add(response);
			}
		}.sendSuccessMessage(200, null, "{\"ret\":1}".getBytes("UTF-8"));
		System.gc();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !got.isEmpty();
			}
		});
	}

	@Test
	public void aBodyThatDoesNotFitTheClassIsAFailure() throws Exception {
		// ret is given as a non-numeric string, while the first test reads ret as a number, so
		// onFailure must get the error.
		deliver(new JSONHttpResponseHandler(HttpBaseResponse.class) {
			public void onSuccess(HttpBaseResponse response) {
				got.add(response);
			}

			public void onFailure(String error) {
				got.add(error);
			}
		}, "{\"ret\":\"好\"}");
		assertTrue(got.get(0) instanceof String);
	}

	@Test
	public void anArrayBodyIsParsedNotAFailure() throws Exception {
		// Built without a class, the handler hands a top-level array to the onSuccess(int,
		// JSONArray) overload.
		deliver(new JSONHttpResponseHandler() {
			public void onSuccess(int statusCode, JSONArray response) {
				got.add(response);
			}

			public void onFailure(String error) {
				got.add(error);
			}
		}, "[1,2]");
		assertEquals(2, ((JSONArray) got.get(0)).length());
	}
}

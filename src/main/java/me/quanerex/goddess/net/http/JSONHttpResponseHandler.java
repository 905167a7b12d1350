package me.quanerex.goddess.net.http;

import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.observer.MessageObserver;
import me.quanerex.goddess.observer.ObserverFilter;
import me.quanerex.goddess.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Response handler that parses into a Gson class when one is given, else into org.json values.
 */
public class JSONHttpResponseHandler extends JsonHttpResponseHandler {
	
	/**
	 * One shared Gson for all instances, built once in the static block.
	 */
	private static Gson gson;
	private Class cls = null;
	
	public JSONHttpResponseHandler() {
		super();
	}
	
	public JSONHttpResponseHandler(Class cls) {
		super();
		this.cls = cls;
	}
	
	static {
		gson = new Gson();
	}
	
	public void onSuccess(HttpBaseResponse response) {}

	/**
	 * The failure overloads are final so every failure ends in onFailure(String); override that
	 * instead. Message is "throwable,body", with either part dropped when null.
	 */
	public final void onFailure(Throwable arg0, JSONArray arg1) {
		super.onFailure(arg0, arg1);
		String errorMsg = "";
		if(arg0 != null){
			errorMsg+=arg0.toString();
		}
		if(arg1 != null){
			errorMsg+=","+arg1.toString();
		}
		onFailure(errorMsg);
	}

	public final void onFailure(Throwable arg0, JSONObject arg1) {
		super.onFailure(arg0, arg1);
		String errorMsg = "";
		if(arg0 != null){
			errorMsg+=arg0.toString();
		}
		if(arg1 != null){
			errorMsg+=","+arg1.toString();
		}
		onFailure(errorMsg);
	}

	public final void onFailure(Throwable arg0, String arg1) {
		super.onFailure(arg0, arg1);
		String errorMsg = "";
		if(arg0 != null){
			errorMsg+=arg0.toString();
		}
		if(arg1 != null){
			errorMsg+=","+arg1.toString();
		}
		onFailure(errorMsg);
	}

	/**
	 * A null throwable still reports, as "unknown error".
	 */
	public final void onFailure(Throwable e) {
		super.onFailure(e);
		if(e != null){
			onFailure(e.toString());
		}else{
			onFailure("unknown error");
		}
	}
	
	public void onFailure(String error){}
	
	protected void handleSuccessJsonMessage(int statusCode, Object response) {
		// A parsed HttpBaseResponse with ret 1002 goes to observers under filter "1002" and never
		// reaches onSuccess.
		if(response instanceof HttpBaseResponse) {
			HttpBaseResponse bt = (HttpBaseResponse) response;
			if (bt != null && bt.getRet() == 1002) {
				MessageObserver.getInstance().notifyDataChanged(null, new ObserverFilter("1002"));
			} else {
				onSuccess(bt);
			}
		} else if (response instanceof JSONObject) {
			onSuccess(statusCode, (JSONObject) response);
		} else if (response instanceof JSONArray) {
			onSuccess(statusCode, (JSONArray) response);
		} else {
			onSuccess(statusCode, String.valueOf(response));
		}
	}
	
	/** Whether loopj made its Handler, on the looper of the thread that made this one. */
	private final boolean onLooper = Looper.myLooper() != null;

	/**
	 * loopj 1.4.4's Handler holds this handler weakly, so one that was collected before its
	 * messages came lost the answer; each message goes as a runnable that holds it.
	 */
	@Override
	protected void sendMessage(final Message msg) {
		if (!onLooper || getUseSynchronousMode() || Thread.currentThread().isInterrupted()) {
			super.sendMessage(msg);
		} else {
			postRunnable(new Runnable() {
				public void run() {
					handleMessage(msg);
				}
			});
		}
	}

	/**
	 * Message 0 is the success message; slot 0 holds the status code and slot 2 the body, parsed
	 * here.
	 */
	protected void handleMessage(Message msg) {
		switch(msg.what) {
		case 0:
			Object[] response = (Object[])msg.obj;
			Object body;
			try {
				body = parseResponse(new String((byte[]) response[2], getCharset()));
			} catch (Exception e) {
				onFailure(e);
				break;
			}
			handleSuccessJsonMessage(((Integer) response[0]).intValue(), body);
			break;
		
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
	@Override
	protected Object parseResponse(String responseBody) throws JSONException {
		Object result = null;
		// Only bodies starting with { or [ are parsed, and a failed parse throws; anything else
		// comes back as the trimmed string.
		String r = responseBody.trim();
		Logger.getLogger().d("responseBody :" + r);
		if (r.startsWith("{") || r.startsWith("[")) {
			// Unwrapping happens before the Gson or tokener parse, so cls must describe the inner
			// ResponseInfo value. A body starting with [ is not unwrapped and is parsed as it is.
			String newResponseBody = r.startsWith("{") ? removeTag(r) : r;
			try {
				if (cls != null) {
					result = gson.fromJson(newResponseBody, cls);
				} else {
					result = new JSONTokener(newResponseBody).nextValue();
				}
			} catch (Exception e) {
				throw new JSONException(e.toString());
			}
		}
		if (result == null) {
			result = r;
		}
		return result;
	}

	// Unwraps the "ResponseInfo" envelope when present
	private String removeTag(String responseBody) throws JSONException {
		JSONObject jsonObj = new JSONObject(responseBody);
	    if (jsonObj.has("ResponseInfo")) {
	        return jsonObj.getString("ResponseInfo");
	    }
	    return responseBody;
	}
}

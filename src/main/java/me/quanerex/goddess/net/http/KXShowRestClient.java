/*
 * Static wrapper around one shared loopj AsyncHttpClient used for every request made through it.
 * Each method logs the url and forwards to the client; the overloads that take params first add
 * device_system_name=android and the app version code, while the get without params sends neither.
 * Because the client is shared, settings changed on it, such as the user agent, apply to all later
 * requests.
 */
package me.quanerex.goddess.net.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.util.Logger;
import me.quanerex.goddess.util.Tools;

public class KXShowRestClient {
	
    public static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
    	Logger.getLogger().d("request url: " + url);
        client.get(url, responseHandler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	Logger.getLogger().e("url==" + url);
    	params.put("device_system_name", "android");
    	params.put("version", "" + Tools.getVersionCode(GoddessPlanApplication.getApplication()));
        client.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	Logger.getLogger().d("request url: " + url);
    	params.put("device_system_name", "android");
    	params.put("version", "" + Tools.getVersionCode(GoddessPlanApplication.getApplication()));
        client.post(url, params, responseHandler);
    }
    
    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    	Logger.getLogger().d("request url: " + url);
    	params.put("device_system_name", "android");
    	params.put("version", "" + Tools.getVersionCode(GoddessPlanApplication.getApplication()));
        // The fingerprint replaces the user agent on the shared client, so it stays in effect for
        // requests from the other methods too.
        client.setUserAgent(Tools.getFingerprint(context));
        client.post(context, url, params, responseHandler);
    }
    
    public static void cancelRequest(Context context) {
    	client.cancelRequests(context, true);
    }

}

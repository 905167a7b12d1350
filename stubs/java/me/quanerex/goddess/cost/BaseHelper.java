/*
 * Stand-in for the Alipay mobile secure payment (MSP) glue: BaseHelper, of which CostActivity
 * uses the parser for the plugin's result text.
 */
package me.quanerex.goddess.cost;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHelper {

	/**
	 * Reads "key=value" pairs joined by split (a regular expression, e.g. ";" or "&") into a JSON
	 * object of strings. A value runs from the first '=' of its pair, so it may itself hold '='.
	 * For example "resultStatus={9000};memo={}" gives {"resultStatus":"{9000}","memo":"{}"}.
	 */
	public static JSONObject string2JSON(String str, String split) throws JSONException {
		JSONObject json = new JSONObject();
		String[] pairs = str.split(split);
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				json.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
			}
		}
		return json;
	}
}

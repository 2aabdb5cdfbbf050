package com.teltezo.gytv.net;

import android.content.Context;

import org.json.JSONObject;

/**
 * Base of the JSON parsers: keeps the Context and reads fields leniently.
 */
public class ExJsonPacket {
	protected Context context;

	public ExJsonPacket(Context context) {
		this.context = context;
	}

	/**
	 * The value of key as a string; "" when the key is missing or JSON null. Numbers come back
	 * in their text form, e.g. 12 gives "12".
	 */
	public String getString(String key, JSONObject obj) {
		// These checks come first because optString turns JSON null into the text "null".
		if (obj == null || !obj.has(key) || obj.isNull(key)) {
			return "";
		}
		return obj.optString(key, "");
	}
}

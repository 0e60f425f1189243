package com.pelvitia.sdk.aes.utils;

import com.pelvitia.sdk.json.JsonHelperFactory;

import java.io.IOException;
import java.util.Map;

public class JsonUtils {

	/**
	 * A JSON object as a map of strings; null for the JSON null.
	 */
	public static Map<String, String> getMapObj(String json) throws IOException {
		// Jackson takes a number value as its text, so 1 gives "1".
		return JsonHelperFactory.getInstance().getJsonHelper().getMapObj(json, String.class);
	}
}

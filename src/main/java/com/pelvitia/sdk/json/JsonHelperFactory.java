/*
 * A singleton holding one JsonHelper, so every caller shares that helper's single Jackson
 * ObjectMapper.
 */
package com.pelvitia.sdk.json;

public class JsonHelperFactory {

	private static final JsonHelperFactory INSTANCE = new JsonHelperFactory();

	private final JsonHelper jsonHelper = new JsonHelper();

	public static JsonHelperFactory getInstance() {
		return INSTANCE;
	}

	public JsonHelper getJsonHelper() {
		return jsonHelper;
	}
}

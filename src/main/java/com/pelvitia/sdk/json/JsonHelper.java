package com.pelvitia.sdk.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's JSON reading and writing, on Jackson.
 */
public class JsonHelper {

	/**
	 * One mapper for every call; Jackson's ObjectMapper is thread-safe while it is not
	 * reconfigured.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * A JSON object as a map with values of type clazz; null for the JSON null.
	 */
	public <T> Map<String, T> getMapObj(String json, Class<T> clazz) throws IOException {
		// LinkedHashMap keeps the keys in JSON order.
		return mapper.readValue(json, mapper.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, clazz));
	}

	/**
	 * null gives "null".
	 */
	public String toJSONString(Object obj) throws IOException {
		return mapper.writeValueAsString(obj);
	}
}

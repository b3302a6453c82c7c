/*
 * Stand-in for the JSON parser library the app was written against, which no registry serves:
 * only the members the app calls. The parsing itself is handed on to Gson.
 */
package com.json.parsers;

public class JsonParserFactory {

	private static final JsonParserFactory INSTANCE = new JsonParserFactory();

	public static JsonParserFactory getInstance() {
		return INSTANCE;
	}

	public JSONParser newJsonParser() {
		return new JSONParser();
	}
}

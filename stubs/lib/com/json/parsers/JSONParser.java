/*
 * Stand-in for the JSON parser library the app was written against, which no registry serves:
 * parseJson turns a JSON object into a Map (nested objects into Maps, arrays into Lists, other
 * values into their text), parsed by Gson.
 */
package com.json.parsers;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSONParser {

	public Map parseJson(String json) {
		return (Map) convert(JsonParser.parseString(json));
	}

	private static Object convert(JsonElement element) {
		if (element.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet())
				map.put(e.getKey(), convert(e.getValue()));
			return map;
		}
		if (element.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement e : element.getAsJsonArray())
				list.add(convert(e));
			return list;
		}
		return element.isJsonNull() ? null : element.getAsString();
	}
}

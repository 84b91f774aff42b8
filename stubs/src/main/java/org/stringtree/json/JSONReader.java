package org.stringtree.json;

import com.google.gson.Gson;

/**
 * Stand-in for the stringtree JSON reader (not served by Maven Central): hands the parsing on to
 * Gson, which gives Maps, Lists, Numbers, Strings and Booleans.
 */
public class JSONReader {

	private static final Gson GSON = new Gson();

	public Object read(String json) {
		return GSON.fromJson(json, Object.class);
	}
}

/*
 * Stand-in for the Facebook SDK 3 GraphUser: the "me" fields by their graph names.
 */
package com.facebook.model;

import java.util.Map;

public class GraphUser {

	private final Map<String, Object> map;

	public GraphUser(Map<String, Object> map) {
		this.map = map;
	}

	public String getId() {
		return (String) map.get("id");
	}

	public String getFirstName() {
		return (String) map.get("first_name");
	}

	public String getLastName() {
		return (String) map.get("last_name");
	}

	public Map<String, Object> asMap() {
		return map;
	}
}

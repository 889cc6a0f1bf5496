/*
 * Stand-in for the VK Android SDK's VKParameters: request parameters by name.
 */
package com.vk.sdk.api;

import java.util.HashMap;

@SuppressWarnings("serial")
public class VKParameters extends HashMap<String, Object> {

	/**
	 * Names and values in turn.
	 */
	public static VKParameters from(Object... args) {
		VKParameters parameters = new VKParameters();
		for (int i = 0; i + 1 < args.length; i += 2) {
			parameters.put(String.valueOf(args[i]), args[i + 1]);
		}
		return parameters;
	}
}

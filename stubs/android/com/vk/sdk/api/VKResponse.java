/*
 * Stand-in for the VK Android SDK's VKResponse: the parsed answer.
 */
package com.vk.sdk.api;

public class VKResponse {

	public Object parsedModel;
}

/*
 * Stand-in for the VK Android SDK's VKAccessToken: who signed in.
 */
package com.vk.sdk;

public class VKAccessToken {

	public String userId;
	public String email;

	VKAccessToken(String userId, String email) {
		this.userId = userId;
		this.email = email;
	}
}

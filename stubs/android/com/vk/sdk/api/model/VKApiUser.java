/*
 * Stand-in for the VK Android SDK's VKApiUser: the profile fields read.
 */
package com.vk.sdk.api.model;

public class VKApiUser {

	public int id;
	public String first_name;
	public String last_name;
	public String photo_200;
}

/*
 * Stand-in for the VK Android SDK's VKError: why a sign-in or request failed.
 */
package com.vk.sdk.api;

public class VKError {

	public String errorReason;

	public VKError(String errorReason) {
		this.errorReason = errorReason;
	}

	@Override
	public String toString() {
		return "VKError: " + errorReason;
	}
}

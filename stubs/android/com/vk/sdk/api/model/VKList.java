/*
 * Stand-in for the VK Android SDK's VKList: a list of parsed items.
 */
package com.vk.sdk.api.model;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class VKList<T> extends ArrayList<T> {
}

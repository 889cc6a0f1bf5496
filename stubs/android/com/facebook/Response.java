/*
 * Stand-in for the Facebook SDK 3 Response: the app reads nothing of it.
 */
package com.facebook;

public class Response {
}

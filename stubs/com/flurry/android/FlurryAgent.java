/*
 * Stand-in for the Flurry analytics SDK, which is not served in the form the app calls. It records
 * nothing and sends nothing: it only lets the app's calls run. Compiled with the app from stubs/.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}

	public static void onEvent(String eventId) {
	}

	public static void onError(String errorId, String message, String errorClass) {
	}
}

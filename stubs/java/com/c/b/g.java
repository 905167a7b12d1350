/*
 * Stand-in for the Umeng analytics SDK: its session class under the name com.c.b.g, which
 * IndexActivity calls as a() in onPause and b() in onResume. Nothing is recorded or sent, so both
 * calls do nothing.
 */
package com.c.b;

import android.content.Context;

public class g {

	/** Page session end (onPause); nothing is recorded. */
	public static void a(Context context) {
	}

	/** Page session start (onResume); nothing is recorded. */
	public static void b(Context context) {
	}
}

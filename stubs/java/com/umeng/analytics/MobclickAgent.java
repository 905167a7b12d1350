/*
 * Stand-in for the Umeng analytics SDK: MobclickAgent, whose session calls the activities make in
 * onResume/onPause. No statistics are collected or sent here, so both calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** Marks the start of a page session; nothing is recorded. */
	public static void onResume(Context context) {
	}

	/** Marks the end of a page session; nothing is recorded. */
	public static void onPause(Context context) {
	}
}

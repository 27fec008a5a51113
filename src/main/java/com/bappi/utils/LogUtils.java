package com.bappi.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {

	/** Writes the exception to the log, tagged with the app's package when the context is known. */
	public static void log(Context context, Exception e) {
		Log.e(context == null ? "LogUtils" : context.getPackageName(), String.valueOf(e.getMessage()), e);
	}
}

// Stand-in for the Java half of the Java-to-C++ bridge, which no registry serves. Its native half
// is the game itself, which is not rebuilt, so each message is logged instead.
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {
	private static final String TAG = "AndroidNDKHelper";
	private static Object receiver;

	public static void SetNDKReciever(Object receiver) {
		AndroidNDKHelper.receiver = receiver;
	}

	public static void SendMessageWithParameters(String methodName, JSONObject parameters) {
		Log.d(TAG, methodName + " " + parameters);
	}
}

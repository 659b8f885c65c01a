/*
 * Loads the native library megjb as soon as the application process starts.
 */
package com.xxx.fstg;

import android.app.Application;

public class MyApplication extends Application{
	@Override
	public void onCreate(){
		super.onCreate();
		System.loadLibrary("megjb");
	}
}

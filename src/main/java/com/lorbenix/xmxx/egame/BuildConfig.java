package com.lorbenix.xmxx.egame;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

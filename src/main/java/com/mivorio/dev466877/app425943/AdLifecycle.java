/*
 * Integer codes for interstitial states that tests set and compare; zero matches none of them.
 */
package com.mivorio.dev466877.app425943;

/**
 * States of an interstitial ad.
 */
public class AdLifecycle {
	public static final int LOAD_FAILED = 1;
	public static final int NOT_SHOWN = 2;
	public static final int ACTION_COMPLETE = 3;
	public static final int ACTION_SKIPPED = 4;
}

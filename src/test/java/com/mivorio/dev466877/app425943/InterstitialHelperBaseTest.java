/*
 * Tests InterstitialHelperBase through a subclass whose state code and show result each test sets
 * directly. The tests check when the follow-up action runs, that it runs exactly once, and that
 * AdManager hears the interstitial finished. Each test first opens a gallery, whose banner
 * AdManager remembers, so a replaced banner view is the visible sign of that notice. The last test
 * drives the audio receiver through its static fields.
 */
package com.mivorio.dev466877.app425943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

	/** An interstitial whose state and show result the test sets; ads are not rebuilt. */
	static class Interstitial extends InterstitialHelperBase {
		int state;
		boolean shows;

		@Override protected boolean isReady() { return true; }
		@Override protected void loadAd() { }
		@Override protected int getState() { return state; }
		@Override protected boolean canShowFor(Activity activity) { return true; }
		@Override protected boolean tryShow() { return shows; }
		@Override protected boolean isActive() { return true; }
	}

	final Interstitial ad = new Interstitial();
	int runs;
	/**
	 * Counts runs, so each case can check that the action ran exactly once.
	 */
	final Runnable action = () -> runs++;
	ViewGroup ads;
	View banner;

	@Before
	public void openGallery() {
		ads = (ViewGroup) GalleryTest.open(null).findViewById(R.id.contentAdLayout);
		banner = ads.getChildAt(0);
	}

	/** AdManager was told the interstitial finished: the open gallery shows a fresh banner. */
	void assertAdManagerTold() {
		assertNotSame(banner, ads.getChildAt(0));
		// Keeps the new banner so the next check compares against it.
		banner = ads.getChildAt(0);
	}

	@Test
	public void actionRunsAtOnceWhenTheAdFailsOrDoesNotShow() {
		// Pairs of state code and show result. In all four cases the action must run at once, and
		// showThen returns true only when the ad showed and the load did not fail.
		int[][] cases = {{AdLifecycle.LOAD_FAILED, 0}, {AdLifecycle.LOAD_FAILED, 1}, {0, 0}, {AdLifecycle.NOT_SHOWN, 1}};
		for (int[] c : cases) {
			ad.state = c[0];
			ad.shows = c[1] == 1;
			runs = 0;
			assertEquals(ad.shows && ad.state != AdLifecycle.LOAD_FAILED, ad.showThen(action));
			assertEquals(1, runs);
			assertAdManagerTold();
		}
	}

	@Test
	public void shownAdRunsTheActionOnceAfterCompleteOrSkip() {
		ad.shows = true;
		assertTrue(ad.showThen(action));
		assertEquals(0, runs);
		// Before the state reports an outcome, completeOrSkip runs nothing but still notifies
		// AdManager.
		ad.completeOrSkip();
		assertEquals(0, runs);
		assertAdManagerTold();
		ad.state = AdLifecycle.ACTION_COMPLETE;
		ad.completeIfDismissed();
		assertEquals(0, runs);
		// Two calls after the state says complete still run the action only once.
		ad.completeOrSkip();
		ad.completeOrSkip();
		assertEquals(1, runs);

		// Skipped counts like completed: the second action runs and AdManager is told again.
		ad.state = 0;
		ad.showThen(action);
		ad.state = AdLifecycle.ACTION_SKIPPED;
		ad.completeIfDismissed();
		ad.completeOrSkip();
		assertEquals(2, runs);
		assertAdManagerTold();
	}

	@Test
	public void pausedBroadcastKeepsTheFirstItemWhileAwaiting() {
		Intent paused = new Intent("").putExtra("", AudioPlayback.State.Paused.name());
		AudioItem earlier = new AudioItem();
		// When nothing is awaited, a Paused broadcast leaves the stored item alone.
		InterstitialHelperBase.lastAudioItem = earlier;
		InterstitialHelperBase.awaitingAudioItem = false;
		new InterstitialHelperBase.AudioServiceReceiver().onReceive(null, paused);
		assertSame(earlier, InterstitialHelperBase.lastAudioItem);

		InterstitialHelperBase.awaitingAudioItem = true;
		// A broadcast with another action leaves the wait pending.
		new InterstitialHelperBase.AudioServiceReceiver().onReceive(null, new Intent("other").putExtra("", "Paused"));
		assertTrue(InterstitialHelperBase.awaitingAudioItem);

		// Command and item share the one hidden "" key, so the item read is null.
		new InterstitialHelperBase.AudioServiceReceiver().onReceive(null, paused);
		assertFalse(InterstitialHelperBase.awaitingAudioItem);
		assertNull(InterstitialHelperBase.lastAudioItem);
	}
}

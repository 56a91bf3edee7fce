package com.mivorio.dev466877.app425943;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base for interstitial ads. It holds one caller action and runs it after the ad completes, is
 * skipped, fails to load or does not show.
 */
public abstract class InterstitialHelperBase {
    boolean enabled = true;

    /**
     * Nulled after it runs, so each queued action runs at most once.
     */
    private Runnable pendingAction;
    static boolean awaitingAudioItem = false;
    static Context appContext = null;
    static android.support.v4.content.LocalBroadcastManager localBroadcastManager = null;
    static AudioServiceReceiver audioReceiver = null;
    static AudioItem lastAudioItem = null;

    /**
     * Returns true if ad is ready to be shown, false otherwise
     */
    protected abstract boolean isReady();

    /**
     * initiates ad loading
     */
    protected abstract void loadAd();

    /**
     * On a Paused state while awaitingAudioItem is set, stores the broadcast's audio item and
     * clears the flag, so only the first one is kept. cmd must name an AudioPlayback.State
     * constant.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("".equals(action)) {
                    String cmd = intent.getStringExtra("");
                    switch (AudioPlayback.State.valueOf(cmd)) {
                        case Paused:
                            if (awaitingAudioItem) {
                                lastAudioItem = intent.getParcelableExtra("");
                                awaitingAudioItem = false;
                            }
                            break;
                        default:
                            // ignore
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns current ad lifecycle state
     *
     * @return One of the AdLifecycle values
     */
    protected abstract int getState();

    /**
     * Returns true if it is appropriate to show the ad for the supplied Activity.
     */
    protected abstract boolean canShowFor(Activity activity);

    /**
     * attempts to display the ad
     *
     * @return true on success, false otherwise
     */
    protected abstract boolean tryShow();

    /**
     * Returns activity visibility state
     *
     * @return true if the activity this helper is associated with is visible, false otherwise
     */
    protected abstract boolean isActive();

    /**
     * Runs the pending action if the ad action completed or was skipped.
     */
    protected final void completeOrSkip() {
        // Runs the action only for completed or skipped states. The ad manager is told the
        // interstitial finished either way.
        if (this.getState() == AdLifecycle.ACTION_COMPLETE ||
                this.getState() == AdLifecycle.ACTION_SKIPPED) {
            runPendingAction();
        }
        AdManager.onInterstitialFinished();
    }

    /**
     * Run pending action on dismiss
     */
    protected final void completeIfDismissed() {
        // On dismiss, only a skipped state releases the action.
        if (this.getState() == AdLifecycle.ACTION_SKIPPED) {
            runPendingAction();
        }
        AdManager.onInterstitialFinished();
    }

    /**
     * Run pending action
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            this.pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * @return Placeholder identifier
     */
    public String getPlaceholderName() {
        return "developer_forgot_about_this_one";
    }

    /**
     * Queue Runnable to run when the ad is shown completed or skipped.
     *
     * @param r A runnable to run when the ad transition completes
     * @return True if the ad was shown
     */
    public final boolean showThen(Runnable r) {
        // Set pending action
        pendingAction = r;

        // If ad failed to load, run immediately, without trying to show it
        if (this.getState() == AdLifecycle.LOAD_FAILED) {
            runPendingAction();
            AdManager.onInterstitialFinished();
            return false;
        }

        // Try showing the ad
        boolean result = this.tryShow();

        // If ad did not show, run action immediately
        if (!result || this.getState() == AdLifecycle.NOT_SHOWN) {
            runPendingAction();
            AdManager.onInterstitialFinished();
        }
        return result;
    }
}

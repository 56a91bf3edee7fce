/*
 * Playback states; the paused-broadcast test sends Paused's name as an extra.
 */
package com.mivorio.dev466877.app425943;

public class AudioPlayback {

	public enum State {
		Paused
	}
}

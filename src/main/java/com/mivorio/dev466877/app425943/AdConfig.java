/*
 * Names the one ad placement used here, the content position.
 */
package com.mivorio.dev466877.app425943;

public class AdConfig {

	public enum Position {
		CONTENT
	}
}

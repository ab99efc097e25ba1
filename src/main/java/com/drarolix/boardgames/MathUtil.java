/*
 * Holds global sound and music switches, the music one read by GameCore's loading and drawing,
 * plus an integer absolute-value helper.
 */
package com.drarolix.boardgames;

public final class MathUtil {
	// ══════════════ Class Variables ══════════════
	public static boolean soundOn = true;  public static boolean musicOn = true;
	public static final int abs(int n) { return ((n > 0) ? (n) : (-n)); }
	public static int fieldCount = 11;
	/* default */ static int stateVersion = 1;
}

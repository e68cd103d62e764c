/*
 * Stand-in for the ad SDK's banner size, which no registry serves. It only names the banner size
 * that the settings screen asks for.
 */
package com.google.ads;

public final class AdSize {

	/**
	 * BANNER carries no width or height here, unlike the SDK's banner, which is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}

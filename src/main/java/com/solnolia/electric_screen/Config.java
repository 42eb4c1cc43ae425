/*
 * Shared static settings: the package prefix stripped from class names to build log tags, a
 * preferences name, ad unit identifiers with an ad switch, and screen dimensions that MainActivity
 * overwrites with the real display size.
 */
package com.solnolia.electric_screen;

public class Config {

	public static final String PACK = "com.solnolia.";
	
	public static final String PREFERENCE_NAME = "com.denebolalab.electric_screen";

	public static int screenWidth = 480;
	public static int screenHeight = 800;

	public static String EXIT_INTERSTITIAL_ID = "YOUR_EXIT_INTERSTITIAL_ID";
	public static String ENTER_INTERSTITIAL_ID = "YOUR_ENTER_INTERSTITIAL_ID";
	public static String USUAL_INTERSTITIAL_ID = "YOUR_USUAL_INTERSTITIAL_ID";
	
	public static String BANNER_ID = "YOUR_BANNER_ID";
	
	public static String FIREWORKS_ID = "YOUR_FIREWORKS_ID";
	public static String RE_ENGAGEMENT_ID = "YOUR_RE_ENGAGEMENT_ID";
	
	/** AD ON  **/
	public static boolean AD_ON = true;
	
}

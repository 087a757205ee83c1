/* Stand-in for the MultiNet SDK: the floating dashboard button, kept as a location and shown or hidden. */
package com.quabelia.multinet;

import android.util.Log;

public class MNDirectButton {
	private static int location;
	private static boolean visible;

	public static void initWithLocation(int buttonLocation) {
		location = buttonLocation;
		Log.i(MNDirect.TAG, "MNDirectButton at " + location);
	}

	public static void show() {
		visible = true;
	}

	public static void hide() {
		visible = false;
	}

	public static boolean isVisible() {
		return visible;
	}
}

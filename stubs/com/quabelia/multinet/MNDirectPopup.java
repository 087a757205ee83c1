/* Stand-in for the MultiNet SDK: the in-game popups, kept as their flags. */
package com.quabelia.multinet;

import android.util.Log;

public class MNDirectPopup {
	private static int actionsFlags;

	public static void init(int flags) {
		actionsFlags = flags;
		Log.i(MNDirect.TAG, "MNDirectPopup init " + actionsFlags);
	}
}

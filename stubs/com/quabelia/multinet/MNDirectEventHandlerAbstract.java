/* Stand-in for the MultiNet SDK: session callbacks, each empty by default. */
package com.quabelia.multinet;

import com.quabelia.multinet.core.MNSession;

public abstract class MNDirectEventHandlerAbstract {
	public void mnDirectDoStartGameWithParams(MNGameParams params) {
	}

	public void mnDirectDidReceiveGameMessage(String message, MNUserInfo from) {
	}

	public void mnDirectSessionStatusChanged(int status) {
	}

	public void mnDirectSessionReady(MNSession session) {
	}
}

/*
 * Stand-in for the MultiNet SDK (sign-in, leaderboards, billing), which is not here. It keeps
 * what the game hands it and logs it; no service is reached and no user is ever signed in.
 */
package com.quabelia.multinet;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.providers.MNAchievementsProvider;
import com.quabelia.multinet.providers.MNVItemsProvider;
import com.quabelia.multinet.providers.MNVShopProvider;

public class MNDirect {
	static final String TAG = "MultiNet";

	private static MNDirectEventHandlerAbstract eventHandler;
	private static boolean userLoggedIn;
	private static int defaultGameSetId;
	private static MNVShopProvider vShopProvider;
	private static MNVItemsProvider vItemsProvider;
	private static MNAchievementsProvider achievementsProvider;

	/** Starts a new session, logged out and with its own providers, and reports it ready. */
	public static void init(int gameId, String gameSecret, MNDirectEventHandlerAbstract handler,
			Activity activity) {
		Log.i(TAG, "init game " + gameId + " secret " + gameSecret);
		eventHandler = handler;
		userLoggedIn = false;
		vShopProvider = new MNVShopProvider();
		vItemsProvider = new MNVItemsProvider();
		achievementsProvider = new MNAchievementsProvider();
		eventHandler.mnDirectSessionReady(new MNSession());
	}

	public static String makeGameSecretByComponents(int secret1, int secret2, int secret3,
			int secret4) {
		return String.format("%08x-%08x-%08x-%08x", secret1, secret2, secret3, secret4);
	}

	public static void handleApplicationIntent(Intent intent) {
		Log.i(TAG, "handleApplicationIntent " + intent);
	}

	public static void execAppCommand(String name, String param) {
		Log.i(TAG, "execAppCommand " + name + " " + param);
	}

	public static void setDefaultGameSetId(int gameSetId) {
		defaultGameSetId = gameSetId;
		Log.i(TAG, "setDefaultGameSetId " + gameSetId);
	}

	public static void postGameScore(long score) {
		Log.i(TAG, "postGameScore " + score + " to game set " + defaultGameSetId);
	}

	public static void shutdownSession() {
		Log.i(TAG, "shutdownSession");
	}

	public static boolean isUserLoggedIn() {
		return userLoggedIn;
	}

	/** For tests only: nothing in the program signs a user in. */
	public static void setUserLoggedIn(boolean loggedIn) {
		userLoggedIn = loggedIn;
	}

	public static MNVShopProvider getVShopProvider() {
		return vShopProvider;
	}

	public static MNVItemsProvider getVItemsProvider() {
		return vItemsProvider;
	}

	public static MNAchievementsProvider getAchievementsProvider() {
		return achievementsProvider;
	}
}

package com.quabelia.krazytruckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectUIHelper;
import com.quabelia.multinet.MNUserInfo;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.providers.MNVItemsProvider.TransactionVItemInfo;
import com.quabelia.multinet.providers.MNVShopProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the native game asks of the MultiNet session, through GameRenderer and GameAct. */
@RunWith(RobolectricTestRunner.class)
public class MultiNetTest {

	@Test
	public void scoreGoesToTheLeaderboardsGameSet() throws Exception {
		Game.pastIntro();
		// The game set arrives as a string and is parsed and set as the default before the score
		// is posted, so the posted line names set 7. A non-numeric set makes the parse throw out
		// of the call.
		Game.renderer().OFSubmitScore("7", 1200, "Ann");
		assertTrue(Game.log("MultiNet").contains("postGameScore 1200 to game set 7"));
		assertThrows(NumberFormatException.class,
				() -> Game.renderer().OFSubmitScore("top", 5, "Ann"));
	}

	@Test
	public void achievementUnlocksOnlyWhenListedAndLoggedIn() throws Exception {
		Game.pastIntro();
		MNDirect.getAchievementsProvider().addGameAchievement(5, "First load");
		Game.renderer().OFUnlockAchievement("5");
		MNDirect.setUserLoggedIn(true);
		// Achievement 5 is listed, but the first unlock comes while logged out and is dropped.
		// Only the logged-in unlock of 5 reaches MultiNet, and 6, which is not listed, is logged
		// as missing.
		Game.renderer().OFUnlockAchievement("5");
		Game.renderer().OFUnlockAchievement("6");
		assertEquals(Arrays.asList("unlockPlayerAchievement 5"), lines("MultiNet", "unlock"));
		assertTrue(Game.log("XTruck").contains("Achievement 6 does not exist"));
	}

	/** The lines logged under this tag that start with this prefix. */
	private static List<String> lines(String tag, String prefix) {
		// Filters Game.log and keeps its order.
		List<String> lines = new ArrayList<String>();
		for (String line : Game.log(tag))
			if (line.startsWith(prefix))
				lines.add(line);
		return lines;
	}

	@Test
	public void leaderboardsOpenInThePausedDashboard() throws Exception {
		Game.pastIntro();
		Game.renderer().OFOpenLeaderboards();
		Game.idle();
		assertTrue(MNDirectUIHelper.isDashboardVisible());
		// Showing the dashboard pauses the game, and leaderboards are opened with a null
		// parameter.
		assertTrue(Game.log("gameapp").contains("onPause"));
		assertTrue(Game.log("MultiNet").contains("execAppCommand jumpToLeaderboard null"));
	}

	@Test
	public void loginCheckShowsTheDashboardToLoggedOutPlayers() throws Exception {
		Game.pastIntro();
		// The dashboard is hidden first, so a visible dashboard after idle comes from
		// checkPPStatus.
		MNDirectUIHelper.hideDashboard();
		// Logged out gives false and queues the dashboard; logged in gives true.
		assertFalse(Game.renderer().checkPPStatus());
		Game.idle();
		assertTrue(MNDirectUIHelper.isDashboardVisible());
		MNDirect.setUserLoggedIn(true);
		assertTrue(Game.renderer().checkPPStatus());
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		Game.pastIntro();
		Game.renderer().runBillingView(1);
		Game.idle();
		// Product 1 checks out one of pack 303 as transaction 1. The pack is unpaid, so the
		// failure is toasted and the game gets -2 between a pause and a resume.
		assertTrue(Game.log("MultiNet").contains("checkout of packs [303] x [1], transaction 1"));
		assertEquals("Purchase failed:pack 303 is not paid", ShadowToast.getTextOfLatestToast());
		List<String> game = Game.log("gameapp");
		assertEquals(Arrays.asList("onPause", "onBillingSuccess -2", "onResume"),
				game.subList(game.size() - 3, game.size()));
		assertFalse(MNDirectUIHelper.isDashboardVisible());
	}

	@Test
	public void paidPacksDeliverTheGamesProducts() throws Exception {
		GameAct act = Game.pastIntro().get();
		MNVShopProvider shop = MNDirect.getVShopProvider();
		shop.payPack(303, new TransactionVItemInfo(100, 1));
		shop.payPack(301, new TransactionVItemInfo(100, 3));
		shop.payPack(302, new TransactionVItemInfo(7, 1), new TransactionVItemInfo(100, 7));
		shop.payPack(300, new TransactionVItemInfo(100, 20));
		// Every pack is paid first, so all four checkouts succeed and the game gets 0 to 3 in call
		// order. The fourth checkout, for product 9, is transaction 4 of pack 300.
		for (int product : new int[]{1, 2, 3, 9})
			Game.renderer().runBillingView(product);
		Game.idle();
		assertEquals(Arrays.asList("onBillingSuccess 0", "onBillingSuccess 1",
				"onBillingSuccess 2", "onBillingSuccess 3"), lines("gameapp", "onBilling"));
		assertTrue(Game.log("MultiNet").contains("checkout of packs [300] x [1], transaction 4"));

		// A failure code of -999 is reported to the player as a cancel and to the game as -2.
		act.new MNVShopEventHandle().onCheckoutVShopPackFail(
				new MNVShopProvider.IEventHandler.CheckoutVShopPackFailInfo(-999, "cancelled"));
		assertEquals("Player cancelled operation", ShadowToast.getTextOfLatestToast());
		assertTrue(Game.log("gameapp").contains("onBillingSuccess -2"));
	}

	@Test
	public void dashboardPausesTheGame() throws Exception {
		// Showing the dashboard before the intro completes leaves the game untouched; after it,
		// showing and hiding pause and resume the game.
		Game.launch();
		MNDirectUIHelper.showDashboard();
		MNDirectUIHelper.hideDashboard();
		Game.pastIntro();
		MNDirectUIHelper.showDashboard();
		MNDirectUIHelper.hideDashboard();
		assertEquals(Arrays.asList("onPause", "onResume"), Game.log("gameapp"));
	}

	@Test
	public void sessionEventsReachTheGame() throws Exception {
		Game.pastIntro();
		List<Integer> statuses = new ArrayList<Integer>();
		// Replaces the event handler's target, so the status messages it posts to the main looper
		// are captured; each carries its status under statusChange.
		GameAct.getMNEventHandler().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				statuses.add(msg.getData().getInt("statusChange"));
			}
		});
		MNDirectUIHelper.showDashboard();
		GameAct.getMNEventHandler().mnDirectSessionStatusChanged(50);
		Game.idle();
		assertEquals(Arrays.asList(50), statuses);
		// A status change also hides the dashboard.
		assertFalse(MNDirectUIHelper.isDashboardVisible());

		MNUserInfo ann = new MNUserInfo();
		ann.userName = "Ann";
		GameAct.getMNEventHandler().mnDirectDidReceiveGameMessage("race me", ann);
		assertEquals("User Ann sent message: race me", ShadowToast.getTextOfLatestToast());

		int popups = Game.log("MultiNet").size();
		GameAct.getMNEventHandler().mnDirectSessionReady(new MNSession());
		// Session ready initialises the popups with flags 7, the first MultiNet line logged after
		// the call.
		assertEquals("MNDirectPopup init 7", Game.log("MultiNet").get(popups));
	}
}

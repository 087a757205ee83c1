/*
 * Checks GameAct from launch to quit. Game.launch runs the activity up to its intro. The host
 * plays no video, so the tests fire the intro view's prepared and completion listeners by hand
 * through its shadow. Other tests open the quit dialog with back on new and old platforms, and
 * drive CDialog's setters, reading the shown dialog through ShadowDialog.
 */
package com.quabelia.krazytruckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quabelia.multinet.MNDirectButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActTest {

	@Test
	public void startPlaysIntroThenShowsGame() throws Exception {
		GameAct act = Game.launch().get();
		assertTrue((act.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNotNull(GameAct.getMNEventHandler());
		assertTrue(Game.log("MultiNet").contains("init game 0 secret 00000000-00000000-00000000-00000000"));
		// The dashboard button stays hidden until the intro completes; after that it is checked to
		// be shown.
		assertFalse(MNDirectButton.isVisible());
		assertTrue(Game.intro(act) instanceof ScaleVideoView);
		assertEquals("android.resource://com.quabelia.krazytruckin/2131034112",
				shadowOf(Game.intro(act)).getVideoURIString());

		MediaPlayer mp = Game.introPlayer();
		// Looping is turned on first, so the check below proves onPrepared turns it off rather
		// than finding the default.
		mp.setLooping(true);
		shadowOf(Game.intro(act)).getOnPreparedListener().onPrepared(mp);
		assertTrue(mp.isPlaying());
		assertFalse(mp.isLooping());
		shadowOf(Game.intro(act)).getOnCompletionListener().onCompletion(mp);
		// Completion stops the player. GameView then replaces the intro as content, takes focus
		// and gets its renderer.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mp).getState());
		assertTrue(MNDirectButton.isVisible());
		View content = Game.content(act);
		assertSame(GameView.mInstance, content);
		assertTrue(content.hasFocus());
		assertTrue(GameView.mInstance.mGR != null);
	}

	/**
	 * Fails unless the latest dialog is still showing, so each call must follow the action that
	 * opens the dialog.
	 */
	private static Dialog quitDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void backAsksBeforeQuitting() {
		ActivityController<GameAct> controller = Game.launch();
		GameAct act = controller.get();
		act.onBackPressed();
		Dialog dialog = quitDialog();
		assertEquals(act.getString(R.string.ui_quit_conment), text(dialog, R.id.content));
		assertEquals(act.getString(R.string.ui_quit_ok), text(dialog, R.id.ok));
		assertEquals(act.getString(R.string.ui_quit_cancel), text(dialog, R.id.cancel));
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());

		act.onBackPressed();
		quitDialog().findViewById(R.id.cancel).performClick();
		// getLatestDialog still gives the dismissed dialog, so this reads its state after cancel.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(act.isFinishing());

		act.onBackPressed();
		View ok = quitDialog().findViewById(R.id.ok);
		// The ok button ends the process with System.exit. trapExit turns that exit into an
		// exception, and isFinishing being true afterwards shows finish was called ahead of the
		// exit.
		Game.trapExit(ok::performClick);
		assertTrue(act.isFinishing());
	}

	@Test
	public void backKeyOfOldPlatformsAsksBeforeQuitting() throws Exception {
		Game.pastIntro();
		String sdk = Build.VERSION.SDK;
		// An SDK string of 4 sends GameView's key handling down its old-platform path, where back
		// is caught in onKeyDown. The finally block puts the real value back for later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "4");
		try {
			assertTrue(GameView.mInstance.onKeyDown(KeyEvent.KEYCODE_BACK,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
		}
		assertEquals(GameView.mGameAct.getString(R.string.ui_quit_conment),
				text(quitDialog(), R.id.content));
	}

	@Test
	public void dialogShowsGivenContentAndStyle() {
		GameAct act = Game.launch().get();
		// The constructor's string becomes the content text; setContent then accepts either a
		// resource id or a string.
		CDialog dialog = new CDialog(act, "Saved");
		assertEquals("Saved", dialog.text_content.getText().toString());
		dialog.setContent(R.string.ui_quit_ok);
		assertEquals(act.getString(R.string.ui_quit_ok), dialog.text_content.getText().toString());
		dialog.setContent("Again");
		dialog.setDefaultStyle();
		// setDefaultStyle gives the ok button a right margin of 20 and the content a text size of
		// 24.
		assertEquals(20, ((ViewGroup.MarginLayoutParams) dialog.btn_ok.getLayoutParams()).rightMargin);
		assertEquals(24f, dialog.text_content.getTextSize(), 0f);
		dialog.hideBtnClose();
		assertEquals(View.GONE, dialog.btn_close.getVisibility());
		assertFalse(dialog.btn_close.isEnabled());
		// Position and alpha are set before showing and read back from the shown window's
		// attributes.
		dialog.setPosition(30, 40);
		dialog.setAlpha(0.5f);
		dialog.showDialog();
		Dialog shown = quitDialog();
		assertEquals("Again", text(shown, R.id.content));
		WindowManager.LayoutParams lp = shown.getWindow().getAttributes();
		assertEquals(30, lp.x);
		assertEquals(40, lp.y);
		assertEquals(0.5f, lp.alpha, 0f);
		dialog.closeDialog();
		assertFalse(shown.isShowing());
	}
}

package com.quabelia.krazytruckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quabelia.multinet.MNDirectUIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** What the native game stand-in is handed, and the calls it makes back into GameRenderer. */
@RunWith(RobolectricTestRunner.class)
public class GameRendererTest {

	/** The program's renderer, set up as the GL thread would set it up. */
	private static GameRenderer setUp(List<String> glCalls) throws Exception {
		Game.pastIntro();
		// Until this runs the renderer has no sound manager, as the sound test shows by calling
		// loadSound before it.
		Game.renderer().onSurfaceCreated(Game.gl(glCalls), null);
		return Game.renderer();
	}

	private static Context context() {
		return GameView.mInstance.getContext();
	}

	@Test
	public void setupHandsTheGameItsPlacesOnce() throws Exception {
		List<String> gl = new ArrayList<String>();
		GameRenderer renderer = setUp(gl);
		// The second onSurfaceCreated adds nothing to the log. The expected list holds one
		// release-and-init sequence, so the paths, the language and initGame reach the game once,
		// while resize and render follow each call.
		renderer.onSurfaceCreated(Game.gl(gl), null);
		renderer.onSurfaceChanged(Game.gl(gl), 800, 480);
		renderer.onDrawFrame(Game.gl(gl));
		assertEquals(Arrays.asList("releaseGame",
				"setApkFile " + context().getApplicationInfo().sourceDir,
				"setFilesDir " + context().getFilesDir().getPath(),
				"setCacheDir " + context().getCacheDir().getPath(),
				"setLanguage 0", "initGame", "resizeWindow 800 480", "renderFrame"),
				Game.log("gameapp"));
	}

	/**
	 * Two pointers, with ids 0 and secondId at indices 0 and 1, at (15, 25) and (30, 40). Both are
	 * passed each time, so a move reports every pointer.
	 */
	private static MotionEvent twoFingers(int action, int secondId) {
		MotionEvent.PointerCoords first = new MotionEvent.PointerCoords();
		MotionEvent.PointerCoords second = new MotionEvent.PointerCoords();
		first.x = 15;
		first.y = 25;
		second.x = 30;
		second.y = 40;
		return MotionEvent.obtain(0, 5, action, 2, new int[]{0, secondId},
				new MotionEvent.PointerCoords[]{first, second}, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheGameOnTheGlThread() throws Exception {
		Game.pastIntro();
		GameView view = GameView.mInstance;
		// Pointer index 1 is moved into the action's index bits, so POINTER_DOWN or POINTER_UP
		// combined with it refers to the second pointer.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 15, 25, 0));
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, 1));
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 1));
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | second, 1));
		view.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 15, 25, 0));
		// The middle of three fingers has lifted: the last one keeps id 2 at index 1.
		view.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | second, 2));

		// The GL thread is busy while the framework recycles the event and hands it out again.
		CountDownLatch busy = new CountDownLatch(1);
		view.queueEvent(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		MotionEvent down = MotionEvent.obtain(0, 10, MotionEvent.ACTION_DOWN, 50, 60, 0);
		view.onTouchEvent(down);
		// The earlier queued task blocks the GL thread, so this touch is still waiting when its
		// event is recycled. The event obtained next can reuse the recycled object with new
		// values; it is never dispatched.
		down.recycle();
		MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, 70, 80, 0);
		busy.countDown();
		// Each line gives the action, the pointer count, then x, y and id: of the changed pointer
		// for down and up, of every pointer for a move. So the last two-finger lift reports id 2,
		// not index 1, and the final down at 50, 60 shows the values were copied before the event
		// was recycled.
		assertEquals(Arrays.asList("onTouchDown 1 10 20 0", "onTouchMove 1 15 25 0",
				"onTouchDown 2 30 40 1", "onTouchMove 2 15 25 0 30 40 1", "onTouchUp 2 30 40 1",
				"onTouchUp 1 15 25 0", "onTouchUp 2 30 40 2", "onTouchDown 1 50 60 0"),
				Game.gameLog(8));
	}

	@Test
	public void keysReachTheGame() throws Exception {
		Game.pastIntro();
		GameView.mInstance.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// Read without waiting for the GL thread, so the key reaches the game before onKeyDown
		// returns.
		assertEquals(Arrays.asList("onKeyDown " + KeyEvent.KEYCODE_DPAD_LEFT), Game.log("gameapp"));
	}

	@Test
	public void lifecycleReachesTheGameOnceItRuns() throws Exception {
		List<Activity> hosts = new ArrayList<Activity>();
		MNDirectUIHelper.addEventHandler(new MNDirectUIHelper.IEventHandler() {
			public void onShowDashboard() {
			}

			public void onHideDashboard() {
			}

			public void onSetHostActivity(Activity newHostActivity) {
				hosts.add(newHostActivity);
			}
		});
		Game.launch().pause().resume().pause().stop();
		// Before the intro completes, lifecycle calls do not reach the game at all.
		assertEquals(Collections.emptyList(), Game.log("gameapp"));

		ActivityController<GameAct> controller = Game.pastIntro();
		controller.pause();
		// Pausing clears the dashboard's host; resuming sets it back to the activity.
		assertNull(hosts.get(hosts.size() - 1));
		controller.resume();
		assertSame(controller.get(), hosts.get(hosts.size() - 1));
		controller.pause().stop();
		// Destroy ends the process, so it runs under trapExit. Before exiting, it releases the
		// game and shuts down the MultiNet session.
		Game.trapExit(controller::destroy);
		assertEquals(Arrays.asList("onPause", "onResume", "onPause", "onStop", "releaseGame"),
				Game.log("gameapp"));
		assertTrue(Game.log("MultiNet").contains("shutdownSession"));
	}

	@Test
	public void soundEffectsPlayFromTheirTable() throws Exception {
		Game.pastIntro();
		assertEquals(-1, Game.renderer().loadSound("beep.wav"));
		// With no sound manager yet, loadSound logs this line and returns -1.
		assertTrue(Game.log("XTruck").contains("loadSound called with mSM equal null!"));

		GameRenderer renderer = setUp(new ArrayList<String>());
		AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		// The music stream is set to 5, so each playback's left and right volume is 5 over the
		// stream's maximum.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int id = (int) renderer.loadSound("beep.wav");
		renderer.playSound(id);
		renderer.setFxPitch(id, 1.5f);
		renderer.playSound(id);
		renderer.setSoundAllow(0);
		renderer.playSound(id);
		renderer.setSoundAllow(1);
		renderer.stopSound(id);
		renderer.unloadSound(id);
		renderer.playSound(id);

		SoundManager sounds = ReflectionHelpers.getField(renderer, "mSM");
		List<ShadowSoundPool.Playback> played =
				ReflectionHelpers.getField(shadowOf(sounds.mSndPool), "playedSounds");
		float volume = 5f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Only two of the four plays are recorded, both with priority 1 and no loop: the first at
		// rate 1, the second at the 1.5 pitch set before it. The play made while sound is
		// disallowed is dropped, and the play after unload finds no id and logs that.
		assertEquals(Arrays.asList(new ShadowSoundPool.Playback(id, volume, volume, 1, 0, 1f),
				new ShadowSoundPool.Playback(id, volume, volume, 1, 0, 1.5f)), played);
		assertTrue(Game.log("XTruck").contains("Can't find sound id:" + id));
	}

	@Test
	public void musicPlaysFromAssetsAndFollowsTheSoundSetting() throws Exception {
		// Any data source prepares with a 1000 ms duration, so an existing asset loads, while a
		// missing one still fails.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GameRenderer renderer = setUp(new ArrayList<String>());
		assertFalse(renderer.loadMusic("missing.ogg"));
		assertTrue(renderer.loadMusic("beep.wav"));
		SoundManager sounds = ReflectionHelpers.getField(renderer, "mSM");
		MediaPlayer music = sounds.mMedPlayer;
		// EMULATE makes calls in states the player does not allow behave as the real MediaPlayer
		// does, instead of passing silently.
		shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		assertTrue(music.isLooping());
		renderer.playMusic();
		// setSoundAllow acts only when the setting changes. Turning sound off pauses playing
		// music, and setting it off again leaves music started since then playing. Turning sound
		// on resumes music even after pauseMusic, and setting it on again leaves paused music
		// paused.
		renderer.setSoundAllow(0);
		assertFalse(music.isPlaying());
		renderer.playMusic();
		renderer.setSoundAllow(0);
		assertTrue(music.isPlaying());
		renderer.pauseMusic();
		renderer.setSoundAllow(1);
		assertTrue(music.isPlaying());
		renderer.pauseMusic();
		renderer.setSoundAllow(1);
		assertFalse(music.isPlaying());
		renderer.setMusicLoop(false);
		assertFalse(music.isLooping());
		renderer.stopMusic();
		// stopMusic leaves the player prepared, so playMusic can start it again directly.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(music).getState());
		renderer.playMusic();
		assertTrue(music.isPlaying());
		renderer.unloadMusic();
		assertNull(sounds.mMedPlayer);
		// unloadMusic releases the player, whose shadow ends in END, and drops the manager's
		// reference to it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

		assertTrue(sounds.loadMusic(R.raw.logov));
		music = sounds.mMedPlayer;
		sounds.playMusic();
		// Advances the clock 300 ms while the music plays; the pause and immediate resume leave
		// the position at 300.
		Game.idleFor(300);
		sounds.pauseMusic();
		sounds.resumeMusic();
		Game.idle();
		assertTrue(music.isPlaying());
		assertEquals(300, music.getCurrentPosition());
		int id = sounds.loadSound(R.raw.logov);
		sounds.playSound(id);
		assertTrue(shadowOf(sounds.mSndPool).wasResourcePlayed(R.raw.logov));
		// releaseAll also releases the music player.
		sounds.releaseAll();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void textBecomesAPowerOfTwoTexture() throws Exception {
		List<String> gl = new ArrayList<String>();
		GameRenderer renderer = setUp(gl);
		// The quad's texture is bound under the name passed in, 5.
		assertTrue(renderer.genTextQuad(5, "ab\ncdefgh\n", 16f));
		assertTrue(gl.contains("glBindTexture [" + 0x0DE1 + ", 5]"));

		Paint paint = new Paint();
		paint.setTextSize(16f);
		paint.setTypeface(Typeface.MONOSPACE);
		// With ShadowFontPaint's proportions, 16 px text has an ascent of -12.8 and a descent of
		// 3.2, so a line is 13 + 4 = 17 px. The height bound then allows 34 to 67 px, where the
		// only power of two is 64.
		int line = (int) Math.ceil(-paint.ascent()) + (int) Math.ceil(paint.descent());
		int width = ReflectionHelpers.getField(renderer, "mLastTTexWidth");
		int height = ReflectionHelpers.getField(renderer, "mLastTTexHeight");
		assertEquals(1, Integer.bitCount(width));
		assertEquals(1, Integer.bitCount(height));
		// The width must hold the longest line.
		assertTrue(width >= paint.measureText("cdefgh"));
		assertTrue(height >= 2 * line && height < 4 * line);
		// Text made of one newline alone is still accepted.
		assertTrue(renderer.genTextQuad(6, "\n", 16f));
	}

	@Test
	public void assetOffsetIsWhereTheStoredAssetStarts() throws Exception {
		Game.pastIntro();
		long offset = Game.renderer().getAssetFileOffset("beep.wav");
		// The returned offset points into the packed resources the build leaves in target, at the
		// asset's first bytes, which for a WAV file read RIFF.
		byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
		assertEquals("RIFF", new String(apk, (int) offset, 4, StandardCharsets.US_ASCII));
		// An asset that is not in the package gives -1.
		assertEquals(-1, Game.renderer().getAssetFileOffset("missing.wav"));
	}

	@Test
	public void vibrationFollowsTheDevice() throws Exception {
		Game.pastIntro();
		Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
		shadowOf(vibrator).setHasVibrator(false);
		// checkVibrator follows hasVibrator, and vibrate passes the duration through unchanged.
		assertFalse(Game.renderer().checkVibrator());
		shadowOf(vibrator).setHasVibrator(true);
		assertTrue(Game.renderer().checkVibrator());
		Game.renderer().vibrate(250);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(250, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void gameExitAsksFromItsOwnThread() throws Exception {
		Game.pastIntro();
		// The dialog appears from another thread, so the test polls for up to two seconds until it
		// shows.
		Game.renderer().gameExit();
		for (int i = 0; i < 200 && (ShadowDialog.getLatestDialog() == null
				|| !ShadowDialog.getLatestDialog().isShowing()); i++)
			Thread.sleep(10);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(context().getString(R.string.ui_quit_conment),
				((TextView) dialog.findViewById(R.id.content)).getText().toString());
		Looper looper = ((Handler) ReflectionHelpers.getField(dialog, "mHandler")).getLooper();
		// The dialog's handler runs on a looper other than the main one. Quitting that looper and
		// joining its thread ends the thread before the next test.
		assertNotSame(Looper.getMainLooper(), looper);
		looper.quitSafely();
		looper.getThread().join();
	}
}

package com.quabelia.krazytruckin;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** Starts GameAct as Robolectric, its host here, launches it, and reads what the stand-ins log. */
final class Game {

	/** A new process: no GameView yet, then GameAct launched up to its intro. */
	static ActivityController<GameAct> launch() {
		GameView.mInstance = null;
		return Robolectric.buildActivity(GameAct.class).setup();
	}

	static View content(GameAct act) {
		return ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	static VideoView intro(GameAct act) {
		return (VideoView) content(act);
	}

	/** A prepared player for the intro: media info is the host's part. */
	static MediaPlayer introPlayer() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("intro"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource("intro");
		mp.prepare();
		return mp;
	}

	/** GameAct launched, its intro prepared and completed: GameView is the content. */
	static ActivityController<GameAct> pastIntro() throws Exception {
		ActivityController<GameAct> controller = launch();
		MediaPlayer mp = introPlayer();
		shadowOf(intro(controller.get())).getOnPreparedListener().onPrepared(mp);
		shadowOf(intro(controller.get())).getOnCompletionListener().onCompletion(mp);
		return controller;
	}

	static GameRenderer renderer() {
		return GameView.mInstance.mGR;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	/** Waits for the GL thread, then gives what the native stand-in logged. */
	static List<String> gameLog(int lines) throws InterruptedException {
		for (int i = 0; i < 200 && log("gameapp").size() < lines; i++)
			Thread.sleep(10);
		return log("gameapp");
	}

	/** A GL10 that names a software renderer and records each call with its arguments. */
	static GL10 gl(List<String> calls) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
				(proxy, method, args) -> {
					calls.add(method.getName() + (args == null ? "" : " " + java.util.Arrays.toString(args)));
					return method.getName().equals("glGetString") ? "GL_OES_draw_texture PixelFlinger" : null;
				});
	}

	/** Runs code that ends the process with System.exit, which then throws SecurityException. */
	static void trapExit(Runnable code) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			code.run();
			throw new AssertionError("the process did not exit");
		} catch (SecurityException exited) {
			// the exit was trapped
		} finally {
			System.setSecurityManager(null);
		}
	}
}

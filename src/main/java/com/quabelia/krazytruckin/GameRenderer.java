/*
 * Drives a native game library from the GLSurfaceView render callbacks: the first surface creation
 * sets the library up, surface changes resize it, and each frame calls its render entry point. The
 * public Java methods give sound, text textures, asset offsets, leaderboards, achievements,
 * purchases, vibration and exit. Setup stores the GL handle and creates the sound manager, then
 * passes the APK path, files and cache directories and a language index to native code before
 * initGame. Sound and text methods depend on that setup through mSM and mGL. Most methods also
 * read GameView.mInstance or GameView.mGameAct, so those statics must be set first.
 */
package com.quabelia.krazytruckin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.providers.MNAchievementsProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
	static {
    // Loads the native library when the class is loaded, so every native method below can be used
    // once the class exists; sound starts allowed and not playing.
    System.loadLibrary("gameapp");
		mSoundAllow=true;
		mSoundPlaying=false;
  }
	/**
	 * Keeps the native setup in onSurfaceCreated to one run per renderer instance, even if the
	 * surface is created again later.
	 */
	private boolean mIsCreated=false;
	public void onDrawFrame(GL10 gl) {
		renderFrame();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		resizeWindow(width, height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if(!mIsCreated)
		{
		  mIsCreated=true;
		mGL=gl;
		  checkExtensions(gl);
		// The native game is released before any new setup, so initGame below always follows a
		// release.
		releaseGame();
		mSM = new SoundManager(GameView.mInstance.getContext());
	
		ApplicationInfo appInfo = GameView.mInstance.getContext().getApplicationInfo();
		// Native code gets the APK path, then the files and cache directories; a directory the
		// context returns as null is skipped rather than passed on.
		setApkFile(appInfo.sourceDir);
		File dir=GameView.mInstance.getContext().getFilesDir();
		if(dir!=null)
			setFilesDir(dir.getPath());
		dir=GameView.mInstance.getContext().getCacheDir();
		if(dir!=null)
			setCacheDir(dir.getPath());
		// The language index is fixed at 0 and set before initGame.
		setLanguage(0);
		initGame();
		}
	}

	private void checkExtensions(GL10 gl)
	{
		String ext = gl.glGetString(GL10.GL_EXTENSIONS);

		boolean bDRAW_TEX_EXT = ext.contains("draw_texture");
		boolean bVBO_EXT = ext.contains("vertex_buffer_object ");
		String strHWDRV = gl.glGetString(GL10.GL_RENDERER);
		boolean bHWRENDER=!strHWDRV.contains("PixelFlinger");
	}

	public native void releaseGame();
	public native void initGame();
	public native void resizeWindow(int width,int height);
	public native void renderFrame();
	public native void onKeyDown(int aKeyCode);
	public native void onPause();
	public native void onResume();
	public native void onStop();
	public native void onTouchDown(int ptc,float x,float y,int ptind);
	public native void onTouchUp(int ptc,float x,float y,int ptind);
	public native void onTouchMove(int ptc,float[] xs,float[] ys,int [] prtind);
	public native void setApkFile(String str);
	public native void setFilesDir(String str);
	public native void setCacheDir(String str);
	public native void setLanguage(int lang);
	public native void onBillingSuccess(int prodid);

	private GL10 mGL;
	private SoundManager mSM;
	/**
	 * Static, so they are shared by every renderer; setSoundAllow keeps them in step with the
	 * music state.
	 */
	public static boolean mSoundAllow;
	public static boolean mSoundPlaying;
	//Texture quad info
	private int mLastTextHeight;
	/**
	 * Measured text size and the power-of-two texture size from the last genTextQuad call; each
	 * call overwrites all four.
	 */
	private int mLastTextWidth;
	private int mLastTTexHeight;
	private int mLastTTexWidth;

	/**
	 * Each sound and music method forwards to the sound manager when it exists and otherwise only
	 * logs an error. Before onSurfaceCreated, loadSound returns -1 and loadMusic returns false.
	 */
	public long loadSound(String fname)
	{
		long ret=-1;
		if(mSM!=null) {
		ret=mSM.loadSound(fname);
		} else
			{
			Log.e("XTruck", "loadSound called with mSM equal null!");
			}
		return ret;
	}
	public void playSound(int sound_id)
	{
		if(mSM!=null) 
		mSM.playSound(sound_id);
		else {
			Log.e("XTruck", "playSound called with mSM equal null!");
			}
	}
	public void stopSound(int sound_id)
	{
		if(mSM!=null) 
			mSM.stopSound(sound_id);
		else {
			Log.e("XTruck", "stopSound called with mSM equal null!");
			}
	}
	public void setFxPitch(int sound_id,float pitch)
	{ 
		if(mSM!=null) 
		mSM.setFxPitch(sound_id,pitch); 
		else {
			Log.e("XTruck", "setFxPitch called with mSM equal null!");
			}
	}	
	
	public void unloadSound(int fname)
	{
		if(mSM!=null) 
		mSM.unloadSound(fname);
		else {
			Log.e("XTruck", "unloadSound called with mSM equal null!");
			}
	}
	public boolean loadMusic(String fname)
	{
		boolean ret=false;
		if(mSM!=null) { 
		ret=mSM.loadMusic(fname);
		} else {Log.e("XTruck", "loadMusic called with mSM equal null!");}
		return ret;
	}
	public void playMusic()
	{
			if(mSM!=null) { 
		mSM.playMusic();
		} else {Log.e("XTruck", "playMusic called with mSM equal null!");}
		
	}
	public void pauseMusic()
	{
	if(mSM!=null) {	
		mSM.pauseMusic();
	} else {
			Log.e("XTruck", "pauseMusic called with mSM equal null!");
			}
		
	}
	public void stopMusic()
	{
	if(mSM!=null) {
		mSM.stopMusic();
	} else {
			Log.e("XTruck", "stopMusic called with mSM equal null!");
			}
		
	}
	/**
	 * Sets looping on the manager's media player directly, and does nothing when no player exists.
	 */
	public void setMusicLoop(boolean loop)
	{
		if(mSM!=null) { 
			if(mSM.mMedPlayer!=null) mSM.mMedPlayer.setLooping(loop);
		} else { Log.e("XTruck", "setMusicLoop called with mSM equal null!"); }
	}
	public void unloadMusic()
	{
		if(mSM!=null) {
			Log.d("XTruck", "unloadMusic called!");
			mSM.unloadMusic();
		} else {
			Log.e("XTruck", "unloadMusic called with mSM equal null!");
			}
	}
	
	/**
	 * Returns the start offset of an asset within the file that openFd opens. Returns -1 on
	 * IOException, such as when the asset cannot be opened as a file descriptor.
	 */
	public long  getAssetFileOffset(String assetName)
	{
		long retOff=-1;
		try {
			AssetFileDescriptor afd = GameView.mInstance.getContext().getAssets().openFd(assetName);
			retOff=afd.getStartOffset();
			afd.close(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		  return  retOff; 
	}
	//Generates new textures for text render
	public boolean  genTextQuad(int textID,String text,float fntSize)
	{
	  // Each newline starts a new line of text. Every line gets the same height, ceil(ascent) plus
	  // ceil(descent), and the text width is that of the widest line.
	  String[] strings=text.split("\n");
	  int stringsNum=strings.length;
	  mLastTextHeight=0;
	  mLastTextWidth=0;
	  Paint tpaint=new Paint();
	  tpaint.setStyle(Paint.Style.FILL);
	  tpaint.setColor(Color.WHITE);
	  tpaint.setTextSize(fntSize);
	  tpaint.setAntiAlias(true);
	  tpaint.setTypeface(Typeface.MONOSPACE);
	  int tAsc=(int)Math.ceil(-tpaint.ascent());
	  int tDesc=(int)Math.ceil(tpaint. descent()); 
	  int singleCharHeight=tAsc+tDesc;
	    for(int  i=0; i<stringsNum; i++) {
	    	int curWidth=(int)Math.ceil(tpaint.measureText(strings[i]));
	    	mLastTextHeight+=singleCharHeight;
	    	if(mLastTextWidth<curWidth) 
	    	{
	    		mLastTextWidth=curWidth;
	    	}
	    }
	    //Bitmap needs to be power of 2
	    mLastTTexWidth=mLastTextWidth;
	    // Rounds up to the next power of two: a width of 100 becomes 128, 64 stays 64, and 0
	    // becomes 1, so the bitmap is never zero-sized. For example, three lines of height 15 give
	    // 45, which rounds to 64.
	    if(mLastTTexWidth==0 || ((mLastTTexWidth&(mLastTTexWidth-1))!=0))
	    {
	    	int i=1;
	    	while(i<mLastTTexWidth) 
	    	{
	    		i*=2;	
	    	}
	    	mLastTTexWidth=i;
	    }
	    mLastTTexHeight=mLastTextHeight;
	    if(mLastTTexHeight==0 || ((mLastTTexHeight&(mLastTTexHeight-1))!=0))
	    {
	    	int i=1;
	    	while(i<mLastTTexHeight) 
	    	{
	    		i*=2;	
	    	}
	    	mLastTTexHeight=i;
	    }
	    // The ALPHA_8 bitmap holds only coverage. Text is drawn at the top-left, and any padding
	    // left by the rounding stays transparent.
	    Bitmap textBmp=Bitmap.createBitmap(mLastTTexWidth,mLastTTexHeight,Bitmap.Config.ALPHA_8);
	    Canvas bitmapCanvas = new Canvas(textBmp);
	    textBmp.eraseColor(Color.TRANSPARENT);
	    for(int  i=0; i<stringsNum; i++) {
	    	  // Line i has its baseline at tAsc + singleCharHeight*i, so the first line's ascent
	    	  // starts at y = 0 and lines stack without overlap.
	    	  bitmapCanvas.drawText(strings[i], 0f, tAsc+singleCharHeight*i, tpaint); 
	    }
	    // Uploads level 0 into the caller's texture name through mGL, which must already be set by
	    // onSurfaceCreated. The bitmap is recycled after the upload, and the method always returns
	    // true.
	    mGL.glBindTexture(GL10.GL_TEXTURE_2D,textID); 
	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0,textBmp,0);
	    textBmp.recycle();
		return true;
	}
	//update game score in leaderboards
	public void OFSubmitScore(String leader_id, int score, String leader_display_name) {
		// leader_id must parse as an int, or Integer.valueOf throws NumberFormatException; the
		// score goes to the game set just chosen.
		MNDirect.setDefaultGameSetId(Integer.valueOf(leader_id));
		MNDirect.postGameScore(score);
	}
	//unlock achievement
	public void OFUnlockAchievement(String ach_id) {
		// Acts only for a logged-in user. It gathers every listed achievement id and unlocks
		// ach_id only if it is among them, otherwise it logs that it does not exist. A non-numeric
		// ach_id throws.
		if (MNDirect.isUserLoggedIn()) {
			List<Integer> achievements_list=new ArrayList<Integer>();
			for(MNAchievementsProvider.GameAchievementInfo gai : MNDirect.getAchievementsProvider().getGameAchievementsList())
			{
				Log.d("quabelia", "Found ID"+gai.id+" Description: "+gai.description);
				achievements_list.add(Integer.valueOf(gai.id));
			}	
			Integer int_id=Integer.valueOf(ach_id);
			if(achievements_list.contains(int_id))
			{
				MNDirect.getAchievementsProvider().unlockPlayerAchievement(int_id);
				Log.i("XTruck","Unlocked achievement "+int_id);
			}
			else
			{
				Log.i("XTruck","Achievement "+int_id+" does not exist");
			}
		} else {
			Log.w("XTruck", "QuabeLia user not logged in for unlocking archievement,skip!");
		}
	}
	/*Opens leaderboards activity*/
	public void OFOpenLeaderboards() {
		// The request goes as a message to the activity's handler, so the screen opens on that
		// handler's thread rather than the GL thread.
		GameView.mGameAct.mHandler.sendEmptyMessage(GameAct.CALL_LEADERBOARD);
	}
	/*run BillingView (QuabeLia In-App purchases)*/
	public void runBillingView(int nProdId) {
		Log.e("XTruck", "runBillingView with id:" + nProdId);
		Message msg = new Message();
		msg.what = GameAct.CALL_PURCHASE;
		// map the game's product id to the billing item id
		switch (nProdId) {
			case 1:
				msg.arg1 = 303;
			break;
			case 2:
				msg.arg1 = 301;
			break;
			case 3:
				msg.arg1 = 302;
			break;
			default:
				msg.arg1 = 300;
			break;
		}
		GameView.mGameAct.mHandler.sendMessage(msg);
	}
	public void gameExit()
	{
		// The new thread prepares its own Looper before calling GameExit, so anything there that
		// needs a Looper has one; loop() then keeps that thread running to process messages.
		Thread t = new Thread() {
			public void run() {
												Looper.prepare();
												GameView.mGameAct.GameExit();
											  Looper.loop();
									  }
		 };
		 t.start();
	}
	
	public void setSoundAllow(int allow)
	{
		// Acts only on a real change. Turning sound off while allowed pauses music and clears
		// mSoundPlaying, and turning it on while disallowed starts music. Any nonzero value means
		// on, and repeating the current setting does nothing.
		if(allow==0) { if(mSoundAllow) {pauseMusic();mSoundPlaying=false;} mSoundAllow=false;} else {if(!mSoundAllow) {playMusic();mSoundPlaying=true;} mSoundAllow=true;}
	}
	
	/*Check user-status in QuabeLia*/
	public boolean checkPPStatus() {
		boolean bRet = true;
		// A user who is not logged in gets the dashboard request sent to the activity, and the
		// method returns false.
		if (MNDirect.isUserLoggedIn() == false) {
			GameView.mGameAct.mHandler.sendEmptyMessage(GameAct.CALL_DASHBOARD);
			bRet = false;
		}
		return bRet;
	}
	/*vibration check*/
	public boolean checkVibrator() {
		boolean bRet=false;
		//Java Reflections: hasVibrator is missing on older platform versions
		Vibrator vib=(Vibrator)GameView.mInstance.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		Class vibclass=null;
			try {
				vibclass=Class.forName ( "android.os.Vibrator" );
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			// Uses reflection to call hasVibrator. If the method is absent, a vibrator is assumed
			// present and true is returned; if invoking it throws, the result stays false.
			if(vibclass!=null)
			{
			  Method bval = null;
			  try {
				bval = vibclass.getDeclaredMethod("hasVibrator");
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			}
			if(bval==null) 
			{
				bRet=true;
			} else {
				Boolean ret=false;
				try {
					ret=(Boolean)bval.invoke(vib,(Object[])null);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				bRet=ret.booleanValue();
			}
			}
		return bRet;
	}
	/*vibrator*/
	public void vibrate(long  millisecond)
	{
		Log.d("XTruck","vibrate "+millisecond+" ms");
		// The vibrator service is fetched on every call, and the duration is in milliseconds.
		Vibrator v = (Vibrator)GameView.mInstance.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(millisecond);
	}
}

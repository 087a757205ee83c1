package com.quabelia.krazytruckin;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps one MediaPlayer for music and one SoundPool for effects, with a per-effect table of pool
 * ID, pitch rate and last stream.
 */
public class SoundManager {
   
	/**
	 * Fixed size of the effect table; callers must keep fewer than this many effects loaded at
	 * once.
	 */
	private static final int MAX_SFX_COUNT = 50;
	
	private Context mCtx;		
	private int	[] mSfxID ;	
	private int	[] mSfxStream ;	
	
	private float	[] mSfxRate ;	
	private int mLoadedSfx;
   public	MediaPlayer mMedPlayer	; 		  
   public	SoundPool 	mSndPool		; 		 

	
	///*********************************************************************
	//* Constructor
	//*
	//*@param	ctx - context to access resources
	
   //*********************************************************************/
	public SoundManager(Context ctx)
	{		
		mCtx = ctx;
		// At most 5 effect streams play at the same time.
		mSndPool 	= new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mSfxID		= new int[MAX_SFX_COUNT];
		mSfxStream  = new int[MAX_SFX_COUNT];
		mSfxRate    = new float[MAX_SFX_COUNT];
		mLoadedSfx  = 0;
	}

	//*********************************************************************
	//* Name:		loadMusic	
	//*	Description: Load music stream by resource id
	//*						
	//* Parameters:   
	//*				
	//*	resId: The file resource
	//*						  
	//* Returns: boolean  if load faild return false     
    //*********************************************************************/   
	public boolean loadMusic(int resId)
	{	
		// Stop and release the old player before replacing it.
		if (null != mMedPlayer)
		{
			mMedPlayer.stop();
			mMedPlayer.release();
		}
		// On failure mMedPlayer ends up null, so later music calls do nothing.
		mMedPlayer = MediaPlayer.create(mCtx, resId);
		if (null != mMedPlayer)
			return true;
		else
			return false;
	}
	
	
		
	//*********************************************************************
	//* Name:		loadMusic	
	//*	Description: Load looping music stream by asset file name
	//*						
	//* Parameters:   
	//*				
	//*	filename: The asset file name
	//*						  
	//* Returns: boolean  if load faild return false     
    //*********************************************************************/ 
	public boolean loadMusic(String filename) 
	{	
		if (null != mMedPlayer)
		{
			mMedPlayer.stop();
			mMedPlayer.release();
			mMedPlayer = null;
		}
		try
		{
			 AssetFileDescriptor afd = mCtx.getAssets().openFd(filename);
			 mMedPlayer = new MediaPlayer();
			 mMedPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			 afd.close();
			 // Only asset-loaded music loops.
			 mMedPlayer.setLooping(true);		 
			 mMedPlayer.prepare();
			 return true;
		} catch(IOException e){
			e.printStackTrace();
		}
		return false;
	}
	
	//*********************************************************************
	//* Name:		unloadMusic	
	//*	Description: Unload the Music
	//*						
	//* Parameters:   
	//*				
	//*						  
	//* Returns: 
    //*********************************************************************/   
	public void unloadMusic()
	{
		if (null != mMedPlayer)
		{
			mMedPlayer.release();
			mMedPlayer = null;
		}
	}
	
	//*********************************************************************
	//* Name:		loadSound	
	//*	Description: 
	//*						
	//* Parameters:   
	//*				
	//*	   resid: file res id
	//*						  
	//* Returns: int  sound ID 
    //*********************************************************************/
	public int loadSound(int resid)
	{ 
		// SoundPool loads asynchronously, so the sound may not be playable right after this
		// returns.
		int sndID = mSndPool.load(mCtx, resid, 1);
		mSfxRate[mLoadedSfx] = 1.0f;
		mSfxID[mLoadedSfx] = sndID;
		mSfxStream[mLoadedSfx] = -1;
		mLoadedSfx++;
		return sndID;
	}
	

	public int loadSound(String filename)
	{ 
		try
		{
			AssetFileDescriptor afd = mCtx.getAssets().openFd(filename);
			// Nothing is registered if the asset cannot be opened; -1 is returned then.
			int sndID = mSndPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1);
			afd.close();
			
			//register the sound with default pitch and no stream
			mSfxRate[mLoadedSfx] = 1.0f;
			mSfxID[mLoadedSfx] = sndID;
			mSfxStream[mLoadedSfx] = -1;
			mLoadedSfx++;
			return sndID;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public void setFxPitch(int sndID, float fxPitch)
	{
		int sndIdx = -1;
		for (int iCount = 0; iCount < mLoadedSfx; iCount++)
		{
			if (mSfxID[iCount] == sndID)
			{	
				sndIdx = iCount;
				break;
			}
		}
		if (sndIdx == -1)
		{
			Log.e("XTruck", "Can't find sound id:" + sndID);
			return;
		}
		// The new rate takes effect on the next playSound; SoundPool accepts rates from 0.5 to
		// 2.0.
		mSfxRate[sndIdx] = fxPitch;
	}
 
	//*********************************************************************
	//* Sound play relative functions
	//*********************************************************************/	
	public void unloadSound(int sndID)
	{
		for (int iCount = 0; iCount < mLoadedSfx; iCount++)
		{
			if (mSfxID[iCount] == sndID)
			{	
				stopSound(sndID);
				// Shift later entries down one place so the three parallel arrays stay aligned and
				// the first mLoadedSfx slots stay packed; every search scans only those slots.
				for (int i = iCount; i < mLoadedSfx - 1; i++)
				{
					mSfxID[i] = mSfxID[i + 1];
					mSfxRate[i] = mSfxRate[i + 1];
					mSfxStream[i] = mSfxStream[i + 1];
				}
				mLoadedSfx--;
				break;
			}
		}
		// The pool unload runs even when the ID was never registered here.
		mSndPool.unload(sndID);
	}
	
	//*********************************************************************
	//* Name:		playMusic	
	//*	Description: Start music playing
	//*						
	//* Parameters:   
	//*						  
	//* Returns: 
    //*********************************************************************/   
	public void playMusic()
	{
		if(null != mMedPlayer)
		{		
			if(!mMedPlayer.isPlaying())
			{
				// playMusic restarts from the beginning, while resumeMusic continues from the
				// paused position.
				mMedPlayer.seekTo(0);
				mMedPlayer.start();
			}
		}		
	}
	
	//*********************************************************************
	//* Name:		pauseMusic	
	//*	Description: Pause current Playing music
	//*						
	//* Parameters:   
	//*						  
	//* Returns: 
    //*********************************************************************/   
	public void pauseMusic()
	{
		if(null != mMedPlayer)
			mMedPlayer.pause();
	}

	//*********************************************************************
	//* Name:		stopMusic	
	//*	Description: Stop current Playing music
	//*						
	//* Parameters:   
	//*						  
	//* Returns: 
    //*********************************************************************/
	public void stopMusic()
	{
		if(null != mMedPlayer)
		{
			mMedPlayer.stop();
			// A stopped player must be prepared again before playMusic can start it.
			try { mMedPlayer.prepare(); } catch(IOException e) { e.printStackTrace(); }
		}
	}

	//*********************************************************************
	//* Name:		resumeMusic	
	//*	Description: Resume paused music
	//*						
	//* Parameters:   
	//*						  
	//* Returns: 
    //*********************************************************************/   
	public void resumeMusic()
	{
		if(null != mMedPlayer)
		{
			if(!mMedPlayer.isPlaying())
				mMedPlayer.start();
		}
	}

	//*********************************************************************
	//* Name:		playSound	
	//*	Description: 
	//*						
	//* Parameters:  
	//*	sndID : The id that was returned from the load ( see loadSound() )
	//*						  
	//* Returns: 
    //*********************************************************************/
	public void playSound(int sndID)
	{  
		
		// This flag gates sound effects only; music calls do not check it.
		if(!GameRenderer.mSoundAllow)
			return;
		AudioManager mgr = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Effects follow the current music-stream volume as a fraction, e.g. level 7 of max 15
		// gives 0.467 for both channels.
		float volume = streamVolumeCurrent / streamVolumeMax;

		
		//search the sound to pitch rate
		int sndIdx = -1;
		for (int iCount = 0; iCount < mLoadedSfx; iCount++)
		{
			if (mSfxID[iCount] == sndID)
			{	
				sndIdx = iCount;
				break;
			}
		}
		if (sndIdx == -1)
		{
			Log.e("XTruck", "Can't find sound id:" + sndID);
			return;
		}
		//play with the sound's rate and remember its stream
		mSfxStream[sndIdx] = mSndPool.play(sndID, volume, volume, 1 ,0, mSfxRate[sndIdx]);
	}
	
	//*********************************************************************
	//* Name:		stopSound	
	//*	Description: Stop a single sound that is playing
	//*						
	//* Parameters:   
	//*	sndID : The id that was returned from the load ( see loadSound() )
	//*						  
	//* Returns: 
    //*********************************************************************/  
	public void stopSound(int sndID)
	{
		//search the sound sream to stop
		int sndIdx = -1;
		for (int iCount = 0; iCount < mLoadedSfx; iCount++)
		{
			if (mSfxID[iCount] == sndID)
			{	
				sndIdx = iCount;
				break;
			}
		}
		if (sndIdx == -1)
		{
			Log.e("XTruck", "Can't find sound id:" + sndID);
			return;
		}
		
		// A sound that was never played still holds -1 here.
		mSndPool.stop(mSfxStream[sndIdx]); 
		mSfxStream[sndIdx] = -1;
	}
	
	//*********************************************************************
	//* Name:		releaseAll	
	//*	Description: Release the sound pool and the music player
	//*						
	//* Parameters:   
	//*												  
	//* Returns: 
    //*********************************************************************/  
	public void releaseAll()
	{
		// After this the pool and player must not be used again.
		if(null != mSndPool)
		{
			mSndPool.release(); 
			if(null != mMedPlayer)
			{
				mMedPlayer.stop();
				mMedPlayer.release();
			}
			mLoadedSfx = 0;
		}  
	}
  
}

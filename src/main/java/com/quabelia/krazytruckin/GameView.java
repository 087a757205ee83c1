/*
 * A GLSurfaceView that owns the GameRenderer, publishes itself and its activity through static
 * fields the renderer reads, and forwards key and touch input to the native game. Touch events are
 * copied and queued onto the GL thread, so native touch callbacks run on the same thread as
 * rendering. Pointer coordinates are kept in fixed arrays both by pointer index and by pointer id.
 * Key presses reach the renderer on the calling thread.
 */
package com.quabelia.krazytruckin;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameView extends GLSurfaceView {

	public GameRenderer mGR;
	public static GameView mInstance;
	public static GameAct mGameAct;
	public boolean onKeyDown(int keyCode, KeyEvent event) {  

		// Every key goes to native code first. On DONUT or older, Back also calls GameExit and is
		// consumed; other keys fall through to the default handling.
		if(mGR!=null)
		  mGR.onKeyDown(keyCode);
		int ver=getAndroidSDKVersion();
		if(ver<=Build.VERSION_CODES.DONUT)
		{
			if(keyCode==KeyEvent.KEYCODE_BACK)
			{
				mGameAct.GameExit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);  
	}
	/**
	 * ptx and pty are indexed by pointer id and keep the last position of each id; ptx0, pty0 and
	 * ptid0 are indexed by the order of the current event. Pointer counts and ids must stay below
	 * MAX_POINT_CNT.
	 */
	final int MAX_POINT_CNT=10;
	float[] ptx=new float[MAX_POINT_CNT];
	float[] pty=new float[MAX_POINT_CNT];

	float[] ptx0=new float[MAX_POINT_CNT];
	float[] pty0=new float[MAX_POINT_CNT];
	int[]   ptid0=new int[MAX_POINT_CNT];

	private boolean mIsTouchDown=false;
	@Override
	public boolean onTouchEvent(MotionEvent sentEvent) {
	int ver=getAndroidSDKVersion();
	// The framework recycles sentEvent once this returns, so the GL thread reads a copy.
	final MotionEvent event = MotionEvent.obtain(sentEvent);
	final int action = event.getAction();
	// ECLAIR and later take the multi-touch path, which reads every pointer of the event.
	if(ver>=Build.VERSION_CODES.ECLAIR) { 
	// Queue this event so that it runs in GLThread. 
	queueEvent(new Runnable() { 
	public void run() {
		if(mGR!=null)	{	
			int   pc=event.getPointerCount();		 
			for(int p=0;p<pc;p++)	
			{
			 ptx0[p]=event.getX(p);
			 pty0[p]=event.getY(p); 

			 int pi=event.getPointerId(p);
			 ptid0[p]=pi;
			 // Storing by id lets a later pointer down or up event find that pointer's position by
			 // id alone.
			 ptx[pi]=ptx0[p];
			 pty[pi]=pty0[p];
			}
			
			if(action==MotionEvent.ACTION_DOWN)
			{
				mGR.onTouchDown(pc,ptx0[0],pty0[0],ptid0[0]); 			
				mIsTouchDown=true;
			} else if(MotionEvent.ACTION_UP==action)
			{ 
				mGR.onTouchUp(pc,ptx0[0],pty0[0],ptid0[0]); 
				mIsTouchDown=false;	
			} else if(MotionEvent.ACTION_MOVE==action)
			{ 
			  mGR.onTouchMove(pc,ptx0,pty0,ptid0); 
			} else {
				 //multi-touch: pointer index in the high bits, action code in the low byte
				 int pid=event.getPointerId(action>>MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				 // For example, a second finger going down gives action 0x0105: index 1 after the
				 // shift and masked code 5, which is ACTION_POINTER_DOWN.
				 int masked= (action&MotionEvent.ACTION_MASK);
				 if(MotionEvent.ACTION_POINTER_DOWN==masked)  
				 {
						mGR.onTouchDown(pc,ptx[pid],pty[pid],pid); 
				 } else if(MotionEvent.ACTION_POINTER_UP==masked) 
				 { 
						mGR.onTouchUp(pc,ptx[pid],pty[pid],pid);
				 }
			} 
		  }
		// The copy is recycled on the GL thread once it has been handled, which balances the
		// obtain call above.
		event.recycle();
   	    } 
       }); 
	    // The input thread sleeps 10 ms after queuing each event, which limits how fast touch
	    // events are queued.
	    try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); 
	    } 
	    } else { 
	    	// Queue this event so that it runs in GLThread. 
	    	queueEvent(new Runnable() { 
	    	public void run() { 
	    		if(mGR!=null)	{	
	    			int pc=1;//single touch before Android 2.0
	    			for(int p=0;p<pc;p++)	
	    			{ 
	    			 // Single touch: the one pointer always uses slot 0 and id 0.
	    			 ptx[p]=event.getX();
	    			 pty[p]=event.getY();
	    			 ptid0[p]=0;
	    			} 
	    			if(action==MotionEvent.ACTION_DOWN)
	    			{
	    				mGR.onTouchDown(pc,ptx[0],pty[0],0);
	    				mIsTouchDown=true;
	    			} else if(MotionEvent.ACTION_UP==action)
	    			{ 
	    				mGR.onTouchUp(pc,ptx[0],pty[0],0);
	    				mIsTouchDown=false;	
	    			} else if(MotionEvent.ACTION_MOVE==action)
	    			{ 
	    			  mGR.onTouchMove(pc,ptx,pty,ptid0); 
	    			} 
	    		}
	    		event.recycle();
	    	} 
	    	}); 
	    	try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); } 
	    }
	// Every touch event is reported as consumed, on both paths.
	return true; 
	}
	
	public GameView(Context context,GameAct actParent) {
		super(context);
		// The static instance is set before setRenderer, so the renderer's setup can reach this
		// view's context.
		mInstance=this;
		mGR = new GameRenderer();
		setRenderer(mGR);
		requestFocus();
		setFocusableInTouchMode(true);
		mGameAct=actParent;
	} 	
	public GameView(Context context, AttributeSet attrs,GameAct actParent) {
	    super(context, attrs);
		mInstance=this;
		mGR = new GameRenderer();
		setRenderer(mGR); 	
		requestFocus();
		setFocusableInTouchMode(true);
		mIsTouchDown=false;
		mGameAct=actParent;
	}
	
	/**
	 * Parses the Build.VERSION.SDK string and returns 0 if it is not numeric. Callers then treat
	 * the device as DONUT or older in onKeyDown and take the single-touch path in onTouchEvent.
	 */
	public static int getAndroidSDKVersion() {
	    int version = 0;
	    try {
	        version = Integer.valueOf(Build.VERSION.SDK);
	    } catch (NumberFormatException e) {
	        Log.e("getAndroidSDKVersion", e.toString());
	    }
	    return version;
	}	
}

/*
 * Wraps an Android Dialog built from the mydialog layout, opened with the noborder style, and
 * exposes its close, OK and cancel buttons and its content text as public fields for callers to
 * style and wire up. Both constructors run initDialog, which inflates the layout, looks up the
 * four views and keeps the window's attributes in lp. Callers then adjust margins, text and
 * listeners, open it with showDialog and dismiss it with closeDialog.
 */
package com.quabelia.krazytruckin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CDialog {
	private Activity	activity;
	private Dialog		dialog;
	private	Window		win;
	private LinearLayout.LayoutParams params;
	/**
	 * Holds the attributes object read from the dialog window in initDialog; setPosition and
	 * setAlpha write into it, so they need initDialog to have run first.
	 */
	private WindowManager.LayoutParams lp;

	private static final int	R_STYLE_NOBORDER = R.style.noborder;
	private static final int	R_LAYOUT_MAIN = R.layout.mydialog;
	private static final int	R_CONTENT = R.id.content;
	private static final int	R_CANCEL= R.id.cancel;
	private static final int	R_OK = R.id.ok;
	private static final int	R_CLOSE = R.id.close;

	
	/**
	 * These stay null until initDialog looks them up, and findViewById leaves a field null if its
	 * id is missing from the layout.
	 */
	public Button btn_close;
	public Button btn_ok;
	public Button btn_cancel;
	public TextView text_content;
	
	public CDialog(Activity activity){
		this.activity = activity;
		dialog =new Dialog(this.activity,R.style.noborder);
		initDialog();
	}
	public CDialog(Activity activity,String content){
		this.activity = activity;
		dialog =new Dialog(this.activity,R_STYLE_NOBORDER);
		initDialog();
		// The content can only be set after initDialog has assigned text_content, hence this
		// order.
		text_content.setText(content);
	}
	/**
	 * Sets the dialog window position.
	 * @param x
	 * @param y
	 */
	public void setPosition(int x,int y){
		lp.x=x;
		lp.y=y;
	}
	/**
	 * Sets the dialog window alpha.
	 * @param alpha
	 */
	public void setAlpha(float alpha){
		lp.alpha=alpha;
	}
	/**
	 * Disables and hides the close button.
	 */
	public void hideBtnClose(){
		btn_close.setEnabled(false);
		btn_close.setVisibility(View.GONE);
	}
	/**
	 * Sets the content text.
	 * @param content
	 */
	public void setContent(String content){
		text_content.setText(content);
	}
	public void setContent(int resid){
		text_content.setText(resid);
	}
	/**
	 * Applies the default margins, text color and text sizes.
	 */
	public void setDefaultStyle(){
		this.setMargins(btn_close, 0, 5, 20, 0);
		this.setMargins(btn_ok, 0, 0, 20, 0);
		this.setMargins(btn_cancel, 20, 0, 0, 0);
		this.setMargins(text_content, 0, 5, 0, 0);
		this.setTextColor(Color.BLACK);
		this.setTextSize(24F);
		btn_ok.setTextSize(20F);
		btn_cancel.setTextSize(20F);
	}
	/**
	 * The cast requires the view's parent to be a LinearLayout, otherwise ClassCastException is
	 * thrown; the margins are set on the params object returned by getLayoutParams.
	 */
	public void setMargins(View viewin,int left,int top,int right,int bottom){
		params = (LinearLayout.LayoutParams) viewin.getLayoutParams();
		params.setMargins(left,top,right,bottom);
		
	}
	public void setTextSize(float size){
		text_content.setTextSize(size);
	}
	public void setTextColor(int color){
		text_content.setTextColor(color);
	}
	private void initDialog(){
		LayoutInflater inflater  = activity.getLayoutInflater();
		View view = inflater.inflate(R_LAYOUT_MAIN, null);
		// The lookups below search the dialog's content, so setContentView must come before them.
		dialog.setContentView(view);
		btn_close = (Button)dialog.findViewById(R_CLOSE);
		btn_ok = (Button)dialog.findViewById(R_OK);
		btn_cancel = (Button)dialog.findViewById(R_CANCEL);
		text_content= (TextView)dialog.findViewById(R_CONTENT);
		
		win= dialog.getWindow(); 
		lp = win.getAttributes();
	}
	public void showDialog(){
		
		
	    
		dialog.show();
	}
	public void closeDialog(){
		dialog.dismiss();
	}
}

package com.quabelia.krazytruckin;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that stretches the video to the whole size it is given, whatever the video's own
 * aspect ratio.
 */
public class ScaleVideoView extends VideoView {

	public ScaleVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
	}
}

package com.quabelia.krazytruckin;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * Robolectric's legacy graphics, the mode that runs on x86 and Arm alike, gives every font an
 * ascent and descent of 0; this gives them the usual proportions of the text size instead.
 * Registered in robolectric.properties.
 */
@Implements(Paint.class)
public class ShadowFontPaint extends ShadowPaint {
	@RealObject
	private Paint paint;

	@Implementation
	protected float ascent() {
		return -0.8f * paint.getTextSize();
	}

	@Implementation
	protected float descent() {
		return 0.2f * paint.getTextSize();
	}
}

package com.talbevo.x_mygod_free;

import android.graphics.BlurMaskFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host piece: Robolectric's legacy graphics take any blur radius, but a device refuses one
 * that is not above zero with an IllegalArgumentException. This does the same.
 */
@Implements(BlurMaskFilter.class)
public class ShadowBlurMaskFilter {
	@Implementation
	protected void __constructor__(float radius, BlurMaskFilter.Blur style) {
		if (radius <= 0) {
			throw new IllegalArgumentException("blur radius " + radius);
		}
	}
}

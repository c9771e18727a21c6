/*
 * Extends Robolectric's bitmap shadow so that buffer copies also work for RGB_565 bitmaps, packing
 * or unpacking each ARGB pixel through a ShortBuffer. Other configs go to the parent.
 */
package com.talbevo.x_mygod_free;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Test host piece: Robolectric's legacy bitmaps copy only 4-byte pixels to and from buffers, and
 * the screenshot copies an RGB_565 bitmap. This adds the 2-byte case.
 */
@Implements(Bitmap.class)
public class ShadowRgb565Bitmap extends ShadowLegacyBitmap {
	@RealObject
	Bitmap real;

	@Implementation
	@Override
	protected void copyPixelsToBuffer(Buffer dst) {
		// Any other config uses the parent's 4-byte copy; for RGB_565 the buffer must be a
		// ShortBuffer.
		if (real.getConfig() != Bitmap.Config.RGB_565) {
			super.copyPixelsToBuffer(dst);
			return;
		}
		// Pixels are read row by row; each keeps the top 5, 6 and 5 bits of red, green and blue,
		// so 0xFFFF8040 packs to 0xFC08.
		int[] pixels = new int[real.getWidth() * real.getHeight()];
		real.getPixels(pixels, 0, real.getWidth(), 0, 0, real.getWidth(), real.getHeight());
		for (int c : pixels) {
			((ShortBuffer) dst).put((short) (((c >> 8) & 0xF800) | ((c >> 5) & 0x07E0) | ((c >> 3) & 0x1F)));
		}
	}

	@Implementation
	@Override
	protected void copyPixelsFromBuffer(Buffer src) {
		if (real.getConfig() != Bitmap.Config.RGB_565) {
			super.copyPixelsFromBuffer(src);
			return;
		}
		int[] pixels = new int[real.getWidth() * real.getHeight()];
		for (int i = 0; i < pixels.length; i++) {
			// Masking with 0xFFFF undoes the short's sign extension. The dropped low bits come
			// back as zero, so 0xFC08 unpacks to 0xFFF88040.
			int s = ((ShortBuffer) src).get() & 0xFFFF;
			pixels[i] = 0xFF000000 | ((s & 0xF800) << 8) | ((s & 0x07E0) << 5) | ((s & 0x1F) << 3);
		}
		real.setPixels(pixels, 0, real.getWidth(), 0, 0, real.getWidth(), real.getHeight());
	}
}

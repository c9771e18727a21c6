package com.talbevo.x_mygod_free;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host piece: Robolectric's own WallpaperManager shadow fails at SDK 35, so this one takes
 * its place (robolectric.properties) and records the bitmap that is set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
	static Bitmap bitmap;
	static int which;

	@Implementation
	protected static WallpaperManager getInstance(Context context) {
		return ReflectionHelpers.callConstructor(WallpaperManager.class);
	}

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		bitmap = fullImage;
		ShadowWallpaperManager.which = which;
		return 1;
	}
}

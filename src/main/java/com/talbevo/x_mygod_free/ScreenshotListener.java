package com.talbevo.x_mygod_free;

/**
 * Told by PrayerRenderer once a screenshot file has been written and closed.
 */
public interface ScreenshotListener {
	public void onScreenshotSaved(String fileFullPath);
}

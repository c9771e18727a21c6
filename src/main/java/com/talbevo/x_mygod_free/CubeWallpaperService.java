/*
 * Live wallpaper service whose engine renders a PrayerRenderer continuously and passes touches,
 * home-screen offsets and preference changes to it. The engine loads settings from the same
 * preference file as CubeMain. On each visibility change it sets the renderer's active state. When
 * visible outside preview it shows or cancels a notification, and it counts visible preview events
 * in shared static counters. The notification opens NameSettings and uses id 1, the same id
 * cancelNotification removes, and the service cancels it when destroyed.
 */
package com.talbevo.x_mygod_free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.core.app.NotificationCompat;

import lib.gl.wallpaper.base.RenderingWallpaperService;

/**
 * A wallpaper service which uses OpenGL
 */
public class CubeWallpaperService extends RenderingWallpaperService {
	
	/**
	 * Static, so shared by every engine of this service; each engine's onCreate resets both.
	 */
	private static int refreshCount = 0;
	private static int shownCount = -1;
	
	private class WallpaperEngine extends RenderingWallpaperService.RenderingEngine
		implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		PrayerRenderer renderer ;
		GestureDetector gestureDetector;
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
	      super.onCreate(surfaceHolder);
	      EffectUtils.log("CubeEngine.onCreate()");
	      
	      setEglOption(true);
	      PreferenceManager.setDefaultValues(CubeWallpaperService.this, "ffname20190705", MODE_PRIVATE, R.xml.settingscreen, false);
	      final SharedPreferences prefs = CubeWallpaperService.this.getSharedPreferences(
	    		  "ffname20190705", 
	              MODE_PRIVATE
	      );
	      NameSettings.loadPreferences(CubeWallpaperService.this, prefs, null);
	      prefs.registerOnSharedPreferenceChangeListener(this);

	      renderer = new PrayerRenderer(CubeWallpaperService.this);
	      setRenderer(renderer);
	      // Continuous mode redraws frames without waiting for render requests.
	      setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	      // Without this, the engine's onTouchEvent receives no events.
	      setTouchEventsEnabled(true);
	      gestureDetector = new GestureDetector(CubeWallpaperService.this, new GestureListener(renderer));
	      
	      // reset all changes
	      refreshCount = 0;
	      shownCount = -1;
	      NameSettings.reservedIndex = 0;
		}
	
		@Override
		public void onDestroy() {
		    super.onDestroy();
		    // Removes the listener registered in onCreate, using the same file name.
		    getSharedPreferences("ffname20190705", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		    renderer.pauseScene();
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
		        float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep,
		        yOffsetStep, xPixelOffset, yPixelOffset);
			// The offsets are the launcher's scroll position, each from 0 to 1, together with the
			// step between pages.
			renderer.onDrag(xOffset, yOffset, xOffsetStep,
					        yOffsetStep);
		}
	

		@Override
		public void onSharedPreferenceChanged(SharedPreferences pref,
				String key) {
			if ("moneynow".equals(key)) {
				return;
			}
			
			// tell renderer to reload all prefs later
			renderer.reloadNeeded = true;
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
	        // MotionEvent reports input details from the touch screen
	        // and other input controls.

			gestureDetector.onTouchEvent(event);
			
	        // The same unmasked dispatch as CubeMain.onTouch: only DOWN, MOVE and UP reach the
	        // renderer, and other actions are ignored.
	        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: 
		            renderer.onTouchDown(event.getX(), event.getY());
		            break;
		        case MotionEvent.ACTION_MOVE:
		        	renderer.onLongPress(event.getX(), event.getY());
		            break;
		        case MotionEvent.ACTION_UP:
		        	renderer.onTouchUp(event.getX(), event.getY());
		            break;
	        }
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			renderer.setActive(visible);
			// NameSettings.notification is read on every visible change outside preview, so
			// turning it off cancels the notification the next time the wallpaper shows.
			if (visible && !isPreview()) {
				if (NameSettings.notification) {
					showNotification();
				}
				else {
					cancelNotification();
				}
			}
			
			if (isPreview() && visible) {
				Log.i("FFAds", "LWP preview visible now: refresh="+refreshCount+",shown="+shownCount);
				
				resetPreview();
	
				// refreshPreview runs from the third visible preview event on: counts 0 and 1 skip
				// it, 2 and above call it, and the count rises after the check.
				if (refreshCount > 1) {
					refreshPreview();
				}
				
				// keep track no. of visible times.
				refreshCount++;
			}
		}
	}
	
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	
	private void resetPreview() {
	}
	
	private void refreshPreview() {
	}
	
	public void cancelNotification() {
		NotificationManager notificationManager =
      		(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
    }
	
	public void showNotification() {
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		CharSequence tickerText = getString(R.string.app_name);
		long when = System.currentTimeMillis();

		Context context = getApplicationContext();
		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = getString(R.string.changesettings);

		// create the intent. For now we will send to the settings using its class name
		Intent notificationIntent = new Intent(this, NameSettings.class);
		notificationIntent.putExtra("noti", 1);
		// Request code 0 and no flags are used; the extra "noti" with value 1 is passed on to
		// NameSettings.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		// Auto-cancel removes the notification when the user taps it.
		Notification notification = new NotificationCompat.Builder(context).setContentIntent(contentIntent).setSmallIcon(R.drawable.noti)
	        .setTicker(tickerText).setWhen(when).setColor(Color.BLACK).setAutoCancel(true)
	        .setContentTitle(contentTitle).setContentText(contentText).build();
		// Id 1 is the one cancelNotification removes, so a new notify replaces the earlier
		// notification.
		notificationManager.notify(1, notification);
    }
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		// The notification is removed after the service's own teardown, so it does not outlive the
		// wallpaper.
		cancelNotification();
    }
}

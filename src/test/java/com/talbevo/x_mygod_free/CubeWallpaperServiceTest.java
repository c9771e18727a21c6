/*
 * Robolectric tests of the live wallpaper, bound the way the system binds it. attach stores
 * star_count 20 and noti true, binds the service and calls attach with a proxy connection that
 * records the engine wrapper. It then reads the engine and its renderer by reflection and starts
 * them on a 480 by 800 TestGL. The tests cover the preview and normal engines, touches,
 * home-screen offsets, pausing on hide, the notification, and reload flags.
 */
package com.talbevo.x_mygod_free;

import static com.talbevo.x_mygod_free.NameSettingsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CubeWallpaperServiceTest {
	CubeWallpaperService service;
	PrayerRenderer renderer;
	TestGL gl = new TestGL();

	/** Attaches an engine the way the system does, then runs its renderer on the test GL. */
	WallpaperService.Engine attach(boolean preview) throws Exception {
		prefs(RuntimeEnvironment.getApplication()).edit()
				.putString("star_count", "20").putBoolean("noti", true).commit();
		service = Robolectric.setupService(CubeWallpaperService.class);
		Object[] wrapper = new Object[1];
		// The dynamic proxy stands in for the system's connection. It keeps the first argument of
		// attachEngine, answers asBinder with a new Binder and returns null from every other
		// method.
		IWallpaperConnection conn = (IWallpaperConnection) Proxy.newProxyInstance(
				IWallpaperConnection.class.getClassLoader(), new Class<?>[] { IWallpaperConnection.class },
				(proxy, method, args) -> {
					if (method.getName().equals("attachEngine")) {
						wrapper[0] = args[0];
					}
					return method.getName().equals("asBinder") ? new Binder() : null;
				});
		// The arguments are the wallpaper window type, the preview flag, a 480 by 800 size, an
		// empty Rect, display 0 and the system wallpaper flag.
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE))).attach(conn,
				new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 480, 800, new Rect(), 0,
				WallpaperManager.FLAG_SYSTEM, null);
		// The engine is created by work posted to the main looper, so it must run before
		// wrapper[0] is read.
		shadowOf(Looper.getMainLooper()).idle();
		// These reflective reads depend on the private field names mEngine and renderer; renaming
		// either breaks the test.
		WallpaperService.Engine engine = ReflectionHelpers.getField(wrapper[0], "mEngine");
		renderer = ReflectionHelpers.getField(engine, "renderer");
		gl.start(renderer, 480, 800, 2);
		return engine;
	}

	private NotificationManager notifications() {
		return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void attachedEngineRendersTheSceneAndTakesTouches() throws Exception {
		// Both a preview engine and a normal engine must render and take taps.
		for (boolean preview : new boolean[] { false, true }) {
			WallpaperService.Engine engine = attach(preview);
			assertEquals(preview, engine.isPreview());
			assertEquals(20, NameSettings.starCount);
			// 20 stars at five particles each gives 100 particles in effect 1.
			assertEquals(100, renderer.scene.getEffect("pe/myname/1").particles.size());
			GLSurfaceView view = ReflectionHelpers.getField(engine, "view");
			assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
			long t = SystemClock.uptimeMillis();
			engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
			engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			// A single tap at (100, 300) adds exactly one particle to the touch effect and shows
			// effect 9.
			assertEquals(1, renderer.scene.getEffect("pe/myname/6").particles.size());
			assertFalse(renderer.scene.getEffect("pe/myname/9").burstFinished);
		}
	}

	@Test
	public void homeScreenOffsetsMoveTheBackground() throws Exception {
		WallpaperService.Engine engine = attach(false);
		// The offset is 0.75 and the step is 0.25, and the expected target is 0.25 of the gap
		// between worldSpanY and worldWidth.
		engine.onOffsetsChanged(0.75F, 0, 0.25F, 0, 360, 0);
		assertEquals(0.25F * (renderer.worldSpanY - renderer.worldWidth),
				renderer.scene.getEffect("pe/myname/0").targetX, 0.001);
		assertTrue(renderer.dragging);
	}

	@Test
	public void visibilityPausesSceneAndPostsNotification() throws Exception {
		WallpaperService.Engine engine = attach(false);
		engine.onVisibilityChanged(true);
		// While visible, the engine posts notification id 1, whose intent opens NameSettings with
		// noti set to 1.
		android.app.Notification posted = shadowOf(notifications()).getNotification(1);
		assertNotNull(posted);
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(NameSettings.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("noti", 0));

		// Scene time is read before hiding. After 3 s of looper time and one frame it is
		// unchanged, as ParticleScene.update behaves after stop.
		long time = renderer.scene.time;
		engine.onVisibilityChanged(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		renderer.onDrawFrame(gl.gl);
		assertEquals(time, renderer.scene.time);

		// The notification flag is static, so it is switched off only for this check and then
		// restored. onDestroy must remove the notification posted just before it.
		NameSettings.notification = false;
		engine.onVisibilityChanged(true);
		assertNull(shadowOf(notifications()).getNotification(1));
		NameSettings.notification = true;
		engine.onVisibilityChanged(true);
		service.onDestroy();
		assertNull(shadowOf(notifications()).getNotification(1));
	}

	@Test
	public void previewPostsNoNotificationAndSettingsFlagReload() throws Exception {
		WallpaperService.Engine engine = attach(true);
		// A preview engine posts no notification even when visible.
		engine.onVisibilityChanged(true);
		assertNull(shadowOf(notifications()).getNotification(1));
		assertFalse(renderer.reloadNeeded);
		// Unlike moneynow in CubeMainTest, a change to verse_time flags the renderer for a reload.
		prefs(service).edit().putString("verse_time", "60").commit();
		assertTrue(renderer.reloadNeeded);
	}
}

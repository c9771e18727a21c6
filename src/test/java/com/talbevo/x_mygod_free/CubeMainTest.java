/*
 * Robolectric tests of CubeMain and its PrayerRenderer, drawn on a TestGL surface of 480 by 800.
 * The setup resets static verse and screenshot state, sets god_appear to 2 and verse_time to 10 s,
 * then builds the activity and starts GL. frames advances main-looper time and then draws one
 * frame, so scene time moves with it. The tests cover the scene built from settings, new verses,
 * the own title, taps, flings, the screenshot flow, and a scene reload after a setting changes.
 */
package com.talbevo.x_mygod_free;

import static com.talbevo.x_mygod_free.NameSettingsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CubeMainTest {
	CubeMain main;
	TestGL gl = new TestGL();

	@Before
	public void open() {
		// These are statics and keep their values from earlier tests unless cleared here.
		NameSettings.verses.clear();
		NameSettings.verseIndex = 0;
		PrayerRenderer.screenshotPending = false;
		prefs(RuntimeEnvironment.getApplication()).edit()
				.putString("god_appear", "2").putString("verse_time", "10").commit();
		main = Robolectric.buildActivity(CubeMain.class).setup().get();
		gl.start(main.renderer, 480, 800, 2);
	}

	/**
	 * Effects are named after the assets folder and the properties file number, so n picks
	 * pe/myname/n.properties.
	 */
	private ParticleEffect effect(int n) {
		return main.renderer.scene.getEffect("pe/myname/" + n);
	}

	private void frames(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		main.renderer.onDrawFrame(gl.gl);
	}

	@Test
	public void sceneIsBuiltFromSettingsAndDrawn() {
		// Effect 1 holds five particles per configured star.
		assertEquals(NameSettings.starCount * 5, effect(1).particles.size());
		assertTrue(new File(main.getFilesDir(), "bgquotep.png").exists());
		assertTrue(new File(main.getFilesDir(), "txt.png").exists());
		assertFalse(NameSettings.verseRef.isEmpty());
		// gl.count for glDrawArrays must be above zero, so the first frame actually drew.
		assertTrue(gl.count("glDrawArrays") > 0);
	}

	@Test
	public void nextVerseButtonAndVerseClockRenderAnotherVerse() {
		// The bind count is taken before the click so the new verse can be seen to reach GL as a
		// texture.
		int before = NameSettings.verseIndex;
		int textures = gl.count("glBindTexture");
		main.nextButton.performClick();
		assertTrue(shadowOf(main.sp).wasResourcePlayed(R.raw.bell));
		assertTrue(main.renderer.textPending);
		main.renderer.onDrawFrame(gl.gl);
		assertFalse(main.renderer.textPending);
		assertEquals(before + 1, NameSettings.verseIndex);
		assertTrue(gl.count("glBindTexture") > textures);

		// effect 8 is renewed every 5 s; after verse_time (10 s) the renewal asks for a verse
		main.renderer.lastQuoteTime = System.currentTimeMillis() - 11000;
		frames(5100);
		assertEquals(before + 2, NameSettings.verseIndex);
	}

	@Test
	@Config(shadows = ShadowBlurMaskFilter.class)
	public void ownTitleOnTwoLinesStillRenders() {
		// The title image is deleted first, so its existence after the rebuild proves it was
		// rendered again.
		File title = new File(main.getFilesDir(), "txt.png");
		title.delete();
		prefs(main).edit().putString("my_txt", "Own\ntitle").commit();
		try {
			main = Robolectric.buildActivity(CubeMain.class).setup().get();
			gl.start(main.renderer, 480, 800, 1);
			assertTrue(title.exists());
		} finally {
			// myText is static; it is reset so the two-line title does not leak into later tests.
			NameSettings.myText = "";
		}
	}

	@Test
	public void tapsPrayShowGodAndHitTheCross() {
		View view = main.findViewById(R.id.openglview);
		// Each round sends one tap at the centre of the 480 by 800 view and gives it 400 ms of
		// looper time. After tap i, effect 6 holds i + 1 particles, one per tap.
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			main.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 400, 0));
			main.onTouch(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 240, 400, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			assertEquals(i + 1, effect(6).particles.size());
			assertFalse(effect(9).burstFinished);
		}
		// Effect 5 stays hidden until a frame runs after the taps; after that frame it is shown.
		assertTrue(effect(5).burstFinished);
		main.renderer.onDrawFrame(gl.gl);
		assertFalse(effect(5).burstFinished);
		// godShowTime is moved 1001 ms earlier and then 2 s of frames pass. Both effect 5 and
		// effect 9 end up hidden.
		main.renderer.godShowTime -= 1001;
		frames(2000);
		assertTrue(effect(5).burstFinished);
		assertTrue(effect(9).burstFinished);
	}

	@Test
	public void flingsMoveTheBackgroundAtMostTwoSteps() {
		GestureListener gestures = new GestureListener(main.renderer);
		// One fling step is a quarter of the gap between worldSpanY and worldWidth.
		float step = (main.renderer.worldSpanY - main.renderer.worldWidth) / 4;
		gestures.onFling(null, null, -3000, 0);
		assertEquals(step, effect(0).targetX, 0.001);
		gestures.onFling(null, null, -3000, 0);
		// A third leftward fling leaves the target at two steps, the limit.
		gestures.onFling(null, null, -3000, 0);
		assertEquals(2 * step, effect(0).targetX, 0.001);
		gestures.onFling(null, null, 3000, 0);
		assertEquals(step, effect(0).targetX, 0.001);
		// If this frame updates the scene, dt is about 2 s. The follow factor in
		// ParticleEffect.update is then min(1, 2 * 4) = 1, so the offset lands on the target in
		// one update.
		frames(2000);
		assertEquals(step, effect(0).offsetX, 0.01);
	}

	@Test
	@Config(shadows = ShadowRgb565Bitmap.class)
	public void captureAsksPermissionThenSavesSharesAndSetsWallpaper() throws Exception {
		// Without the storage permission, the click only requests it (request code 0) and no
		// screenshot is queued.
		main.captureButton.performClick();
		assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
		assertFalse(PrayerRenderer.screenshotPending);

		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main.captureButton.performClick();
		assertTrue(shadowOf(main.sp).wasResourcePlayed(R.raw.snap));
		// The screenshot is written during this frame, not during the click.
		main.renderer.onDrawFrame(gl.gl);
		File shot = new File(Environment.getExternalStorageDirectory(), "MyBibleScreen.jpg");
		assertEquals(shot.getAbsolutePath(), main.filename);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the saved image's size, which must equal the screen size.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(main.filename, size);
		Point screen = EffectUtils.getScreenSize(main);
		assertEquals(screen.x, size.outWidth);
		assertEquals(screen.y, size.outHeight);
		assertEquals(View.VISIBLE, main.llmenu.getVisibility());
		assertEquals(View.GONE, main.captureButton.getVisibility());
		assertEquals(View.GONE, main.nextButton.getVisibility());

		main.sendButton.performClick();
		// Sending also goes through a chooser, and the inner intent carries a content URI from the
		// app's own provider.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.talbevo.x_mygod_free.provider", uri.getAuthority());
		assertEquals(View.GONE, main.llmenu.getVisibility());
		assertEquals(View.VISIBLE, main.captureButton.getVisibility());

		// The shadow's bitmap is cleared so that a value seen afterwards comes from this click.
		ShadowWallpaperManager.bitmap = null;
		main.wallpaperButton.performClick();
		assertEquals(View.VISIBLE, main.pbar.getVisibility());
		// Up to 250 rounds of 20 ms, about 5 s, wait for the wallpaper work to hide the progress
		// bar.
		for (int i = 0; i < 250 && main.pbar.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(screen.x, ShadowWallpaperManager.bitmap.getWidth());
		assertEquals(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK, ShadowWallpaperManager.which);
		assertEquals(View.GONE, main.pbar.getVisibility());
		assertEquals(View.VISIBLE, main.nextButton.getVisibility());
	}

	@Test
	public void changedSettingRebuildsSceneOnNextSurfaceChange() {
		ParticleScene old = main.renderer.scene;
		// Changing moneynow must not flag a reload, while changing star_show must.
		prefs(main).edit().putString("moneynow", "1").commit();
		assertFalse(main.renderer.reloadNeeded);
		prefs(main).edit().putBoolean("star_show", false).commit();
		assertTrue(main.renderer.reloadNeeded);
		// The next surface change builds a new scene, clears the flag and deletes the old scene's
		// textures.
		main.renderer.onSurfaceChanged(gl.gl, 480, 800);
		assertNotSame(old, main.renderer.scene);
		assertFalse(main.renderer.reloadNeeded);
		assertTrue(gl.count("glDeleteTextures") > 0);
	}
}

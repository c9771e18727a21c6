/*
 * Checks ParticleScene, ParticleEffect and PrayerRenderer against the TestGL fake, with no real
 * drawing. A scene is built from the pe/myname asset set, and effect settings are changed as
 * string properties. Time moves by idling the main looper and then calling update, since the
 * scene's clock follows Robolectric's main-looper clock. The last test checks NameSettings' colour
 * and verse helpers and resets the static fields in finally blocks, so later tests see the
 * defaults.
 */
package com.talbevo.x_mygod_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {
	Context context = RuntimeEnvironment.getApplication();
	TestGL gl = new TestGL();
	/**
	 * Running total of the counts reported through emitListener.
	 */
	int emitted;

	private ParticleScene scene() {
		return new ParticleScene(context, gl.gl, "pe/myname");
	}

	private static void advance(ParticleScene scene, long ms) {
		// Moving the looper clock before update makes the scene see exactly ms elapsed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		scene.update();
	}

	@Test
	public void effectsPlaceTintAndRenewTheirParticles() {
		ParticleScene scene = scene();
		assertNull(scene.getEffect("pe/myname/4"));
		ParticleEffect stars = scene.getEffect("pe/myname/1");
		// Three stars, a vertical spread of 1 and a fixed 1000 ms lifetime make the counts and
		// positions exact.
		stars.getSettings().setProperty("count", "3");
		stars.getSettings().setProperty("initpos.y2", "1");
		stars.getSettings().setProperty("filter.colors", "ff0000");
		stars.getSettings().setProperty("lifetime.min", "1000");
		stars.getSettings().setProperty("lifetime.max", "1000");
		stars.emitListener = count -> emitted += count;
		// loadSettings leaves burstFinished as set, so it is cleared by hand to let the effect
		// emit.
		stars.burstFinished = true;
		stars.loadSettings();
		assertTrue(stars.burstFinished);
		stars.burstFinished = false;
		// Initialize emits all three. Each y follows depth: 0.5 × height 8 / FRUSTUM_DEPTH ×
		// -originZ. The ff0000 filter gives red 1 and green 0.
		scene.initialize(gl.gl, 4, 8, 480, 800);
		assertEquals(3, emitted);
		for (QuadMesh p : stars.particles) {
			assertEquals(0.5F * 8 / ParticleScene.FRUSTUM_DEPTH * -p.originZ, p.originY, 0.001);
			assertEquals(1, p.red, 0);
			assertEquals(0, p.green, 0);
		}
		// At 999 ms nothing has expired; the 1 ms after that ends all three lives, and three more
		// are emitted.
		advance(scene, 999);
		assertEquals(3, emitted);
		advance(scene, 1);
		assertEquals(6, emitted);

		ParticleEffect light = scene.getEffect("pe/myname/3");
		assertEquals(0.95F, light.particles.get(0).green, 0);
		assertEquals(0.7F, light.particles.get(0).blue, 0.001);
	}

	@Test
	public void tapsEmitTouchEffectsWhereTappedUntilTheirLifeEnds() {
		ParticleScene scene = scene();
		scene.initialize(gl.gl, 4, 8, 480, 800);
		ParticleEffect prayer = scene.getEffect("pe/myname/6");
		assertTrue(prayer.particles.isEmpty());
		// A tap at x 480, y 0 on the 480 by 800 surface is the top right corner. The particle goes
		// to 0.5 × (4 / FRUSTUM_DEPTH) × 12 across and the matching height value up.
		scene.onTouch(480, 0);
		QuadMesh p = prayer.particles.get(0);
		float unitW = 4 / ParticleScene.FRUSTUM_DEPTH, unitH = 8 / ParticleScene.FRUSTUM_DEPTH;
		assertEquals(0.5F * unitW * 12, p.originX, 0.001);
		assertEquals(0.5F * unitH * 12, p.originY, 0.001);
		// After 1 s the particle has risen; by 3.6 s its life is over and it is removed.
		advance(scene, 1000);
		assertTrue(p.originY > 0.5F * unitH * 12);
		advance(scene, 2600);
		assertTrue(prayer.particles.isEmpty());
	}

	@Test
	public void burstsEndAndStoppedScenesHoldTheirTime() {
		ParticleScene scene = scene();
		ParticleEffect hits = scene.getEffect("pe/myname/9");
		hits.burstFinished = true;
		scene.initialize(gl.gl, 4, 8, 480, 800);
		// A 2000 ms burst holds 12 particles through 1999 ms and finishes exactly at 2000.
		hits.startBurst(2000);
		advance(scene, 1999);
		assertFalse(hits.burstFinished);
		assertEquals(12, hits.particles.size());
		advance(scene, 1);
		assertTrue(hits.burstFinished);

		long time = scene.time;
		// After stop, the next update skips the 5000 ms gap; later updates count again from there,
		// so only the 10 ms show.
		scene.stop();
		advance(scene, 5000);
		assertEquals(time, scene.time);
		advance(scene, 10);
		assertEquals(time + 10, scene.time);
	}

	@Test
	public void rendererHonoursCrossShineAndColourBlend() {
		try {
			// With shine off, effect 3 is finished at once, and colour 810000 gives blend 1;
			// 808080 gives blend 2.
			NameSettings.crossShine = false;
			NameSettings.crossColor = "810000";
			PrayerRenderer renderer = new PrayerRenderer(context);
			gl.start(renderer, 800, 480, 1);
			assertTrue(renderer.scene.getEffect("pe/myname/3").burstFinished);
			assertEquals(1, renderer.scene.getEffect("pe/myname/2").blend);
			NameSettings.crossShine = true;
			NameSettings.crossColor = "808080";
			// reloadNeeded makes onSurfaceChanged rebuild the scene with the changed statics.
			renderer.reloadNeeded = true;
			renderer.onSurfaceChanged(gl.gl, 800, 480);
			assertFalse(renderer.scene.getEffect("pe/myname/3").burstFinished);
			assertEquals(2, renderer.scene.getEffect("pe/myname/2").blend);
		} finally {
			NameSettings.crossColor = "ffffff";
		}
	}

	@Test
	public void coloursAndVersesFollowTheirFormats() {
		// hexToColors turns comma-separated hex into opaque ARGB ints, and colorsToHex reverses
		// it.
		assertEquals("336699,ffffff", NameSettings.colorsToHex(NameSettings.hexToColors("336699,ffffff")));
		assertArrayEquals(new int[] { 0xff336699 }, NameSettings.hexToColors("336699"));

		NameSettings.verses.clear();
		NameSettings.verses.add("Text one#Ref 1:1");
		NameSettings.verses.add("Text two#Ref 2:2");
		// Picks run in order from verseIndex and wrap from the last entry to the first. With
		// myText set, the text and reference come back on two lines.
		NameSettings.verseIndex = 1;
		assertEquals("Text two", NameSettings.pickRandomVerse(context));
		assertEquals("Ref 2:2", NameSettings.verseRef);
		assertEquals("Text one", NameSettings.pickRandomVerse(context));
		try {
			NameSettings.myText = "Own title";
			assertEquals("Text two\nRef 2:2", NameSettings.pickRandomVerse(context));
		} finally {
			NameSettings.myText = "";
			NameSettings.verses.clear();
		}
	}
}

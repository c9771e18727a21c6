package com.talbevo.x_mygod_free;

import android.content.Context;
import android.os.SystemClock;

import java.io.InputStream;
import java.util.Properties;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * The effects of one assets folder, each read from an N.properties file there and named
 * "folder/N". They update and draw in name order, so effect 0 is drawn first.
 */
public class ParticleScene {
	/** The distance from the eye at which initialize's frustum size is measured (PrayerRenderer's camera). */
	static final float FRUSTUM_DEPTH = 9.5F;

	final Context context;
	final String folder;
	private final TreeMap<String, ParticleEffect> effects = new TreeMap<String, ParticleEffect>();
	private int surfaceWidth = 1;
	private int surfaceHeight = 1;
	/** Scene time in ms; it does not advance while the scene is stopped. */
	long time = SystemClock.uptimeMillis();
	private long lastClock = time;
	private boolean stopped;

	public ParticleScene(Context context, GL10 gl, String folder) {
		this.context = context;
		this.folder = folder;
		try {
			for (String file : context.getAssets().list(folder)) {
				if (file.endsWith(".properties")) {
					Properties settings = new Properties();
					InputStream is = context.getAssets().open(folder + "/" + file);
					settings.load(is);
					is.close();
					String name = folder + "/" + file.substring(0, file.length() - ".properties".length());
					effects.put(name, new ParticleEffect(this, settings));
				}
			}
		} catch (Exception e) {
			EffectUtils.log("scene " + folder + " not read: " + e);
		}
	}

	/** The effect of that name, or null when the scene has none. */
	public ParticleEffect getEffect(String name) {
		return effects.get(name);
	}

	/** Loads the textures and places the particles; the frustum is the view's size at FRUSTUM_DEPTH. */
	public void initialize(GL10 gl, float frustumW, float frustumH, int surfaceWidth, int surfaceHeight) {
		this.surfaceWidth = surfaceWidth;
		this.surfaceHeight = surfaceHeight;
		for (ParticleEffect effect : effects.values()) {
			effect.initialize(gl, frustumW / FRUSTUM_DEPTH, frustumH / FRUSTUM_DEPTH);
		}
	}

	public void update() {
		long clock = SystemClock.uptimeMillis();
		if (!stopped) {
			time += clock - lastClock;
		}
		lastClock = clock;
		stopped = false;
		for (ParticleEffect effect : effects.values()) {
			effect.update();
		}
	}

	public void draw(GL10 gl) {
		for (ParticleEffect effect : effects.values()) {
			effect.draw(gl);
		}
	}

	/** Halts the scene: the time until the next update does not count. */
	public void stop() {
		stopped = true;
	}

	public void release(GL10 gl) {
		for (ParticleEffect effect : effects.values()) {
			effect.release(gl);
		}
	}

	/** A tap in screen pixels: the touch-triggered effects emit there. */
	public void onTouch(float x, float y) {
		for (ParticleEffect effect : effects.values()) {
			effect.emitAt(x / surfaceWidth, 1 - y / surfaceHeight);
		}
	}
}

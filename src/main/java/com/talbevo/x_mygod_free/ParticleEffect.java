package com.talbevo.x_mygod_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

/**
 * One effect of a ParticleScene: textured quads (QuadMesh) placed, moved, tinted and renewed by
 * its settings. Positions are fractions of the view at a distance from the eye (initpos.*; y 1 is
 * the top), sizes are the quad's height in units of 0.2, and times are in ms. A particle whose
 * lifetime ends is emitted anew, unless the effect is touch-triggered (trigger=touch): those
 * emit count particles at each tap and let them die. Taps come from the UI thread while the GL
 * thread updates and draws, hence the synchronized methods.
 */
public class ParticleEffect {
	public interface ParticleListener {
		void onParticleEmitted(int count);
	}

	/** Hides the effect; when it shows again, its particles start anew. */
	public boolean burstFinished;
	public ParticleListener emitListener;

	private final ParticleScene scene;
	private final Properties settings;
	final ArrayList<QuadMesh> particles = new ArrayList<QuadMesh>();
	private final int[] textures = new int[1];
	private float aspect = 1;
	private boolean hidden;
	private long burstEnd = -1;
	private long lastUpdate;
	private float unitWidth;
	private float unitHeight;
	float offsetX, offsetY, targetX, targetY;

	int count;
	float sizeMin, sizeMax;
	float x1, x2, y1, y2, z1, z2;
	float velXMin, velXMax, velYMin, velYMax;
	float[] rgbMin = new float[3];
	float[] rgbMax = new float[3];
	int[] colors;
	int blend;
	String img;
	float imgScale;
	float rotyMin, rotyMax;
	long lifeMin, lifeMax, fade;
	boolean scroll, touch, twoSided;
	int brightness;

	ParticleEffect(ParticleScene scene, Properties settings) {
		this.scene = scene;
		this.settings = settings;
		loadSettings();
	}

	public Properties getSettings() {
		return settings;
	}

	private float value(String key, float def) {
		String v = settings.getProperty(key);
		return v == null || v.trim().length() == 0 ? def : Float.parseFloat(v.trim());
	}

	/** Applies the settings; burstFinished is left as it is. */
	public void loadSettings() {
		count = (int) value("count", 1);
		sizeMin = value("size.min", 1);
		sizeMax = value("size.max", sizeMin);
		x1 = value("initpos.x1", 0.5F);
		x2 = value("initpos.x2", x1);
		y1 = value("initpos.y1", 0.5F);
		y2 = value("initpos.y2", y1);
		z1 = value("initpos.z1", ParticleScene.FRUSTUM_DEPTH);
		z2 = value("initpos.z2", z1);
		velXMin = value("velocity.x.min", 0);
		velXMax = value("velocity.x.max", velXMin);
		velYMin = value("velocity.y.min", 0);
		velYMax = value("velocity.y.max", velYMin);
		String[] channels = { "r", "g", "b" };
		for (int i = 0; i < 3; i++) {
			rgbMin[i] = value("filter." + channels[i] + ".min", 1);
			rgbMax[i] = value("filter." + channels[i] + ".max", rgbMin[i]);
		}
		String list = settings.getProperty("filter.colors", "").trim();
		colors = list.length() == 0 ? null : NameSettings.hexToColors(list.replace(" ", ""));
		blend = (int) value("blendfunc", 1);
		img = settings.getProperty("img", "");
		imgScale = value("img.scale", 1);
		rotyMin = value("roty.min", 0);
		rotyMax = value("roty.max", rotyMin);
		lifeMin = (long) value("lifetime.min", 0);
		lifeMax = (long) value("lifetime.max", lifeMin);
		fade = (long) value("fade", 0);
		scroll = value("scroll", 0) == 1;
		touch = "touch".equals(settings.getProperty("trigger"));
		twoSided = value("twosided", 0) == 1;
		brightness = (int) value("brightness", 0);
	}

	private static float between(float min, float max) {
		return min + (max - min) * EffectUtils.random.nextFloat();
	}

	void initialize(GL10 gl, float unitWidth, float unitHeight) {
		this.unitWidth = unitWidth;
		this.unitHeight = unitHeight;
		Bitmap bmp = img.startsWith("@") ? EffectUtils.loadBitmap(scene.context, img.substring(1))
				: img.length() > 0 ? EffectUtils.loadAssetBitmap(scene.context, scene.folder + "/" + img) : null;
		if (bmp != null) {
			if (imgScale != 1) {
				bmp = EffectUtils.scaleBitmap(bmp, (int) (bmp.getHeight() * imgScale), (int) (bmp.getWidth() * imgScale));
			}
			if (brightness != 0) {
				bmp = brighten(bmp, brightness * 2.55F);
			}
			updateTexture(gl, 0, bmp);
			bmp.recycle();
		}
		lastUpdate = scene.time;
		hidden = burstFinished;
		if (!burstFinished) {
			start();
		}
	}

	private static Bitmap brighten(Bitmap bmp, float shift) {
		Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
				1, 0, 0, 0, shift, 0, 1, 0, 0, shift, 0, 0, 1, 0, shift, 0, 0, 0, 1, 0 })));
		new Canvas(out).drawBitmap(bmp, 0, 0, paint);
		bmp.recycle();
		return out;
	}

	/** Replaces texture index (0, the effect's image) with the bitmap. */
	public void updateTexture(GL10 gl, int index, Bitmap bitmap) {
		if (textures[index] == 0) {
			gl.glGenTextures(1, textures, index);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		aspect = (float) bitmap.getWidth() / bitmap.getHeight();
	}

	/** Emits count particles anew, unless the effect waits for taps. */
	private synchronized void start() {
		particles.clear();
		if (!touch) {
			for (int i = 0; i < count; i++) {
				addParticle(between(x1, x2), between(y1, y2));
			}
			emitted(count);
		}
	}

	private void addParticle(float fx, float fy) {
		QuadMesh p = new QuadMesh(twoSided, 1, 1);
		spawn(p, fx, fy);
		particles.add(p);
	}

	private void emitted(int n) {
		if (n > 0 && emitListener != null) {
			emitListener.onParticleEmitted(n);
		}
	}

	private void spawn(QuadMesh p, float fx, float fy) {
		float depth = between(z1, z2);
		p.originX = (fx - 0.5F) * unitWidth * depth;
		p.originY = (fy - 0.5F) * unitHeight * depth;
		p.originZ = -depth;
		p.velocityX = between(velXMin, velXMax);
		p.velocityY = between(velYMin, velYMax);
		p.scaleX = p.scaleY = between(sizeMin, sizeMax);
		p.spin = between(rotyMin, rotyMax);
		p.rotationY = 0;
		if (colors != null) {
			int c = colors[EffectUtils.random.nextInt(colors.length)];
			p.red = ((c >> 16) & 255) / 255F;
			p.green = ((c >> 8) & 255) / 255F;
			p.blue = (c & 255) / 255F;
		} else {
			p.red = between(rgbMin[0], rgbMax[0]);
			p.green = between(rgbMin[1], rgbMax[1]);
			p.blue = between(rgbMin[2], rgbMax[2]);
		}
		p.duration = (long) between(lifeMin, lifeMax);
		p.startTime = scene.time;
		p.alpha = fade > 0 ? 0 : 1;
	}

	/** A touch-triggered effect emits count particles at that fraction of the view. */
	synchronized void emitAt(float fx, float fy) {
		if (!touch || burstFinished) {
			return;
		}
		for (int i = 0; i < count; i++) {
			addParticle(fx, fy);
		}
		emitted(count);
	}

	/** Moves the whole effect smoothly toward this offset (world units). */
	public void setTarget(float x, float y) {
		targetX = x;
		targetY = y;
	}

	/** Shows the effect for ms, then hides it. */
	public void startBurst(long ms) {
		burstFinished = false;
		burstEnd = scene.time + ms;
	}

	/** Starts the effect anew when it has no particle left. */
	public void restartIfIdle() {
		if (particles.isEmpty()) {
			start();
		}
	}

	synchronized void update() {
		long now = scene.time;
		if (burstEnd >= 0 && now >= burstEnd) {
			burstFinished = true;
			burstEnd = -1;
		}
		float dt = (now - lastUpdate) / 1000F;
		lastUpdate = now;
		if (burstFinished) {
			hidden = true;
			return;
		}
		if (hidden) {
			hidden = false;
			start();
		}
		float follow = Math.min(1, dt * 4);
		offsetX += (targetX - offsetX) * follow;
		offsetY += (targetY - offsetY) * follow;
		int renewed = 0;
		for (int i = particles.size() - 1; i >= 0; i--) {
			QuadMesh p = particles.get(i);
			long age = now - p.startTime;
			if (p.duration > 0 && age >= p.duration) {
				if (touch) {
					particles.remove(i);
					continue;
				}
				spawn(p, between(x1, x2), between(y1, y2));
				renewed++;
				age = 0;
			}
			p.originX += p.velocityX * dt;
			p.originY += p.velocityY * dt;
			p.rotationY += p.spin * dt * 60;
			p.alpha = fade > 0 ? Math.max(0, Math.min(1, Math.min(age, p.duration - age) / (float) fade)) : 1;
		}
		emitted(renewed);
	}

	synchronized void draw(GL10 gl) {
		if (burstFinished || textures[0] == 0) {
			return;
		}
		if (blend == 0) {
			gl.glDisable(GL10.GL_BLEND);
		} else {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, blend == 1 ? GL10.GL_ONE : GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDepthMask(false);
		}
		if (scroll) {
			// The image wraps (GL_REPEAT) and slides across the quad, once every 100 s.
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef((scene.time % 100000) / 100000F, 0, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
		int[] faces = { textures[0], textures[0] };
		for (QuadMesh p : particles) {
			gl.glPushMatrix();
			gl.glTranslatef(p.originX + offsetX, p.originY + offsetY, p.originZ);
			gl.glRotatef(p.rotationY, 0, 1, 0);
			gl.glScalef(p.scaleX * aspect, p.scaleY, 1);
			gl.glColor4f(p.red, p.green, p.blue, p.alpha);
			if (twoSided) {
				p.drawTexturedFrames(gl, faces);
			} else {
				p.drawTextured(gl, textures[0]);
			}
			gl.glPopMatrix();
		}
		if (scroll) {
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
		gl.glDepthMask(true);
	}

	void release(GL10 gl) {
		if (textures[0] != 0) {
			gl.glDeleteTextures(1, textures, 0);
			textures[0] = 0;
		}
	}
}

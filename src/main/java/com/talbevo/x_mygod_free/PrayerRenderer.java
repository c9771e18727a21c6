/*
 * Renders a GLSurfaceView scene of configurable particle effects and reacts to gestures passed in
 * by a GestureTracker. onSurfaceCreated sets fixed GL state and resets the prayer counters.
 * onSurfaceChanged sets the perspective, derives the frustum and world sizes, and rebuilds the
 * scene when the size changes or reloadNeeded is set. rebuildScene reads NameSettings to configure
 * each effect before it initializes the scene, and its two emit listeners feed shared fields: the
 * quote listener sets textPending and the prayer listener sets godShowTime. onDrawFrame updates
 * and draws the scene, shows or hides the god-face effect from godShowTime, swaps in new quote and
 * title textures while textPending is set, and saves a screenshot while the static
 * screenshotPending flag is set.
 */
package com.talbevo.x_mygod_free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import lib.gesture.touch.input.GestureTracker;

public class PrayerRenderer implements GLSurfaceView.Renderer, GestureTracker.Listener {
    /**
     * Static, so it is shared by every renderer instance; saveScreenshot clears it after each
     * attempt, whether the attempt succeeds or fails.
     */
    public static boolean screenshotPending = false;
    ParticleScene scene;
    int viewWidth;
    int viewHeight;
    float frustumWidth;
    float frustumHeight;
    float worldWidth;
    float worldHeight;
    float worldSpanY;
    float worldSpanX;
    private ScreenshotListener listener;
    /**
     * Zero means the god face is not being shown. The prayer listener sets it to the current time,
     * and onDrawFrame resets it to zero one second later.
     */
    long godShowTime;
    /**
     * Counts prayer emissions since the god face last appeared; it resets to zero when it reaches
     * NameSettings.godAppear.
     */
    int prayerCount;
    /**
     * Set by onDrag; while it is true, onSwipe leaves the background where it is.
     */
    boolean dragging = false;
    float bias = 0.5F;
    /**
     * Forces onSurfaceChanged to prepare background images and rebuild the scene even when the
     * size has not changed; it is cleared after that call.
     */
    public boolean reloadNeeded = true;
    public boolean textPending = false;
    /**
     * Zero means the quote listener has not fired yet, so its first call only records the time.
     */
    long lastQuoteTime = 0L;
    /**
     * onSwipe keeps this between -2 and 2: a swipe is refused once a further step would go past
     * either end.
     */
    int scrollSteps = 0;
    /**
     * Sum of the swipe steps, each worth a quarter of the background overhang, used as the
     * background target x.
     */
    float scrollOffset = 0.0F;
    Context context;
    public PrayerRenderer(Context context) {
        this.context = context;
    }

    /**
     * Must run on the GL thread with the context current, which onDrawFrame provides. It reads the
     * framebuffer, flips it upright, swaps red and blue through an RGB565 copy, scales it, writes
     * a JPEG to external storage and then tells the listener.
     */
    private void saveScreenshot(GL10 gl) {
        Exception error;
        // Any exception breaks out of this labeled block to the shared handler at the end, so
        // screenshotPending is cleared on failure as well as on success.
        failed: {
            Bitmap bitmap;
            int[] pixels;
            ByteBuffer buffer;
            try {
                // Four bytes per RGBA pixel; for example, a 480x800 view needs 1,536,000 bytes.
                buffer = ByteBuffer.allocateDirect(this.viewWidth * this.viewHeight * 4);
                // Read as native-order ints on a little-endian device, the bytes R,G,B,A become
                // 0xAABBGGRR, while Bitmap expects 0xAARRGGBB. Red and blue therefore arrive
                // swapped, and the 565 loop below swaps them back.
                buffer.order(ByteOrder.nativeOrder());
                gl.glReadPixels(0, 0, this.viewWidth, this.viewHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
                        buffer);
                pixels = new int[this.viewWidth * this.viewHeight];
                buffer.asIntBuffer().get(pixels);
                // RGB_565 stores 16 bits per pixel with no alpha, so the alpha read from GL is
                // dropped here.
                bitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight,
                        Bitmap.Config.RGB_565);
                int pixelCount = pixels.length;
                int width = this.viewWidth;
                // negative stride flips the GL image vertically
                bitmap.setPixels(pixels, pixelCount - width, -width, 0, 0, width, this.viewHeight);
            } catch (Exception e) {
                error = e;
                break failed;
            }

            short[] shorts;
            ShortBuffer shortBuffer;
            try {
                // One short per pixel matches the two-byte RGB_565 layout that copyPixelsToBuffer
                // writes.
                shorts = new short[pixels.length];
                shortBuffer = ShortBuffer.wrap(shorts);
                bitmap.copyPixelsToBuffer(shortBuffer);
            } catch (Exception e) {
                error = e;
                break failed;
            }

            // swap the red and blue channels of each RGB565 pixel
            for (int i = 0; i < pixels.length; ++i) {
                try {
                    short pix = shorts[i];
                    // pix is sign-extended when widened, but the 0xF800 mask keeps 16 bits, so red
                    // is 0..31. For example, 0x001F becomes 0xF800, and the green bits (0x07E0)
                    // stay put.
                    short red = (short) ((pix & 0xF800) >> 11);
                    shorts[i] = (short) (pix & 0x07E0 | (pix & 0x1F) << 11 | red);
                } catch (Exception e) {
                    error = e;
                    break failed;
                }
            }

            try {
                // copyPixelsToBuffer left the position at the end; without the rewind,
                // copyPixelsFromBuffer would find too little data remaining and throw.
                shortBuffer.rewind();
                bitmap.copyPixelsFromBuffer(shortBuffer);
                Point screenSize = EffectUtils.getScreenSize(this.context);
                Bitmap image = EffectUtils.scaleBitmap(bitmap, screenSize.y, screenSize.x);


                EffectUtils.log("//// bitmap scrshot: " + image.getWidth() + "x" + image.getHeight());

                String fname = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyBibleScreen.jpg";
                (new File(fname)).delete();
                FileOutputStream fos = new FileOutputStream(fname);
                try {
                    // The finally block closes the stream even if compress or flush throws; that
                    // exception then reaches the shared handler.
                    image.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // The listener hears only about a file that has been fully written.
                if (this.listener != null) {
                    this.listener.onScreenshotSaved(fname);
                }

                screenshotPending = false;
                return;
            } catch (Exception e) {
                error = e;
            }
        }

        // Reached only through a break or the last catch, so error is always assigned here.
        screenshotPending = false;
        error.printStackTrace();
    }

     /**
      * Releases the old scene's GL resources, builds a new scene, writes each effect's settings
      * from NameSettings and the surface size, and calls initialize last, after every effect is
      * configured. It reads this.worldSpanY, so onSurfaceChanged must set that field first.
      */
     private void rebuildScene(GL10 gl, float frustumW, float frustumH, int surfaceWidth, int surfaceHeight) {
        ParticleScene old = this.scene;
        if (old != null) {
            old.release(gl);
        }

        this.scene = new ParticleScene(this.context, gl, "pe/myname");
        ParticleEffect eff = this.scene.getEffect("pe/myname/1"); // star
          // Landscape surfaces double the star and cross sizes; for example, starSize 8 gives a
          // size.max of 2.0 in portrait and 4.0 in landscape.
          float scale = surfaceWidth > surfaceHeight ? 2.0F : 1.0F;
        // For example, starCount 20 asks for 100 stars.
        eff.getSettings().setProperty("count", String.valueOf(NameSettings.starCount * 5));
        eff.getSettings().setProperty("size.min", String.valueOf(0.5F * scale));
        eff.getSettings().setProperty("size.max", String.valueOf(NameSettings.starSize / 4.0F * scale));
        if ("".equals(NameSettings.bgName)) {
            eff.getSettings().setProperty("initpos.y1", "1");
            eff.getSettings().setProperty("initpos.y2", "0"); // spread stars out
        } else {
            eff.getSettings().setProperty("initpos.y1", "1");
            eff.getSettings().setProperty("initpos.y2", "0.6"); // keep stars up
        }

        if ("CM".equals(NameSettings.starColors)) {// if custom RGB is selected
            // starRgb holds six 0..255 values, a min and max for each of red, green and blue,
            // scaled to 0..1; for example, 128 becomes about 0.502.
            eff.getSettings().setProperty("filter.r.min", String.valueOf(NameSettings.starRgb[0] / 255.0F));
            eff.getSettings().setProperty("filter.r.max", String.valueOf(NameSettings.starRgb[1] / 255.0F));
            eff.getSettings().setProperty("filter.g.min", String.valueOf(NameSettings.starRgb[2] / 255.0F));
            eff.getSettings().setProperty("filter.g.max", String.valueOf(NameSettings.starRgb[3] / 255.0F));
            eff.getSettings().setProperty("filter.b.min", String.valueOf(NameSettings.starRgb[4] / 255.0F));
            eff.getSettings().setProperty("filter.b.max", String.valueOf(NameSettings.starRgb[5] / 255.0F));
            EffectUtils.log("==== RGB star=" + eff.getSettings().getProperty("filter.r.min") + "," +
                    eff.getSettings().getProperty("filter.r.max") + "," +
                    eff.getSettings().getProperty("filter.g.min") + "," +
                    eff.getSettings().getProperty("filter.g.max") + "," +
                    eff.getSettings().getProperty("filter.b.min") + "," +
                    eff.getSettings().getProperty("filter.b.max"));
            // filter.colors is emptied in this custom case; otherwise starColors is passed through
            // as the filter.
            eff.getSettings().setProperty("filter.colors", "");
        } else {
            eff.getSettings().setProperty("filter.colors", NameSettings.starColors);
        }
        eff.burstFinished = !NameSettings.starShow;
        eff.loadSettings();


        ParticleEffect effCross = this.scene.getEffect("pe/myname/2"); // cross
        // crossColor is parsed as a hex integer, and NumberFormatException is thrown if it is not
        // hex. The whole packed value is compared, so red dominates: "FFFFFF" (16777215) gives
        // "1", but "800000" (8388608) is below 0x808080 (8421504) and gives "2".
        effCross.getSettings().setProperty("blendfunc", Integer.parseInt(NameSettings.crossColor, 16) > 0x808080 ? "1" : "2");// lighter uses 1
        effCross.getSettings().setProperty("filter.colors", NameSettings.crossColor);
        effCross.getSettings().setProperty("img", NameSettings.crossType);
        // min and max are equal, so every cross gets the same value; for example, crossRotate 10
        // gives 0.5.
        effCross.getSettings().setProperty("roty.min", String.valueOf(NameSettings.crossRotate * 0.05F));
        effCross.getSettings().setProperty("roty.max", String.valueOf(NameSettings.crossRotate * 0.05F));
        effCross.getSettings().setProperty("size.min", String.valueOf(15.0F * scale));
        effCross.getSettings().setProperty("size.max", String.valueOf(15.0F * scale));
        effCross.loadSettings();
        effCross.burstFinished = !NameSettings.crossShow;

        ParticleEffect effShine = this.scene.getEffect("pe/myname/3"); // light
        effShine.burstFinished = !NameSettings.crossShine;
        float scale4shine = surfaceWidth > surfaceHeight ? 1.5F : 1.0F;
        effShine.getSettings().setProperty("size.min", String.valueOf(10.0F * scale4shine));
        effShine.getSettings().setProperty("size.max", String.valueOf(10.0F * scale4shine));
        effShine.loadSettings();
        effShine.burstFinished = !NameSettings.crossShow || !NameSettings.crossShine;

        // For example, frustumW 4.43 gives a quoteSize of about 11.1 in portrait and 5.5 in
        // landscape.
        float quoteSize = frustumW / 0.4F;
        if (surfaceWidth > surfaceHeight) {
            quoteSize = frustumW / 2.0F / 0.4F;
        }
        EffectUtils.log("########### quoteSize=" + quoteSize);

        ParticleEffect effQuote = this.scene.getEffect("pe/myname/8"); // quote text bg
        effQuote.burstFinished = !NameSettings.verseShow;
        float vervalue = NameSettings.verseVpos / 100.0F;
        if (!effQuote.burstFinished) {
            effQuote.getSettings().setProperty("img", "@bgquotep.png");
            effQuote.getSettings().setProperty("blendfunc", Integer.parseInt(NameSettings.verseColor, 16) > 0x808080 && NameSettings.verseBlend ? "1" : "2");
            effQuote.getSettings().setProperty("filter.colors", NameSettings.verseColor);
            effQuote.getSettings().setProperty("size.min", String.valueOf(quoteSize));
            effQuote.getSettings().setProperty("size.max", String.valueOf(quoteSize));
            if (surfaceWidth < surfaceHeight) {
                // minpos is half the quote height (frustumW / 2) as a fraction of frustumH, so the
                // verse stays fully inside the view. For example, frustumW 4.43 and frustumH 7.87
                // give minpos 0.141 and maxpos 0.859, and verseVpos 25 then puts y at 0.141 +
                // 0.718 * 0.25 ≈ 0.320.
                float verheight = frustumW / 2.0F;
                float minpos = verheight / frustumH / 2.0F;
                float maxpos = 1.0F - minpos;
                effQuote.getSettings().setProperty("initpos.y1", String.valueOf(minpos + (maxpos - minpos) * vervalue));
                effQuote.getSettings().setProperty("initpos.y2", String.valueOf(minpos + (maxpos - minpos) * vervalue));
            } else {
                // In landscape the quote is half as tall, so the margin minpos is halved as well.
                float verheight = frustumW / 2.0F;
                float minpos = verheight / 2.0F / frustumH / 2.0F;
                float maxpos = 1.0F - minpos;
                effQuote.getSettings().setProperty("initpos.y1", String.valueOf(minpos + (maxpos - minpos) * vervalue));
                effQuote.getSettings().setProperty("initpos.y2", String.valueOf(minpos + (maxpos - minpos) * vervalue));
            }

            // Attached only while verses are shown. For example, with verseTime 30, textPending is
            // set on the first emission more than 30000 ms after the last change, and the clock
            // then restarts.
            effQuote.emitListener = new ParticleEffect.ParticleListener() { // requests a new quote once the quote interval has passed
                @Override
                public void onParticleEmitted(int count) {
                    long tNow = System.currentTimeMillis();

                    if (lastQuoteTime == 0L) {
                        lastQuoteTime = tNow; // set to now
                    } else if (tNow - lastQuoteTime > (long) (NameSettings.verseTime * 1000)) {
                        textPending = true;
                        lastQuoteTime = System.currentTimeMillis();
                    }
                    Log.i("JESUS_LWP", "time to next quote: " + (System.currentTimeMillis() - lastQuoteTime) + "/" + NameSettings.verseTime * 1000);
                }
            };
        }

        effQuote.loadSettings(); // end Quote editing

        ParticleEffect effTitle = this.scene.getEffect("pe/myname/7");
        float vpos = NameSettings.verseTitleVpos / 100.0F;
        // The title appears only when it is enabled and there is either custom text or a verse to
        // title; otherwise its effect is marked finished.
        if (NameSettings.verseTitleShow && (NameSettings.myText.length() > 0 || NameSettings.verseShow)) {
            effTitle.burstFinished = false;
            effTitle.getSettings().setProperty("img", "@txt.png");
            effTitle.getSettings().setProperty("blendfunc", Integer.parseInt(NameSettings.verseTitleColor, 16) > 0x808080 && NameSettings.verseTitleBlend ? "1" : "2");
            effTitle.getSettings().setProperty("filter.colors", NameSettings.verseTitleColor);
            effTitle.getSettings().setProperty("size.min", String.valueOf(quoteSize));
            effTitle.getSettings().setProperty("size.max", String.valueOf(quoteSize));
            if (surfaceWidth < surfaceHeight) {
                float verheight = frustumW / 2.0F;
                float minpos = verheight / frustumH / 2.0F;
                // Same centring as the quote: minpos + (1 - 2 * minpos) * vpos keeps the title
                // inside the view for vpos from 0 to 1.
                effTitle.getSettings().setProperty("initpos.y1", String.valueOf(minpos + (1.0F - minpos - minpos) * vpos));
                effTitle.getSettings().setProperty("initpos.y2", String.valueOf(minpos + (1.0F - minpos - minpos) * vpos));
            } else {
                float verheight = frustumW / 2.0F;
                float minpos = verheight / 2.0F / frustumH / 2.0F;
                effTitle.getSettings().setProperty("initpos.y1", String.valueOf(minpos + (1.0F - minpos - minpos) * vpos));
                effTitle.getSettings().setProperty("initpos.y2", String.valueOf(minpos + (1.0F - minpos - minpos) * vpos));
            }

            effTitle.loadSettings();
        } else {
            effTitle.burstFinished = true;
        }

        ParticleEffect effBg = this.scene.getEffect("pe/myname/0"); //bg image
        // An empty bgName means there is no background image.
        effBg.burstFinished = "".equals(NameSettings.bgName); //false if there is bg image
        if (!effBg.burstFinished) {
            effBg.getSettings().setProperty("img", NameSettings.bgName);
        }

        // A saved own image replaces img even when bgName is empty; burstFinished is not changed
        // here.
        File ownImage = new File(NameSettings.getFilePath(this.context, "ownimg.jpg"));
        if (ownImage.exists()) {
            effBg.getSettings().setProperty("img", "@ownimg.jpg");
        } else if (surfaceWidth < NameSettings.minTextureSize && surfaceHeight < NameSettings.minTextureSize && NameSettings.bgName.startsWith("hd")) {
            effBg.getSettings().setProperty("img.scale", "0.5");
        }

        // Five times the world span; for example, a portrait span of 28.58 gives 142.9.
        effBg.getSettings().setProperty("size.min", String.valueOf(this.worldSpanY / 0.2F));
        effBg.getSettings().setProperty("size.max", String.valueOf(this.worldSpanY / 0.2F));
        effBg.getSettings().setProperty("scroll", NameSettings.bgScroll ? "1" : "0");
        effBg.getSettings().setProperty("blendfunc", "0");
        // For example, brightness 10 gives 0 and brightness 5 gives -50.
        effBg.getSettings().setProperty("brightness", String.valueOf(NameSettings.brightness * 10 - 100));
        effBg.loadSettings();

        ParticleEffect effGodFace  =this.scene.getEffect("pe/myname/5"); // god face if selected
        effGodFace.getSettings().setProperty("img", NameSettings.godFace);
        // For example, godLength 3 gives a lifetime of 6000.
        effGodFace.getSettings().setProperty("lifetime.min", String.valueOf(NameSettings.godLength * 2000));
        effGodFace.getSettings().setProperty("lifetime.max", String.valueOf(NameSettings.godLength * 2000));
        scale4shine = surfaceWidth > surfaceHeight ? 1.3F : 1.0F;

        effGodFace.getSettings().setProperty("size.min", String.valueOf(NameSettings.godSize * 4.0F * scale4shine));
        effGodFace.getSettings().setProperty("size.max", String.valueOf(NameSettings.godSize * 4.0F * scale4shine));
        // With godAppear 0 the face runs from the start; any other value keeps it finished until
        // onDrawFrame reveals it.
        effGodFace.burstFinished = NameSettings.godAppear != 0;
        effGodFace.loadSettings();

        ParticleEffect effPrayer = this.scene.getEffect("pe/myname/6"); // counts prayers until the god face appears
        // Counts emissions only while godAppear is not negative and the face is not showing. For
        // example, with godAppear 3, the third emission stamps godShowTime and resets the count to
        // zero.
        effPrayer.emitListener = new ParticleEffect.ParticleListener() {
            @Override
            public void onParticleEmitted(int count) {
                EffectUtils.log("**** OnInitParticle=" + count);
                if (NameSettings.godAppear >= 0 && PrayerRenderer.this.godShowTime == 0L) {
                    EffectUtils.log("**** totalPrayed=" + prayerCount + ", god_appear=" + NameSettings.godAppear);
                    if (++PrayerRenderer.this.prayerCount == NameSettings.godAppear) {
                        PrayerRenderer.this.godShowTime = System.currentTimeMillis();
                        PrayerRenderer.this.prayerCount = 0;
                        EffectUtils.log("********* showGodTime: " + godShowTime);
                    }
                }

            }
        };
        float scale4fly = surfaceWidth > surfaceHeight ? 2.0F : scale;
        effPrayer.getSettings().setProperty("size.min", String.valueOf(5.0F * scale4fly));
        effPrayer.getSettings().setProperty("size.max", String.valueOf(5.0F * scale4fly));
        effPrayer.loadSettings();

        ParticleEffect effCrossHit = this.scene.getEffect("pe/myname/9"); // hits on cross
        effCrossHit.getSettings().setProperty("img", NameSettings.crossType);
        effCrossHit.getSettings().setProperty("filter.colors", NameSettings.crossColor);
        effCrossHit.loadSettings();
        // Marked finished after loading, so it stays idle until onTap calls startBurst.
        effCrossHit.burstFinished = true;
        this.scene.initialize(gl, frustumW, frustumH, surfaceWidth, surfaceHeight);
    }

    public void pauseScene() {
        ParticleScene sce = this.scene;
        if (sce != null) {
            sce.stop();
        }
    }

    public void onTouchDown(float x, float y) {
    }

    /**
     * Moves the background by a quarter of its overhang for each swipe, with at most two steps
     * either way, so the offset stays within half the overhang. For example, a portrait span of
     * 28.58 and a visible width of 16.08 give an overhang of 12.5 and steps of 3.125. A positive x
     * moves the offset negative.
     */
    public void onSwipe(float x, float y) {
        ParticleScene sce = this.scene;
        if (sce != null) {
            if (!this.dragging) {
                ParticleEffect eff = sce.getEffect("pe/myname/0");
                if (eff == null) {
                    return;
                }

                float h = (this.worldSpanY - this.worldWidth) / 4;

                if (x > 0.0F) {
                    if (this.scrollSteps < -1) {
                        return;
                    }

                    --this.scrollSteps;
                    this.scrollOffset -= h;
                } else {
                    if (this.scrollSteps > 1) {
                        return;
                    }

                    ++this.scrollSteps;
                    this.scrollOffset += h;
                }

                eff.setTarget(this.scrollOffset, 0.0F);
            }
        }
    }

    /**
     * Every tap starts a 2000-long cross-hit burst while the cross is shown; the touch reaches the
     * scene only when prayTap is enabled.
     */
    public void onTap(float x, float y) {
        ParticleScene sce = this.scene;
        if (sce != null) {
            if (NameSettings.crossShow) {
                ParticleEffect eff = sce.getEffect("pe/myname/9");
                if (eff != null) {
                    eff.startBurst(2000);
                }
            }

            if (!NameSettings.prayTap) {
                return;
            }

            if (this.scene != null) {
                this.scene.onTouch(x, y);
            }
        }
    }

    public void onTouchUp(float x, float y) {
    }

    public void onLongPress(float x, float y) {
    }

    public void onDoubleTap(float x, float y) {
    }

    /**
     * Only drags with a positive xStep move the background. They place it directly from the finger
     * position and ignore the swipe steps.
     */
    public void onDrag(float x, float y, float xStep, float yStep) {
        ParticleScene sce = this.scene;
        if (sce != null) {
            if (xStep <= 0.0F) {
                return;
            }

            this.dragging = true;
            ParticleEffect eff = sce.getEffect("pe/myname/0");
            if (eff == null) {
                return;
            }

            // x 0..1 maps to -overhang/2..+overhang/2. scrollOffset and scrollSteps are left
            // unchanged.
            eff.setTarget((x - 0.5F) * (this.worldSpanY - this.worldWidth), 0.0F);
        }
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    /**
     * Activation restarts only the quote effect, through restartIfIdle; deactivation stops the
     * whole scene.
     */
    public void setActive(boolean active) {
        ParticleScene sce = this.scene;
        if (sce != null) {
            if (active) {
                sce.getEffect("pe/myname/8").restartIfIdle();
            } else {
                sce.stop();
            }

        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        if (this.scene != null) {
            this.scene.update();
            this.scene.draw(gl);
            // The face stays visible for one second after the prayer listener stamps godShowTime;
            // the reset to zero then lets the listener count again.
            if (NameSettings.godAppear != 0 && this.godShowTime != 0L) {
                if (System.currentTimeMillis() - this.godShowTime > 1000L) {
                    this.godShowTime = 0L;
                    this.scene.getEffect("pe/myname/5").burstFinished = true;
                } else {
                    this.scene.getEffect("pe/myname/5").burstFinished = false;
                }
            }

            // textPending is cleared even when no verse is picked, so the next refresh waits for
            // the quote listener to set it again.
            if (this.textPending) {
                String txt = NameSettings.pickRandomVerse(this.context);
                if (txt != null && txt.length() > 0) {
                    NameSettings.renderQuoteImage(this.context, txt);
                    // Passes true in landscape so that the matching background variant of the
                    // quote is loaded.
                    Bitmap bmp = NameSettings.loadBackgroundQuoteBitmap(this.context, this.viewWidth > this.viewHeight);
                    if (bmp != null) {
                        this.scene.getEffect("pe/myname/8").updateTexture(gl, 0, bmp);
                    }

                    // Custom text takes priority over the verse reference as the title.
                    String title = NameSettings.myText != null && NameSettings.myText.length() > 0 ? NameSettings.myText : NameSettings.verseRef;
                    NameSettings.renderTitleImage(this.context, title, NameSettings.getHeaderTypeface(this.context));
                    Bitmap titleBmp = EffectUtils.loadBitmap(this.context, "txt.png");
                    if (titleBmp != null) {
                        this.scene.getEffect("pe/myname/7").updateTexture(gl, 0, titleBmp);
                    }
                }

                this.textPending = false;
            }
        }

        // Runs after drawing, so the read-back captures the frame just rendered.
        if (screenshotPending) {
            this.saveScreenshot(gl);
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        EffectUtils.log("** ** Renderer: onSurfaceChanged() **** tid=" + Thread.currentThread().getId() + ",reload=" + this.reloadNeeded);
        // 0.0174532925 converts degrees to radians.
        float aspect = (float) width / (float) height;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45.0F, aspect, 0.1F, 100.0F);
        gl.glViewport(0, 0, width, height);
        // d is the frustum height at distance 9.5 with a 45 degree field of view: 2 * tan(22.5°) *
        // 9.5 ≈ 7.87. frustumW scales it by the aspect ratio.
        float dist = 9.5F;
        double halfFov = 45.0F * 0.0174532925 / 2.0;
        float d = (float) Math.tan(halfFov) * dist * 2.0F;
        float frustumW = d * aspect;
        // The same formula at distance 34.5 gives ds ≈ 28.58, the visible world height at that
        // depth.
        float ds = (float) Math.tan(halfFov) * 34.5F * 2.0F;
        this.worldWidth = aspect * ds;
        this.worldHeight = ds;

        // setup universe depending on view direction
        if (width < height) {
            this.worldSpanY = ds;
            this.worldSpanX = ds;
        } else {
            this.worldSpanY = 1.2F * this.worldWidth;
            this.worldSpanX = 1.2F * this.worldWidth;
        }

        // Background images are prepared before rebuildScene reads them.
        if (this.reloadNeeded) {
            NameSettings.prepareBackgroundImages(this.context);
        }

        // viewWidth and viewHeight still hold the previous size here, since they are assigned only
        // after this check; on the first call they are zero, so the scene is always built.
        if (this.viewWidth != width || this.viewHeight != height || this.reloadNeeded) {
            this.rebuildScene(gl, frustumW, d, width, height);
        }

        this.viewWidth = width;
        this.viewHeight = height;
        this.frustumWidth = frustumW;
        this.frustumHeight = d;
        this.reloadNeeded = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        EffectUtils.log("****** Renderer: onSurfaceCreated() ***");
        gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0F);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glEnable(GL10.GL_COLOR_MATERIAL);
        // Alpha-weighted additive blending, so overlapping particles brighten each other.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        // A new surface starts the god-face cycle from zero.
        this.godShowTime = 0L;
        this.prayerCount = 0;
    }
}

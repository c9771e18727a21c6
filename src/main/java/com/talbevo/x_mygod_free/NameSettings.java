/*
 * Holds the app's display settings in static fields, loads them from shared preferences, and
 * renders the current verse and its title into PNG files in private storage. The activity builds
 * the settings screen from R.xml.settingscreen. onCreate loads every key through loadPreferences
 * with a null key, and onSharedPreferenceChanged reloads only the key that changed, so the statics
 * follow each edit. Verse import runs from AddVerseActivity's result through askImportMode and
 * importVerses, which rewrites the verse file and refills the static verses list. A picked
 * background goes through processPickedImage, a square uCrop crop and processCroppedImage, which
 * saves ownimg.jpg and bumps the ownphotoasbg timestamp.
 */
package com.talbevo.x_mygod_free;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.text.Layout.Alignment;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.third.party.IconPreference;
import com.yalantis.ucrop.UCrop;

import dev.app.util.status.AppStatus;

import yuku.ambilwarna.AmbilWarnaDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The static fields are read by the renderers and written by loadPreferences, so they hold one
 * shared copy of the settings for the whole process. Each instance field belongs to one settings
 * screen and serves the ad, rating and font-picker flows.
 */
public class NameSettings extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	public static boolean starShow = true;

	public static String starColors = "";
	/**
	 * Six channel values in the order r1, r2, g1, g2, b1, b2, matching the star_* keys that
	 * loadPreferences reads into each slot and the order ColorMixerDialog receives them in
	 * onCreate.
	 */
	public static int[] starRgb = new int[] { 255, 255, 255, 255, 180, 255 };
	public static int starCount = 8;
	public static int starSize = 6;

	/**
	 * crossColor, like verseColor and verseTitleColor, holds six hex digits with no alpha;
	 * hexToColors turns it back into an opaque int and colorsToHex produces it.
	 */
	public static String crossType = "cross3.png";
	public static boolean crossShine = true;
	public static String crossColor = "ffffff";
	public static int crossRotate = 1;
	public static boolean crossShow = true;

	public static String godFace = "c3.jpg";
	public static int godAppear = 0;
	public static int godLength = 6;
	public static int godSize = 2;

	public static boolean prayTap = true;

	public static String bgName = "n.jpg";
	public static boolean reserved = false;
	public static int brightness = 8;
	public static boolean bgScroll = false;

	public static String myText = "";
	public static boolean notification = false;

	/**
	 * onCreate lowers maxTextureSize to 1024 on devices without large-texture support; the crop
	 * and save steps read it to cap the custom background at 1024 or allow 2048.
	 */
	public static int maxTextureSize = 2048;
	public static int minTextureSize = 1024;

	/**
	 * Cursor used by pickRandomVerse to step through short verse lists in order; it wraps to 0
	 * once it reaches the list size.
	 */
	public static int verseIndex = 0;
	/**
	 * Shared verse list filled once by loadVerseList and kept until importVerses clears it. Each
	 * entry is one stored line, optionally holding '#' separators where the text after the last
	 * '#' is the reference.
	 */
	public static Vector<String> verses = new Vector<String>();

	public static boolean verseShow = true;
	public static String verseColor = "aaaaaa";
	public static boolean verseOutline = false;
	public static boolean verseGlow = true;
	public static boolean verseBlend = true;
	/**
	 * pickRandomVerse and renderQuoteImage read this as a line-spacing multiplier of (value + 5) /
	 * 10, so the default 4 gives 0.9 and 15 would give 2.0.
	 */
	public static int verseLineSpace = 4;
	public static int verseVpos = 85;

	public static boolean verseTitleShow = true;
	public static String verseTitleColor = "ffffff";
	public static boolean verseTitleOutline = true;
	public static boolean verseTitleGlow = true;
	public static boolean verseTitleBlend = true;
	public static int verseTitleVpos = 15;
	public static int verseTime = 60 * 60;
	public static String verseRef = "";

	public static boolean sound = true;

	/**
	 * cropRequest equals uCrop's own request code, so the result of UCrop.start lands on it; the
	 * pick and import codes are the next two integers, which keeps all three distinct.
	 */
	public static int cropRequest = UCrop.REQUEST_CROP;
	public static int pickRequest = UCrop.REQUEST_CROP + 1;
	public static int importRequest = UCrop.REQUEST_CROP + 2;

	public static boolean reserved2 = false;
	public static int reservedIndex = 0;

	/**
	 * verseFileName holds the parsed verses read at runtime; verseBackupFileName keeps the raw
	 * text of the last import so it can be shown again for editing.
	 */
	public static String verseFileName = "ownverse.txt";
	public static String verseBackupFileName = "ownversebackup.txt";
	public static Set<String> verseFonts;
	public static Set<String> titleFonts;

	/**
	 * Set by loadVerseTypeface and read by renderQuoteImage, so the load must happen before each
	 * quote render.
	 */
	public static Typeface currentFont;

	/**
	 * Static, so it flips once per created settings screen and successive screens pass alternating
	 * values to AdManager.
	 */
	private static boolean alternate = true;

	static int smallTextureSize = 256;
	static int tinyTextureSize = 128;

	/**
	 * Records which font list the picker should edit. It is set before the permission check
	 * because openFontSelector may only run later, from onRequestPermissionsResult.
	 */
	private boolean useTitleFont;
	AdView adView;
	AdManager adHelper;

	/**
	 * Count read from opencount.dat in onCreate; showRateDialog compares it with its thresholds,
	 * and the rate button sets it to 100.
	 */
	private int openCount = 0;

	public static void renderTitleImage(Context context, String title, Typeface titleTypeface) {
		renderTextImage(context, "txt.png", titleTypeface, title);
	}

	/**
	 * Renders the title into txt.png, a transparent 1024x512 image in private storage. The text
	 * size starts at 300 and shrinks by 5 until the text fits on one line no taller than 512, or
	 * reaches 10, the last size whose blur radius is above zero.
	 */
	public static void renderTextImage(Context context, String fileName, Typeface titleTypeface,
			String title) {
		// highRes picks the output size: full 1024x512 when true, otherwise a copy scaled to half
		// each dimension.
		boolean highRes = EffectUtils.isHighResolution(context);
		titleTypeface = getHeaderTypeface(context);
		EffectUtils.log("//////// make title, using font:" + titleTypeface.toString());

		FileOutputStream os = null;
		// The loop has no exit condition of its own; it ends only through the return inside the
		// branch that draws and saves the image.
		for (int h = 300; ; h -= 5) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			// Stroke width follows the text size, e.g. 10 at size 300, so outline mode keeps the
			// same proportion while the size shrinks.
			paint.setStrokeWidth(h / 30f);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setSubpixelText(true);
			paint.setTextSize(h);
			paint.setTypeface(titleTypeface);
			paint.setStyle(Style.FILL);
			paint.setTextAlign(Align.CENTER);

			// now do a glow effect using mask filter
			paint.setMaskFilter(new BlurMaskFilter(h / 10, Blur.OUTER));

			// This first layout, with the glow filter set, is used only to measure the text at
			// size h; nothing from it is drawn.
			TextPaint textPaint = new TextPaint(paint);
			// Wrapping width 924 leaves a 50-pixel margin on each side of the 1024-wide bitmap.
			StaticLayout staticLayout = new StaticLayout(title, textPaint, 1024 - 100,
					Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

			EffectUtils
					.log("=============== Quote width height=" + staticLayout.getWidth() + "x" + staticLayout.getHeight());

			// Fits when the layout is one line and at most 512 tall; at size 10 the text is drawn
			// anyway, even if it wraps or overflows.
			if (staticLayout.getHeight() <= 512 && staticLayout.getLineCount() <= 1 || h <= 10) {
				// The crisp pass uses fill or stroke as the title outline setting asks, with no
				// blur, so the sharp text sits under the glow drawn after it.
				boolean fill = !NameSettings.verseTitleOutline;
				paint.setColor(Color.WHITE);
				paint.setStyle(fill ? Style.FILL
						: Style.STROKE);
				paint.setMaskFilter(null);
				TextPaint textPaint2 = new TextPaint(paint);
				StaticLayout staticLayout2 = new StaticLayout(title, textPaint2, 1024 - 100,
						Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

				Bitmap bitmap = Bitmap.createBitmap(1024, 512, Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				c.drawColor(Color.TRANSPARENT);
				c.save();
				// The vertical offset centres the block on the 512-high bitmap, e.g. a 200-high
				// layout starts at y 156; the horizontal origin at 512 pairs with the
				// centre-aligned paint.
				c.translate(512, (512 - staticLayout2.getHeight()) / 2);
				staticLayout2.draw(c);

				paint.setMaskFilter(null);
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.FILL);
				// The glow pass always fills, whatever the outline setting, so the halo is solid
				// around both filled and outlined text.
				paint.setMaskFilter(new BlurMaskFilter(h / 10, Blur.OUTER));
				TextPaint textPaint3 = new TextPaint(paint);
				StaticLayout staticLayout3 = new StaticLayout(title, textPaint3, 1024 - 100,
						Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
				// Drawing the OUTER blur four times stacks its translucent halo so the glow reads
				// stronger; the quote renderer draws its glow twice.
				staticLayout3.draw(c);
				staticLayout3.draw(c);
				staticLayout3.draw(c);
				staticLayout3.draw(c);
				c.restore();

				try {
					// MODE_PRIVATE replaces any earlier txt.png, so each call leaves one title
					// image.
					os = context.openFileOutput("txt.png", Context.MODE_PRIVATE);
					if (highRes) {
						bitmap.compress(CompressFormat.PNG, 90, os);
					} else {
						// Passes 256 and 512, half of each bitmap dimension, to
						// EffectUtils.scaleBitmap for the low-resolution case.
						Bitmap scaledBitmap = EffectUtils.scaleBitmap(bitmap, 512 / 2, 1024 / 2);
						scaledBitmap.compress(CompressFormat.PNG, 90, os);
						scaledBitmap.recycle();
					}
					bitmap.recycle();
				} catch (Exception e) {
				} finally {
					// If openFileOutput failed, os is still null here; the catch swallows the
					// resulting exception, so a failed save leaves no image and raises nothing.
					try {
						os.close();
					} catch (Exception e2) {
					}
				}
				return;
			}
		}
	}

	/**
	 * Renders the verse into bgquotep.png at 1024x512. The text size starts at 100 and shrinks by
	 * 5 until the wrapped text is no taller than 512, or reaches 10 as the title does; unlike the
	 * title, several lines are allowed.
	 */
	public static void renderQuoteImage(Context context, String quoteText) {
		// Picks a fresh verse font into currentFont first; the paint below reads that shared
		// field.
		NameSettings.loadVerseTypeface(context);
		boolean highRes = EffectUtils.isHighResolution(context);

		FileOutputStream os = null;
		// Same shrink-to-fit search as the title, starting smaller at size 100 and stepping by 5.
		// Here several wrapped lines are allowed and only the height limit of 512 counts.
		for (int h = 100; ; h -= 5) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(h / 30f);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setSubpixelText(true);
			paint.setTextSize(h);
			paint.setTypeface(currentFont);
			paint.setStyle(Style.FILL);
			paint.setTextAlign(Align.CENTER);

			// now do a glow effect using mask filter
			paint.setMaskFilter(new BlurMaskFilter(h / 10, Blur.OUTER));

			TextPaint textPaint = new TextPaint(paint);

			// The spacing multiplier comes from verseLineSpace, e.g. the default 4 gives 0.9, so a
			// larger setting makes the block taller and forces a smaller text size sooner.
			StaticLayout staticLayout = new StaticLayout(quoteText, textPaint, 1024 - 100,
					Alignment.ALIGN_NORMAL, (NameSettings.verseLineSpace + 5) / 10f, 0.0F, true);

			EffectUtils.log("=============== Quote width height=" + staticLayout.getWidth() + "x" + staticLayout.getHeight());

			// Stops at size 10 even if the block is still taller than 512; that last layout is
			// drawn clipped by the bitmap.
			if (staticLayout.getHeight() > 512 && h > 10) {
				continue;
			}

			boolean fill = !NameSettings.verseOutline;
			paint.setColor(Color.WHITE);
			paint.setStyle(fill ? Style.FILL
					: Style.STROKE);
			paint.setMaskFilter(null);
			TextPaint textPaint2 = new TextPaint(paint);
			StaticLayout staticLayout2 = new StaticLayout(quoteText, textPaint2, 1024 - 100,
					Alignment.ALIGN_NORMAL, (NameSettings.verseLineSpace + 5) / 10f, 0.0F, true);

			Bitmap bitmap = Bitmap.createBitmap(1024, 512, Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			c.drawColor(Color.TRANSPARENT);
			c.save();
			c.translate(512, (512 - staticLayout2.getHeight()) / 2);
			staticLayout2.draw(c);

			paint.setMaskFilter(null);
			paint.setColor(Color.WHITE);
			paint.setStyle(Style.FILL);
			paint.setMaskFilter(new BlurMaskFilter(h / 10, Blur.OUTER));
			TextPaint textPaint3 = new TextPaint(paint);
			StaticLayout staticLayout3 = new StaticLayout(quoteText, textPaint3, 1024 - 100,
					Alignment.ALIGN_NORMAL, (NameSettings.verseLineSpace + 5) / 10f, 0.0F, true);
			// Two glow passes, half of what the title uses.
			staticLayout3.draw(c);
			staticLayout3.draw(c);
			c.restore();

			try {
				// Overwrites bgquotep.png, the file loadBackgroundQuoteBitmap reads back.
				os = context.openFileOutput("bgquotep.png", Context.MODE_PRIVATE);
				if (highRes) {
					bitmap.compress(CompressFormat.PNG, 90, os);
				} else {
					Bitmap scaledBitmap = EffectUtils.scaleBitmap(bitmap, 512 / 2, 1024 / 2);
					scaledBitmap.compress(CompressFormat.PNG, 90, os);
					scaledBitmap.recycle();
				}
				bitmap.recycle();
			} catch (Exception e) {
			} finally {
				try {
					os.close();
				} catch (Exception e2) {
				}
			}
			return;
		}
	}

	/**
	 * Refreshes both text images in order. pickRandomVerse must run first because it sets
	 * verseRef, which the title falls back to when myText is empty.
	 */
	public static void prepareBackgroundImages(Context context) {
		loadVerseList(context);
		String quoteText = pickRandomVerse(context);
		// An empty verse list gives "" from pickRandomVerse, and then the old bgquotep.png is left
		// as it was.
		if (quoteText != null && quoteText.length() > 0)
			NameSettings.renderQuoteImage(context, quoteText);
		if (verseTitleShow) {
			String title = myText.length() > 0 ? myText : verseRef;
			// getHeaderTypeface picks a random title font on each call, so the title may change
			// font every refresh.
			NameSettings.renderTitleImage(context, title, getHeaderTypeface(context));
		}
	}

	/**
	 * Shows help text with linked addresses, then on OK opens a system chooser for a plain-text
	 * file; the chosen result returns to onActivityResult under importRequest.
	 */
	private void showVerseImportDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.pref_verse_import_title));

		TextView messageView = new TextView(this);
		SpannableString s = new SpannableString(getString(R.string.import_help)
				+ "\n\nhttps://sample-app.example/sample");
		Linkify.addLinks(s, Linkify.ALL);
		messageView.setText(s);
		messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The second setMovementMethod replaces the first, so the text view uses link movement for
		// taps on the linkified addresses.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		messageView.setPadding(20, 20, 20, 20);
		messageView.setVerticalScrollBarEnabled(true);
		ScrollView view = new ScrollView(this);
		view.addView(messageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		dialog.setView(view);

		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String[] mimeTypes = new String[] { "text/plain" };
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						// From KitKat, the type list goes in EXTRA_MIME_TYPES; earlier releases
						// get the types joined by '|' with the last '|' trimmed, so the one entry
						// here becomes "text/plain".
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							intent.setType(mimeTypes[0]);
							intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
						} else {
							String mimeTypesStr = "";
							for (int i = 0; i < mimeTypes.length; i++) {
								mimeTypesStr += mimeTypes[i] + "|";
							}
							intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
						}
						startActivityForResult(Intent.createChooser(intent, getString(R.string.pref_verse_import_title)),
								importRequest);
					}
				});

		dialog.show();
	}

	private void openFontSelector() {
		Intent intent = new Intent(getBaseContext(), FontSelectActivity.class);
		intent.putExtra("PREF_KEY", useTitleFont ? "verse_title_font2" : "verse_font2");
		startActivity(intent);
	}

	/**
	 * Creates an empty ownimgtmp.jpg in private storage first; processPickedImage later uses that
	 * path as the crop destination.
	 */
	private void pickBackgroundImage() {
		try {
			String tmpFileName = "ownimgtmp.jpg";
			File tempFile = new File(getFilePath(this, tmpFileName));
			tempFile.createNewFile();
		} catch (Exception e) {
		}
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, pickRequest);
	}

	/**
	 * Uses the app name as the title and passes everything else to showAlertDialog unchanged.
	 */
	public static void showDialogWithIntent(final Activity activity, String message, final Intent launchIntent,
			final boolean cancelOnOk, final boolean buttonFinishEnable) {
		String title = activity.getString(R.string.app_name);
		showAlertDialog(activity, title, message, launchIntent, cancelOnOk, buttonFinishEnable);
	}

	/**
	 * With cancelOnOk the dialog gets OK and Cancel and stays cancelable; otherwise it shows a
	 * single OK button and cannot be dismissed with back. In both cases OK starts launchIntent
	 * when it is non-null, then finishes the activity if buttonFinishEnable is set.
	 */
	public static void showAlertDialog(final Activity activity, String title, String message,
			final Intent launchIntent, final boolean cancelOnOk, final boolean buttonFinishEnable) {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setMessage(message);
		dialog.setTitle(title);

		if (cancelOnOk) {
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (launchIntent != null) {
								activity.startActivity(launchIntent);
							}
							if (buttonFinishEnable)
								activity.finish();
						}
					});
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// cancel or do nothing
						}
					});
		} else {
			dialog.setCancelable(false);
			// This setButton overload, with no button id, sets the positive button.
			dialog.setButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (launchIntent != null) {
						activity.startActivity(launchIntent);
					}
					if (buttonFinishEnable)
						activity.finish();
				}
			});
		}
		dialog.show();
	}

	/**
	 * Automatic prompts appear once the open count reaches 5 for the paid build or 10 otherwise,
	 * and stop from 99 up; explicit calls from the rate-us entry show it at any count.
	 */
	private void showRateDialog(boolean explicit) {
		int MINCOUNT;
		if (AppStatus.isPaidVersion(this))
			MINCOUNT = 5;
		else
			MINCOUNT = 10;

		// For example, an unpaid build whose count is 12 shows the prompt, while a count of 100
		// after rating never does.
		if (explicit || (openCount < 99 && openCount >= MINCOUNT)) {
			// Non-cancelable, so the user must pick one of the two buttons.
			AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
					.setPositiveButton(getString(R.string.rateapp), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Rating stores 100. incrementOpenCount caps at 100, so later counts
							// stay at 100 and automatic prompts do not return.
							openCount = 100;
							dialog.dismiss();

							FileOutputStream os = null;
							try {
								os = openFileOutput("opencount.dat", Context.MODE_PRIVATE);
								// write(int) stores only the low byte, which is enough because the
								// count never goes above 100.
								os.write(openCount);
							} catch (Exception e) {
							} finally {
								try {
									os.close();
								} catch (Exception e2) {
								}
							}

							final String appPackageName = getPackageName();
							Intent rateAppIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + appPackageName));
							startActivity(rateAppIntent);
						}
					}).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel writes 0, restarting the count so the automatic prompt comes
							// back after another 5 or 10 opens.
							FileOutputStream os = null;
							try {
								os = openFileOutput("opencount.dat", Context.MODE_PRIVATE);
								os.write(0);
							} catch (Exception e) {
							} finally {
								try {
									os.close();
								} catch (Exception e2) {
								}
							}
						}
					}).create();
			dialog.setMessage(getString(R.string.rateappdetail));
			dialog.setTitle(getString(R.string.rateapptitle));

			dialog.show();
		}
	}

	/**
	 * Request codes for the runtime permission flows. They are compile-time constants, which lets
	 * onRequestPermissionsResult use them as switch labels.
	 */
	private final int readStorageRequest = 1001;
	private final int writeStorageRequest = 1002;
	private final int unusedRequest = 1003;
	private final int importFileRequest = 1004;

	private void requestPermission(String permission, int requestCode) {
		ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
	}

	/**
	 * Explains the request first; pressing OK then asks the system for the permission with the
	 * same request code, so the result still reaches the right case in onRequestPermissionsResult.
	 */
	private void showPermissionRationale(String title, String message, final String permission, final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermission(permission, requestCode);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// stores the incremented count (capped at 100) and returns the previous one
	private int incrementOpenCount() {
		// A missing or unreadable file leaves oc at 0, so the first launch returns 0 and stores 1.
		int oc = 0;
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			byte[] buffer = new byte[1];
			is = openFileInput("opencount.dat");
			is.read(buffer);
			// The stored byte is read as a signed byte; the stored values stay within 0 to 100, so
			// they read back unchanged.
			oc = buffer[0];
		} catch (Exception e) {
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		try {
			os = openFileOutput("opencount.dat", Context.MODE_PRIVATE);
			int next = oc + 1;
			os.write(next > 100 ? 100 : next);
		} catch (Exception e) {
		} finally {
			try {
				os.close();
			} catch (Exception e) {
			}
		}
		return oc;
	}

	/**
	 * Builds clickable entries from the properties asset: ad/ad.ini when the app holds the
	 * INTERNET permission, otherwise ad/adpaid.ini. Entries are read with indexes 0, 1, 2 and so
	 * on until one is incomplete.
	 */
	private void loadRecommendedAds() {
		boolean internetEnabled = EffectUtils.hasPermission(this, "INTERNET");
		AssetManager am = getAssets();
		PreferenceCategory pc1 = (PreferenceCategory) findPreference("recommend_top");
		PreferenceCategory pc2 = (PreferenceCategory) findPreference("recommend_bottom");
		pc1.setTitle("App By Sample Studio");
		pc2.setTitle("App By Sample Studio");

		String adFile = internetEnabled ? "ad/ad.ini" : "ad/adpaid.ini";
		InputStream inputStream = null;
		int i = 0;
		try {
			inputStream = am.open(adFile);
			Properties prop = new Properties();
			prop.load(inputStream);

			// Keys ad.title.N, ad.url.N and ad.icon.N are read for N from 0 upward. The first N
			// with a missing title or url, or an icon bitmap that fails to load, ends the list, so
			// a gap in the numbering hides every later entry.
			while (true) {
				String title = prop.getProperty("ad.title." + i);
				final String url = prop.getProperty("ad.url." + i);
				String icon = prop.getProperty("ad.icon." + i);

				Bitmap bmp = EffectUtils.loadAssetBitmap(this, "ad/" + icon);
				if (title == null || url == null || bmp == null) {
					System.out.println("******************** title=" + title);
					System.out.println("******************** url=" + url);
					System.out.println("******************** bmp=" + bmp);
					// This return still runs the finally block, which removes the unused category.
					return;
				}

				IconPreference extrapref = new IconPreference(this);
				extrapref.setTitle(title);
				extrapref.setIcon(new BitmapDrawable(bmp));
				extrapref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}
				});
				// Entries go into the top category when INTERNET is granted, otherwise into the
				// bottom one.
				if (internetEnabled)
					pc1.addPreference(extrapref);
				else
					pc2.addPreference(extrapref);
				i++;
			}
		} catch (Exception e) {
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
			// i counts entries added, including when an exception cut the loop short. With none,
			// both categories are removed; otherwise only the one left empty is removed.
			PreferenceScreen ps = (PreferenceScreen) findPreference("prefmain");
			if (i == 0) {
				ps.removePreference(pc1);
				ps.removePreference(pc2);
			} else if (internetEnabled)
				ps.removePreference(pc2);
			else
				ps.removePreference(pc1);
		}
	}

	/**
	 * Joins colours as comma-separated hex with the alpha byte dropped, e.g. {0xff336699} gives
	 * "336699" and two colours give "336699,ffffff". Dropping two characters is right for opaque
	 * colours, whose hex form is always eight digits.
	 */
	public static String colorsToHex(int[] colors) {
		String mytheme = "";
		for (int i = 0; i < colors.length; i++) {
			String hex = Integer.toHexString(colors[i]);
			EffectUtils.log("### colors: " + hex);
			if (i > 0)
				mytheme += ",";
			mytheme += hex.substring(2);
		}
		EffectUtils.log("#### saving mytheme: " + mytheme);
		return mytheme;
	}

	/**
	 * Inverse of colorsToHex: each comma-separated part is parsed as base-16 and given full alpha,
	 * e.g. "336699" gives 0xff336699. A part that is not valid hex makes parseInt throw.
	 */
	public static int[] hexToColors(String colorsList) {
		String[] clist = colorsList.split(",");
		int[] colorlist = new int[clist.length];
		for (int i = 0; i < colorlist.length; i++) {
			colorlist[i] = 0xff000000 | Integer.parseInt(clist[i], 16);
		}
		return colorlist;
	}

	public static String getFilePath(Context context, String fileName) {
		File filesDir = context.getFilesDir();
		File file = new File(filesDir, fileName);
		return file.getAbsolutePath();
	}

	// reads the backup copy of the last imported text
	private String readImportedVerses() {
		// Lines are rejoined with "\n" and no trailing newline, so the text comes back in the form
		// AddVerseActivity is given it.
		String bq = "";
		FileInputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader br = null;
		try {
			inputStream = openFileInput(verseBackupFileName);
			inputStreamReader = new InputStreamReader(inputStream);
			br = new BufferedReader(inputStreamReader);

			String line = "";

			while ((line = br.readLine()) != null) {
				if (bq.length() > 0)
					bq += "\n";
				bq += line;
			}

			return bq;
		} catch (Exception e) {
		} finally {
			try {
				br.close();
			} catch (Exception e) {
			}
			try {
				inputStreamReader.close();
			} catch (Exception e) {
			}
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}
		// Reached only after an exception, such as no backup file yet, so the editor then opens
		// with empty text.
		return "";
	}

	/**
	 * Copies the chosen set into an array and returns one entry at random. An empty set makes
	 * nextInt(0) throw and a null set throws as well; both are caught and return null, and the
	 * callers then fall back to Typeface.DEFAULT.
	 */
	public static String pickRandomFontName(Context context, boolean titleFont) {
		try {
			EffectUtils.log("//// header font num=" + titleFonts.size());
			EffectUtils.log("//// verse font num=" + verseFonts.size());

			Set<String> values = titleFont ? titleFonts : verseFonts;
			String[] fileNames = new String[values.size()];
			int i = 0;
			for (String stringValue : values) {
				fileNames[i++] = stringValue;
			}
			return fileNames[EffectUtils.random.nextInt(fileNames.length)];
		} catch (Exception e) {
			return null;
		}
	}

	private void requestOwnBackground() {
		checkStoragePermission(readStorageRequest);
	}

	/**
	 * With the read permission already granted, the request code alone picks which action
	 * continues; otherwise the action waits for onRequestPermissionsResult with the same code.
	 */
	private void checkStoragePermission(int requestCode) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				showPermissionRationale("Permission Needed", "Permission require to access phone storage.",
						Manifest.permission.READ_EXTERNAL_STORAGE, requestCode);
			} else {
				requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, requestCode);
			}
		} else {
			if (requestCode == readStorageRequest)
				pickBackgroundImage();
			else if (requestCode == importFileRequest)
				showVerseImportDialog();
		}
	}

	/**
	 * Names starting with SYSI_ or SYSB_ are system families: the text after the five-character
	 * prefix is the family, and the fourth character picks bold for B or bold-italic otherwise,
	 * e.g. "SYSB_serif" gives serif bold. Names starting with '/' are loaded as paths through
	 * TypefaceCache, and any other name is looked up under "ft/".
	 */
	public static Typeface getHeaderTypeface(Context context) {
		String fileName = pickRandomFontName(context, true);
		if (fileName == null)
			return Typeface.DEFAULT;
		else
			return (fileName.startsWith("SYSI_") || fileName.startsWith("SYSB_")) ? Typeface.create(
					fileName.substring(5), fileName.charAt(3) == 'B' ? Typeface.BOLD : Typeface.BOLD_ITALIC)
					: ((fileName.startsWith("/")) ? (TypefaceCache.getTypeface(context, fileName))
							: (TypefaceCache.getTypeface(context, "ft/" + fileName)));
	}

	/**
	 * Applies the same name rules as getHeaderTypeface to the verse font set and stores the result
	 * in currentFont instead of returning it.
	 */
	public static void loadVerseTypeface(Context context) {
		String fileName = pickRandomFontName(context, false);
		EffectUtils.log("******** font used: " + fileName);
		currentFont = (fileName == null) ? Typeface.DEFAULT
				: ((fileName.startsWith("SYSI_") || fileName.startsWith("SYSB_")) ? Typeface.create(fileName.substring(5),
						fileName.charAt(3) == 'B' ? Typeface.BOLD : Typeface.BOLD_ITALIC) : TypefaceCache.getTypeface(
						context, (fileName.startsWith("/") ? fileName : ("ft/" + fileName))));
	}

	/**
	 * Returns "" for an empty list. Lists shorter than 50 are walked in order through verseIndex,
	 * so with 3 verses and verseIndex 3 the index wraps to 0, verse 0 is returned and verseIndex
	 * becomes 1. Longer lists use the random index drawn above.
	 */
	public static String pickRandomVerse(Context context) {
		if (verses.size() == 0)
			return "";

		int i = EffectUtils.random.nextInt(NameSettings.verses.size());
		if (verses.size() < 50) {
			if (NameSettings.verseIndex >= NameSettings.verses.size())
				NameSettings.verseIndex = 0;
			i = NameSettings.verseIndex++;
		}
		EffectUtils.log("random verse: " + i + " of " + NameSettings.verses.size());
		String verse = NameSettings.verses.get(i);
		// The reference is split off only when a title is shown and no custom title text is set;
		// otherwise verseRef keeps its old value.
		if (NameSettings.verseTitleShow) {
			if (NameSettings.myText == null || NameSettings.myText.length() == 0) {
				// fetch the verse ref that is delimited by hash tag
				int refIndex = verse.lastIndexOf("#");
				// The text after the last '#' becomes verseRef, e.g. "Line one#line two#Book 2:4"
				// sets verseRef to "Book 2:4" and leaves "Line one#line two". Since refIndex must
				// be above 0, a '#' in the first position is not treated as a reference.
				if (refIndex > 0) {
					NameSettings.verseRef = verse.substring(refIndex + 1);
					verse = verse.substring(0, refIndex);
				} else {
					NameSettings.verseRef = "";
				}
			}
		}
		// Any remaining '#' becomes a line break. When the reference was not split off, it ends up
		// as the verse's last line.
		return verse.replace("#", "\n").trim();
	}

	/**
	 * Returns the decoded bgquotep.png, or null if the file is missing or cannot be opened;
	 * BitmapFactory also returns null for data it cannot decode.
	 */
	public static Bitmap loadBackgroundQuoteBitmap(Context context, boolean lowres) {
		FileInputStream input = null;
		try {
			input = context.openFileInput("bgquotep.png");
			return BitmapFactory.decodeStream(input);
		} catch (Exception e) {
		} finally {
			try {
				input.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Same permission flow as checkStoragePermission but for write access, ending in
	 * openFontSelector either directly or from onRequestPermissionsResult.
	 */
	private void requestWriteStorageThenFontSelect() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale("Permission Needed", "Permission require to access phone storage.",
						Manifest.permission.WRITE_EXTERNAL_STORAGE, writeStorageRequest);
			} else {
				requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, writeStorageRequest);
			}
		} else {
			openFontSelector();
		}
	}

	/**
	 * Yes keeps the bundled default quotes after the imported ones; No stores only the imported
	 * text.
	 */
	private void askImportMode(final String bq) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.pref_verse_import_title));
		dialog.setMessage(getString(R.string.import_opt));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				importVerses(bq, true);
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				importVerses(bq, false);
			}
		});

		dialog.show();
	}

	// import modes:
	// 1. use imported text (overwrite)
	// 2. include default quotes (append)
	private void importVerses(String bq, boolean includeDefault) {

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;

		InputStreamReader inputStreamReader = null;
		BufferedReader br = null;

		try {
			// Both files are removed before writing, so a failure part way through leaves no verse
			// file and loadVerseList then falls back to the bundled asset.
			deleteFile(NameSettings.verseFileName);
			deleteFile(NameSettings.verseBackupFileName);
			// With imported text, the raw copy goes to the backup file first; with empty text, the
			// stream opens straight on the verse file and only the defaults, if chosen, are
			// written.
			if (bq.length() > 0) {
				fos = openFileOutput(NameSettings.verseBackupFileName, Context.MODE_PRIVATE);
			} else {
				fos = openFileOutput(NameSettings.verseFileName, Context.MODE_PRIVATE);
			}
			osw = new OutputStreamWriter(fos);
			bw = new BufferedWriter(osw);

			String newBq;

			if (bq.length() > 0) {
				// keep the raw imported text as backup
				bw.write(bq);
				bw.flush();
				bw.close();
				osw.close();
				fos.close();

				// Carriage returns are stripped and whitespace-only lines dropped, so CRLF files
				// and blank spacer lines give the same sequence of lines.
				newBq = bq.replaceAll("\\r", "");
				String lines[] = newBq.split("\\n");
				newBq = "";

				for (int i = 0; i < lines.length; i++) {
					if (lines[i].trim().length() == 0)
						continue;
					if (i > 0)
						newBq += "\n";
					String line = lines[i].trim();
					newBq += line;
				}

				// Matches a reference such as "Book 2:4", "1 Book 2:4-6" or "Book 151 2:4": an
				// optional leading digit run of 1 to 5, a word, an optional "151", then
				// chapter:verse with an optional range.
				Pattern pattern = Pattern.compile("[12345]*\\s?\\S+\\s?(151)?\\s?[0-9]+:\\s?[0-9]+-?[0-9]*");
				Matcher matcher;

				fos = openFileOutput(NameSettings.verseFileName, Context.MODE_PRIVATE);
				osw = new OutputStreamWriter(fos);
				bw = new BufferedWriter(osw);

				// detect pattern of verse and book
				lines = newBq.split("\\n");
				int i = 0;
				while (i < lines.length) {
					int stat = classifyLine(lines[i]);

					if (stat == 0) { // book only
						EffectUtils.log("====== current line is book: " + lines[i]);

						// skip as this is the last line
						if (i == lines.length - 1) {
							EffectUtils.log("**** skip last line");
							break;
						}

						// A reference line is published only when plain text follows it, written
						// as that text then '#' and the reference. A reference followed by another
						// reference or by text+reference is dropped, and a reference on the last
						// line ends the loop.
						int nextstat = classifyLine(lines[i + 1]);

						if (nextstat == 0) // book
						{
							EffectUtils.log("**** next line also book, skip to next");
							i++;
							continue;
						}

						if (nextstat != -1) // verse+book
						{
							i++;
							continue;
						}

						EffectUtils.log("**** next line is verse, PUBLISH");
						bw.write(lines[i + 1] + "#" + lines[i] + "\n");
						EffectUtils.log(lines[i + 1] + "#" + lines[i] + "\n");

						i += 2;
					} else if (stat == 1) { // verse+book
						EffectUtils.log("====== current line is verse+book: " + lines[i]);
						// classifyLine found this same pattern in the line, so find succeeds and i
						// always advances. The match may begin with a space, e.g. "Hold on Book
						// 2:4" matches " Book 2:4", which is removed and written as "Hold on# Book
						// 2:4".
						matcher = pattern.matcher(lines[i]);
						if (matcher.find()) {
							String ref = matcher.group();
							lines[i] = lines[i].replace(ref, "");
							bw.write(lines[i].trim() + "#" + ref + "\n");
							EffectUtils.log(lines[i].trim() + "#" + ref + "\n");
							i++;
						}
					} else { // pure text
						EffectUtils.log("====== current line is verse: " + lines[i]);

						// Plain text on the last line is written alone, and the loop ends there.
						if (i == lines.length - 1) // simply use this as it is
													// the last
						{
							EffectUtils.log("**** last verse, just PUBLISH");
							bw.write(lines[i] + "\n");
							EffectUtils.log(lines[i] + "\n");
							break;
						}

						// Plain text followed by a reference line is joined with it and both lines
						// are consumed; otherwise the text is written alone with no reference.
						if (classifyLine(lines[i + 1]) == 0)
						{
							EffectUtils.log("**** next line is book, PUBLISH");
							bw.write(lines[i] + "#" + lines[i + 1] + "\n");
							EffectUtils.log(lines[i] + "#" + lines[i + 1] + "\n");
							i += 2;
						} else {
							EffectUtils.log("**** next line not book, just PUBLISH");
							bw.write(lines[i] + "\n");
							EffectUtils.log(lines[i] + "\n");
							i++;
						}
					}
				}
			}

			bw.flush();

			// Bundled quotes are appended after the imported lines with empty lines skipped,
			// writing to the same stream: the verse file, or the only file opened when the import
			// text was empty.
			if (includeDefault) {
				inputStreamReader = new InputStreamReader(getAssets().open("bq/quote.txt"));
				br = new BufferedReader(inputStreamReader);
				String line;
				while ((line = br.readLine()) != null) {
					if (line.length() > 0) {
						String systemline = line + "\n";
						bw.write(systemline, 0, systemline.length());

					}
				}
				bw.flush();
			}

			// loadVerseList returns early while the list is non-empty, so clearing it first is
			// what makes the new file take effect.
			verses.clear();
			loadVerseList(getApplicationContext());
		} catch (Exception e) {
			EffectUtils.log("import verse exception: " + e.toString());
		} finally {
			try {
				bw.close();
			} catch (Exception e) {
			}
			try {
				osw.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
			try {
				br.close();
			} catch (Exception e) {
			}
			try {
				inputStreamReader.close();
			} catch (Exception e) {
			}
		}
	}

	// detect pattern: 0 = book only, 1 = text+book, -1 = text only
	private int classifyLine(String line) {
		// Uses the same pattern as importVerses. A match covering the whole line means the line is
		// only a reference: "Book 2:4" gives 0, "Stay Book 2:4" gives 1, and text with no
		// chapter:verse gives -1.
		Pattern pattern = Pattern.compile("[12345]*\\s?\\S+\\s?(151)?\\s?[0-9]+:\\s?[0-9]+-?[0-9]*");
		Matcher matcher = pattern.matcher(line);
		if (matcher.find()) {
			return line.length() == matcher.end() - matcher.start() ? 0 : 1;
		}

		return -1;
	}

	/**
	 * A null prefKey reloads every setting; otherwise only the field for that key is refreshed.
	 * Values already held act as defaults for keys not yet stored. List-style settings are stored
	 * as strings and parsed with Integer.parseInt, so a non-numeric value throws.
	 */
	public static void loadPreferences(Context context, SharedPreferences sp, String prefKey) {
		if (prefKey == null || prefKey.equals("sound"))
			sound = sp.getBoolean("sound", sound);
		if (prefKey == null || prefKey.equals("cross_show"))
			crossShow = sp.getBoolean("cross_show", crossShow);
		if (prefKey == null || prefKey.equals("cross_type"))
			crossType = sp.getString("cross_type", crossType);
		if (prefKey == null || prefKey.equals("cross_shine"))
			crossShine = sp.getBoolean("cross_shine", crossShine);
		if (prefKey == null || prefKey.equals("cross_color"))
			crossColor = sp.getString("cross_color", crossColor);
		if (prefKey == null || prefKey.equals("cross_rotate"))
			crossRotate = Integer.parseInt(sp.getString("cross_rotate", String.valueOf(crossRotate)));

		if (prefKey == null || prefKey.equals("god_face"))
			godFace = sp.getString("god_face", godFace);
		if (prefKey == null || prefKey.equals("god_appear"))
			godAppear = Integer.parseInt(sp.getString("god_appear", String.valueOf(godAppear)));
		if (prefKey == null || prefKey.equals("god_length"))
			godLength = Integer.parseInt(sp.getString("god_length", String.valueOf(godLength)));
		if (prefKey == null || prefKey.equals("god_size"))
			godSize = Integer.parseInt(sp.getString("god_size", String.valueOf(godSize)));

		if (prefKey == null || prefKey.equals("star_colors"))
			starColors = sp.getString("star_colors", starColors);
		// Any of the six star channel keys reloads all six slots, because the colour mixer writes
		// them together.
		if (prefKey == null || (prefKey.equals("star_r1") || prefKey.equals("star_r2") ||
				prefKey.equals("star_g1") || prefKey.equals("star_g2") ||
				prefKey.equals("star_b1") || prefKey.equals("star_b2"))) {
			starRgb[0] = sp.getInt("star_r1", starRgb[0]);
			starRgb[1] = sp.getInt("star_r2", starRgb[1]);
			starRgb[2] = sp.getInt("star_g1", starRgb[2]);
			starRgb[3] = sp.getInt("star_g2", starRgb[3]);
			starRgb[4] = sp.getInt("star_b1", starRgb[4]);
			starRgb[5] = sp.getInt("star_b2", starRgb[5]);
		}
		if (prefKey == null || prefKey.equals("star_show"))
			starShow = sp.getBoolean("star_show", starShow);
		if (prefKey == null || prefKey.equals("star_count"))
			starCount = Integer.parseInt(sp.getString("star_count", "" + starCount));
		if (prefKey == null || prefKey.equals("star_size"))
			starSize = Integer.parseInt(sp.getString("star_size", "" + starSize));

		if (prefKey == null || prefKey.equals("pray_tap"))
			prayTap = sp.getBoolean("pray_tap", prayTap);

		if (prefKey == null || prefKey.equals("bg"))
			bgName = sp.getString("bg", bgName);

		if (prefKey == null || prefKey.equals("bgscroll"))
			bgScroll = sp.getBoolean("bgscroll", bgScroll);
		if (prefKey == null || prefKey.equals("brightness"))
			brightness = Integer.parseInt(sp.getString("brightness", "" + brightness));

		if (prefKey == null || prefKey.equals("my_txt"))
			myText = sp.getString("my_txt", "").trim();

		if (prefKey == null || prefKey.equals("verse_title_color"))
			verseTitleColor = sp.getString("verse_title_color", verseTitleColor);

		if (prefKey == null || prefKey.equals("verse_show"))
			verseShow = sp.getBoolean("verse_show", verseShow);
		if (prefKey == null || prefKey.equals("verse_time"))
			verseTime = Integer.parseInt(sp.getString("verse_time", "" + verseTime));
		if (prefKey == null || prefKey.equals("verse_color"))
			verseColor = sp.getString("verse_color", verseColor);
		// When the set was never saved, the single default font Thannhaeuser.ttf is used, so
		// pickRandomFontName has at least one name to choose from.
		if (prefKey == null || prefKey.equals("verse_font2")) {
			Set<String> defaultFonts = new HashSet<String>();
			defaultFonts.add("Thannhaeuser.ttf");

			verseFonts = sp.getStringSet("verse_font2", defaultFonts);
		}
		if (prefKey == null || prefKey.equals("verse_line_space"))
			verseLineSpace = sp.getInt("verse_line_space", verseLineSpace);
		if (prefKey == null || prefKey.equals("verse_vpos"))
			verseVpos = sp.getInt("verse_vpos", verseVpos);

		if (prefKey == null || prefKey.equals("verse_title_vpos"))
			verseTitleVpos = sp.getInt("verse_title_vpos", verseTitleVpos);
		if (prefKey == null || prefKey.equals("verse_title_font2")) {
			Set<String> defaultFonts = new HashSet<String>();
			defaultFonts.add("Thannhaeuser.ttf");

			titleFonts = sp.getStringSet("verse_title_font2", defaultFonts);
		}

		if (prefKey == null || prefKey.equals("verse_glow"))
			verseGlow = sp.getBoolean("verse_glow", verseGlow);
		if (prefKey == null || prefKey.equals("verse_blend"))
			verseBlend = sp.getBoolean("verse_blend", verseBlend);
		if (prefKey == null || prefKey.equals("verse_outline"))
			verseOutline = sp.getBoolean("verse_outline", verseOutline);
		if (prefKey == null || prefKey.equals("verse_title_glow"))
			verseTitleGlow = sp.getBoolean("verse_title_glow", verseTitleGlow);
		if (prefKey == null || prefKey.equals("verse_title_blend"))
			verseTitleBlend = sp.getBoolean("verse_title_blend", verseTitleBlend);
		if (prefKey == null || prefKey.equals("verse_title_outline"))
			verseTitleOutline = sp.getBoolean("verse_title_outline", verseTitleOutline);
		if (prefKey == null || prefKey.equals("verse_title"))
			verseTitleShow = sp.getBoolean("verse_title", verseTitleShow);

		if (prefKey == null || prefKey.equals("noti"))
			notification = sp.getBoolean("noti", notification);

	}

	/**
	 * Loads only when the list is empty and then keeps the cached lines. The imported file wins
	 * when it exists; otherwise the bundled bq/quote.txt is used.
	 */
	public static int loadVerseList(Context context) {
		if (verses.size() > 0)
			return verses.size();

		if (context.getFileStreamPath(verseFileName).exists()) {
			FileInputStream is = null;
			InputStreamReader ir = null;
			BufferedReader br = null;
			try {
				is = context.openFileInput(verseFileName);
				ir = new InputStreamReader(is);
				br = new BufferedReader(ir);

				String line = "";

				// Empty lines in the imported file are skipped. The asset branch below adds every
				// line as read, empty ones included.
				while ((line = br.readLine()) != null) {
					if (line.length() == 0)
						continue;
					EffectUtils.log("add verse: " + line);
					verses.add(line);
				}
			} catch (Exception e) {
			} finally {
				try {
					br.close();
				} catch (Exception e) {
				}
				try {
					ir.close();
				} catch (Exception e) {
				}
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		} else {
			AssetManager am = context.getAssets();
			BufferedReader br = null;
			String line;
			try {
				br = new BufferedReader(new InputStreamReader(am.open("bq/quote.txt")));
				while ((line = br.readLine()) != null)
					verses.add(line);
			} catch (Exception e) {
			} finally {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		return verses.size();
	}

	/**
	 * Resolves the picked image to a file path and opens a square uCrop editor that writes to
	 * ownimgtmp.jpg. If no existing file can be found, nothing happens.
	 */
	public void processPickedImage(Intent data) {
		if (data == null)
			return;
		String tmpFileName = "ownimgtmp.jpg";
		try {
			String temPath = NameSettings.getFilePath(this, tmpFileName);
			Uri src = data.getData();
			Uri dest = Uri.fromFile(new File(temPath));
			String sourceFile = src.getPath();
			// When the URI path is not a real file, as with content URIs, the MediaStore DATA
			// column is queried for the file path.
			if (sourceFile == null || new File(sourceFile).exists() == false) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(src, filePathColumn, null, null, null);
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					sourceFile = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			if (sourceFile != null && new File(sourceFile).exists()) {
				LinearLayout root = (LinearLayout) this.findViewById(R.id.settingsroot);
				UCrop.Options options = new UCrop.Options();
				options.setToolbarColor(root.getDrawingCacheBackgroundColor());
				UCrop ucrop = UCrop
						.of(src, dest)
						.withAspectRatio(1, 1);
				// On devices limited to 1024 the crop output is capped at 1024x1024; otherwise
				// uCrop keeps its own size limit.
				if (NameSettings.maxTextureSize < 2048) {
					ucrop.withMaxResultSize(NameSettings.maxTextureSize, NameSettings.maxTextureSize);
				}
				// UCrop.start reports back to onActivityResult with uCrop's request code, which
				// equals cropRequest.
				ucrop.withOptions(options)
				.start(this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Decodes the crop output, rescales it to a square texture of 2048 or 1024, and saves it as
	 * ownimg.jpg. It then writes a new ownphotoasbg timestamp so preference listeners see that the
	 * background changed.
	 */
	public void processCroppedImage(Intent data) {
		Uri source = UCrop.getOutput(data);
		EffectUtils.log("processOwnBG uri: " + source.getPath());

		File f = new File(NameSettings.getFilePath(this, "ownimg.jpg"));
		try {
			Bitmap bmp = BitmapFactory.decodeFile(source.getPath());
			if (bmp != null) {
				// 2048 is used only when the crop is at least 2048 wide and the device allows it,
				// e.g. a 1500-wide crop becomes 1024x1024.
				int texRes = (bmp.getWidth() >= 2048) && (NameSettings.maxTextureSize >= 2048) ? 2048 : 1024;
				EffectUtils.log("temp texture resolution: " + bmp.getWidth() + "x" + bmp.getHeight() +
						", size=" + texRes);
				Bitmap bmp2 = EffectUtils.scaleBitmap(bmp, texRes, texRes);
				FileOutputStream fos = openFileOutput("ownimg.jpg", Context.MODE_PRIVATE);

				bmp2.compress(CompressFormat.JPEG, 95, fos);
				fos.close();
				bmp2.recycle();
			}
			bmp.recycle();

			Editor editor = getPreferenceManager().getSharedPreferences().edit();
			// The value is always new, so the write always counts as a change and change listeners
			// fire even when the same picture is chosen again.
			editor.putLong("ownphotoasbg", System.currentTimeMillis());
			editor.commit();
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EffectUtils.log("onActivityResult:" + requestCode + "," + resultCode + "," + Activity.RESULT_OK);

		if (resultCode != Activity.RESULT_OK)
			return;

		if (requestCode == pickRequest) {
			processPickedImage(data);
		} else if (requestCode == cropRequest) {
			processCroppedImage(data);
			adHelper.showInterstitial();
		} else if (requestCode == importRequest) {
			// The import result carries the edited text in the "verse" extra, which askImportMode
			// then offers to import.
			String bq = data.getStringExtra("verse");
			askImportMode(bq);
		}
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getPreferenceManager().setSharedPreferencesName("ffname20190705");
		addPreferencesFromResource(R.xml.settingscreen);
		// Registered before the initial load, so later edits, including those from the colour and
		// crop dialogs, reach onSharedPreferenceChanged.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		loadPreferences(this, getPreferenceManager().getSharedPreferences(), null);

		setContentView(R.layout.settings);
		if (!EffectUtils.supportsLargeTexture(EffectUtils.getDeviceInfo(this)))
			maxTextureSize = 1024;
		// use the custom preference layout for every entry of these categories
		String[] prefCategoryKeys = { "background", "general", "cross", "galaxy", "god", "verse", "header" };
		for (int i = 0; i < prefCategoryKeys.length; i++) {
			PreferenceCategory pc = (PreferenceCategory) findPreference(prefCategoryKeys[i]);
			int num = pc.getPreferenceCount();
			for (int j = 0; j < num; j++)
				pc.getPreference(j).setLayoutResource(R.layout.preference_layout);
		}

		// incrementOpenCount returns the count before this launch, and showRateDialog tests that
		// value.
		openCount = incrementOpenCount();
		showRateDialog(false);

		findPreference("rateus").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showRateDialog(true);
				return true;
			}
		});

		findPreference("privacy").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sample-app.example/privacy")));
				return true;
			}
		});

		findPreference("ownbg").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				requestOwnBackground();
				return true;
			}
		});

		findPreference("verse_title_font2").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				useTitleFont = true;
				requestWriteStorageThenFontSelect();
				// Returning false leaves the click unhandled, so the preference's own handling
				// still runs after the font picker is started.
				return false;
			}
		});

		findPreference("verse_font2").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				useTitleFont = false;
				requestWriteStorageThenFontSelect();
				return false;
			}
		});

		findPreference("verse_import").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The last imported raw text is passed in for editing, and the edited text comes
				// back to onActivityResult under importRequest.
				Intent intent = new Intent(NameSettings.this, AddVerseActivity.class);
				intent.putExtra("verse", readImportedVerses());
				startActivityForResult(intent, importRequest);
				return false;
			}
		});

		findPreference("verse_color").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The picker starts from the saved colour made opaque; on OK the colour is stored
				// without alpha, and the commit triggers onSharedPreferenceChanged, which reloads
				// verse_color.
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(NameSettings.this, hexToColors(verseColor)[0], false,
						new AmbilWarnaDialog.OnAmbilWarnaListener() {
							@Override
							public void onOk(AmbilWarnaDialog dialog, int color) {
								Editor editor = getPreferenceManager().getSharedPreferences().edit();
								editor.putString("verse_color", colorsToHex(new int[] { color }));
								editor.commit();
							}

							@Override
							public void onCancel(AmbilWarnaDialog dialog) {
								// cancelled
							}
						});
				dialog.show();
				return true;
			}
		});

		findPreference("verse_title_color").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(NameSettings.this, hexToColors(verseTitleColor)[0], false,
						new AmbilWarnaDialog.OnAmbilWarnaListener() {
							@Override
							public void onOk(AmbilWarnaDialog dialog, int color) {
								Editor editor = getPreferenceManager().getSharedPreferences().edit();
								editor.putString("verse_title_color", colorsToHex(new int[] { color }));
								editor.commit();
							}

							@Override
							public void onCancel(AmbilWarnaDialog dialog) {
								// cancelled
							}
						});
				dialog.show();
				return true;
			}
		});

		findPreference("cross_color").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(NameSettings.this, hexToColors(crossColor)[0], false,
						new AmbilWarnaDialog.OnAmbilWarnaListener() {
							@Override
							public void onOk(AmbilWarnaDialog dialog, int color) {
								Editor editor = getPreferenceManager().getSharedPreferences().edit();
								editor.putString("cross_color", colorsToHex(new int[] { color }));
								editor.commit();
							}

							@Override
							public void onCancel(AmbilWarnaDialog dialog) {
								// cancelled
							}
						});
				dialog.show();
				return true;
			}
		});

		ListPreference listPreference = (ListPreference) findPreference("bg");
		listPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Choosing a bundled background deletes the custom image and bumps the
				// ownphotoasbg timestamp; returning true lets the new list value be saved.
				File f = new File(NameSettings.getFilePath(NameSettings.this, "ownimg.jpg"));
				f.delete();
				Editor editor = getPreferenceManager().getSharedPreferences().edit();
				editor.putLong("ownphotoasbg", System.currentTimeMillis());
				editor.commit();
				return true;
			}
		});

		listPreference = (ListPreference) findPreference("star_colors");
		listPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// "CM" opens the colour mixer seeded with the six current channel values.
				// Returning true stores "CM" as the choice even if the mixer is later cancelled.
				if (((String) newValue).equals("CM")) {
					new ColorMixerDialog(NameSettings.this, starRgb[0], starRgb[1], starRgb[2], starRgb[3], starRgb[4],
							starRgb[5], new ColorMixerDialog.ColorMixerListener() {
								@Override
								public void onCancel(ColorMixerDialog dialog) {
									// do nothing;
								}

								@Override
								public void onApply(ColorMixerDialog dialog, int r1, int r2, int g1, int g2, int b1,
										int b2) {
									// All six channels are written in one commit, and
									// loadPreferences reloads all six when any of these keys
									// changes.
									Editor ed = ((ListPreference) findPreference("star_colors")).getEditor();
									ed.putInt("star_r1", r1);
									ed.putInt("star_r2", r2);
									ed.putInt("star_g1", g1);
									ed.putInt("star_g2", g2);
									ed.putInt("star_b1", b1);
									ed.putInt("star_b2", b2);
									ed.commit();
								}
							}).show();
				}
				return true;
			}
		});

		try {
			loadRecommendedAds();
		} catch (Exception e) {
		}

		// AdManager receives the current toggle, and the toggle is flipped so the next settings
		// screen gets the other value.
		adHelper = new AdManager(this, alternate);
		alternate = !alternate;
		adView = adHelper.loadBanner((AdView) findViewById(R.id.adView));
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed before the activity's own teardown; in onPause it is likewise
		// paused before super, and in onResume it resumes after super.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each code continues its action only when the first result is a grant; a denial, or a
		// cancelled request with empty results, does nothing further.
		switch (requestCode) {
			case readStorageRequest: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					pickBackgroundImage();
				}
				return;
			}
			case writeStorageRequest: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openFontSelector();
				}
				return;
			}
			case importFileRequest: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showVerseImportDialog();
				}
				return;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
		// Every preference change asks the ad helper for an interstitial before the changed key is
		// reloaded into the static fields.
		if (adHelper != null)
			adHelper.showInterstitial();

		loadPreferences(this, sharedPrefs, key);
	}
}

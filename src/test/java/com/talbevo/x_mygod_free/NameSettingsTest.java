/*
 * Covers the settings screen itself and holds the helpers that FontsVersesPhotoTest also uses.
 * NameSettings is built by Robolectric, and the main looper is idled so posted work finishes.
 * Preference clicks call the listener directly, and dialog buttons are pressed on the latest
 * AlertDialog. An opening counter, one byte in opencount.dat, decides when a rating prompt
 * appears, and tests seed it before open(). Changed preferences are checked against NameSettings'
 * static fields, which the screen keeps in step with the stored values.
 */
package com.talbevo.x_mygod_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.SeekBar;

import dev.app.util.status.AppStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NameSettingsTest {

	static NameSettings open() {
		// setup runs create, start and resume; the idle that follows runs what those posted, such
		// as the ad stubs' failure callbacks.
		NameSettings settings = Robolectric.buildActivity(NameSettings.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	static void click(NameSettings settings, String key) {
		Preference p = settings.findPreference(key);
		// Calls the click listener directly instead of going through the list view, so a key with
		// no preference or no listener throws a NullPointerException.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(int button) {
		// Idling after the click lets work posted by the button run before the caller asserts.
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences prefs(Context context) {
		// The same preferences file the screen uses, opened directly so tests can seed and read
		// values.
		return context.getSharedPreferences("ffname20190705", Context.MODE_PRIVATE);
	}

	private static int openCount(Context context) throws Exception {
		FileInputStream in = context.openFileInput("opencount.dat");
		// The count is a single byte: read returns 0 to 255, or -1 if the file is empty.
		int count = in.read();
		in.close();
		return count;
	}

	private static void setOpenCount(int count) throws Exception {
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("opencount.dat", Context.MODE_PRIVATE);
		// write(int) keeps only the low 8 bits, so a count such as 256 would be stored as 0.
		out.write(count);
		out.close();
	}

	@After
	public void unpaid() {
		// AppStatus is static, so resetting it after every test keeps one test's paid flag out of
		// the next.
		AppStatus.setPaidVersion(false);
	}

	@Test
	public void screenShowsEveryCategoryRecommendationsAndCountsOpenings() throws Exception {
		NameSettings settings = open();
		// assertNotNull reports the key whose lookup came back null.
		for (String key : new String[] { "background", "general", "cross", "galaxy", "god", "verse", "header",
				"rateus", "privacy", "ownbg", "verse_import", "bg", "star_colors", "my_txt", "noti" }) {
			assertNotNull(key, settings.findPreference(key));
		}
		// Only the top recommendation category exists, with two entries, the first titled and
		// carrying an icon.
		PreferenceCategory top = (PreferenceCategory) settings.findPreference("recommend_top");
		assertEquals(2, top.getPreferenceCount());
		assertEquals("Sample Studio apps", top.getPreference(0).getTitle());
		assertNotNull(top.getPreference(0).getIcon());
		assertNull(settings.findPreference("recommend_bottom"));
		// The first open stores 1 and shows no dialog; a second open raises the count to 2.
		assertEquals(1, openCount(settings));
		assertNull(ShadowAlertDialog.getLatestDialog());
		open();
		assertEquals(2, openCount(settings));
	}

	@Test
	public void changedPreferenceUpdatesItsField() {
		NameSettings settings = open();
		((ListPreference) settings.findPreference("star_count")).setValue("20");
		assertEquals(20, NameSettings.starCount);
		prefs(settings).edit().putBoolean("cross_show", false).commit();
		assertFalse(NameSettings.crossShow);
		prefs(settings).edit().putBoolean("cross_show", true).commit();
		assertTrue(NameSettings.crossShow);
	}

	@Test
	public void colourPickersStoreRrggbb() {
		NameSettings settings = open();
		for (String key : new String[] { "verse_color", "verse_title_color", "cross_color" }) {
			// With the key removed first, a value present afterwards can only have come from the
			// dialog's positive button.
			prefs(settings).edit().remove(key).commit();
			click(settings, key);
			press(DialogInterface.BUTTON_POSITIVE);
			// Colours are stored as six lower-case hex digits, with no hash or alpha.
			assertTrue(key, prefs(settings).getString(key, "").matches("[0-9a-f]{6}"));
		}
		assertEquals(prefs(settings).getString("cross_color", ""), NameSettings.crossColor);
	}

	@Test
	public void customStarColoursOpenTheMixer() {
		NameSettings settings = open();
		ListPreference colors = (ListPreference) settings.findPreference("star_colors");
		// Choosing CM opens the mixer; cancelling it writes none of the star_ values.
		colors.getOnPreferenceChangeListener().onPreferenceChange(colors, "CM");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs(settings).contains("star_r1"));

		colors.getOnPreferenceChangeListener().onPreferenceChange(colors, "CM");
		AlertDialog mixer = dialog();
		int[] ids = { R.id.redMin, R.id.redMax, R.id.greenMin, R.id.greenMax, R.id.blueMin, R.id.blueMax };
		// The six bars get 10, 20 and so on up to 60, in the order red min, red max, green, then
		// blue. The last, blue max at 60, is stored as star_b2 and lands in starRgb[5].
		for (int i = 0; i < ids.length; i++) {
			((SeekBar) mixer.findViewById(ids[i])).setProgress(10 * (i + 1));
		}
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(60, prefs(settings).getInt("star_b2", 0));
		assertEquals(10, NameSettings.starRgb[0]);
		assertEquals(60, NameSettings.starRgb[5]);
	}

	@Test
	public void stockBackgroundReplacesOwnPhoto() throws Exception {
		NameSettings settings = open();
		File own = new File(NameSettings.getFilePath(settings, "ownimg.jpg"));
		own.createNewFile();
		ListPreference bg = (ListPreference) settings.findPreference("bg");
		// Choosing a stock image deletes ownimg.jpg and still leaves ownphotoasbg positive.
		bg.getOnPreferenceChangeListener().onPreferenceChange(bg, "n.jpg");
		assertFalse(own.exists());
		assertTrue(prefs(settings).getLong("ownphotoasbg", 0) > 0);
	}

	@Test
	public void rateDialogAfterTenOpeningsAndOnRequest() throws Exception {
		// For the free version, 9 stored before opening shows no dialog, while 10 shows the rating
		// prompt.
		setOpenCount(9);
		open();
		assertNull(ShadowAlertDialog.getLatestDialog());
		setOpenCount(10);
		NameSettings settings = open();
		assertTrue(dialog().isShowing());

		click(settings, "rateus");
		// Agreeing sets the counter to 100 and opens the store page for this package; declining
		// resets it to 0.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(100, openCount(settings));
		assertEquals("market://details?id=com.talbevo.x_mygod_free",
				shadowOf(settings).getNextStartedActivity().getDataString());
		click(settings, "rateus");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, openCount(settings));
	}

	@Test
	public void paidVersionPromptsAfterFiveOpenings() throws Exception {
		// The paid flag lowers the threshold: 4 stored shows nothing, 5 shows the prompt.
		AppStatus.setPaidVersion(true);
		setOpenCount(4);
		open();
		assertNull(ShadowAlertDialog.getLatestDialog());
		setOpenCount(5);
		open();
		assertTrue(dialog().isShowing());
	}

	@Test
	public void privacyOpensItsLink() {
		NameSettings settings = open();
		click(settings, "privacy");
		// Privacy starts an ACTION_VIEW intent for its link.
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://sample-app.example/privacy", view.getDataString());
	}
}

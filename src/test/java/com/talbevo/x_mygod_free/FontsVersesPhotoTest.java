/*
 * Drives three settings flows in Robolectric: choosing fonts for verse text, importing one's own
 * verses, and picking and cropping a photo for the background. Each test opens a fresh
 * NameSettings through the helpers in NameSettingsTest, after the static verse list is emptied.
 * The tests play the other side of each flow by hand. They grant permissions, build the started
 * activity from the captured intent, and feed results back through onRequestPermissionsResult and
 * onActivityResult. Assertions then read stored preferences, files in app storage and
 * NameSettings' static fields.
 */
package com.talbevo.x_mygod_free;

import static com.talbevo.x_mygod_free.NameSettingsTest.click;
import static com.talbevo.x_mygod_free.NameSettingsTest.open;
import static com.talbevo.x_mygod_free.NameSettingsTest.press;
import static com.talbevo.x_mygod_free.NameSettingsTest.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.samadhi.filelist.FileListActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FontsVersesPhotoTest {
	/**
	 * Fresh settings activity for each test, set by openSettings before it runs.
	 */
	NameSettings settings;

	@Before
	public void openSettings() {
		// verses is static and outlives a test, so clearing it keeps entries from an earlier test
		// out of the size checks below.
		NameSettings.verses.clear();
		settings = open();
	}

	private static void listClick(ListView list, int position) {
		// Builds the row view through the adapter, since the list's own child views may not exist
		// for rows off screen; the position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private List<String> verseFile() throws Exception {
		// Reads the verse file at the path NameSettings itself resolves, one list entry per stored
		// line.
		return Files.readAllLines(Paths.get(NameSettings.getFilePath(settings, NameSettings.verseFileName)));
	}

	@Test
	public void fontSelectionIsAskedForSavedAndUsed() throws Exception {
		// Without storage permission the click only requests it, under code 1002; the font chooser
		// starts only once the grant is reported back.
		click(settings, "verse_font2");
		assertEquals(1002, shadowOf(settings).getLastRequestedPermission().requestCode);
		shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		settings.onRequestPermissionsResult(1002, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals("verse_font2", intent.getStringExtra("PREF_KEY"));

		// The chooser is built from the captured intent, so it gets the same PREF_KEY.
		ActivityController<FontSelectActivity> controller = Robolectric.buildActivity(FontSelectActivity.class, intent).setup();
		ListView list = controller.get().getListView();
		// With no fonts added there are five rows: Serif in row 1 and Thannhaeuser in row 4, which
		// starts ticked.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Serif", list.getAdapter().getItem(1));
		assertEquals("Thannhaeuser", list.getAdapter().getItem(4));
		assertTrue(list.isItemChecked(4));
		assertFalse(list.isItemChecked(1));
		// Clicks toggle, so ticking Serif and unticking Thannhaeuser leaves a single font.
		listClick(list, 1);
		listClick(list, 4);
		// By the time destroy returns, the selection is saved to both the preference set and the
		// static verseFonts, as SYSB_serif.
		controller.pause().stop().destroy();
		HashSet<String> expected = new HashSet<String>();
		expected.add("SYSB_serif");
		assertEquals(expected, prefs(settings).getStringSet("verse_font2", null));
		assertEquals(expected, NameSettings.verseFonts);
		// Rendering a quote takes its font from verseFonts, so the only choice, SYSB_serif, gives
		// a bold typeface.
		NameSettings.renderQuoteImage(settings, "Amen");
		assertEquals(Typeface.BOLD, NameSettings.currentFont.getStyle());
	}

	@Test
	public void addedFontShowsAndMissingOneIsDropped() throws Exception {
		// Two copies of the bundled font. My_Font.ttf sits in the external fonts folder and is
		// picked through the file chooser. Plain, a name with no extension, is listed by path in
		// the activity's extra-fonts file.
		File folder = new File(Environment.getExternalStorageDirectory(), "fonts");
		folder.mkdirs();
		File font = new File(folder, "My_Font.ttf");
		Files.copy(settings.getAssets().open("ft/Thannhaeuser.ttf"), font.toPath());
		File plain = new File(folder, "Plain");
		Files.copy(font.toPath(), plain.toPath());
		// The extra file holds one path per line, and reading it at setup puts Plain in row 0,
		// ahead of Default.
		FileOutputStream extra = settings.openFileOutput(FontSelectActivity.fontExtraFile, 0);
		extra.write((plain.getPath() + "\n").getBytes());
		extra.close();
		ActivityController<FontSelectActivity> controller = Robolectric.buildActivity(FontSelectActivity.class,
				new Intent().putExtra("PREF_KEY", "verse_title_font2")).setup();
		assertEquals("Plain", controller.get().getListView().getAdapter().getItem(0));
		// With Plain first, row 2 is Serif; this click ticks it next to the already ticked
		// Thannhaeuser.
		listClick(controller.get().getListView(), 2);
		// The add button starts a file chooser, which the test builds from the captured intent.
		controller.get().findViewById(R.id.addfont).performClick();
		Intent pick = shadowOf(controller.get()).getNextStartedActivity();
		FileListActivity chooser = Robolectric.buildActivity(FileListActivity.class, pick).setup().get();
		// Two clicks on the first row reach and pick the font, after which the chooser finishes.
		listClick(chooser.getListView(), 0);
		listClick(chooser.getListView(), 0);
		assertTrue(chooser.isFinishing());

		// Pausing and resuming makes the font activity rebuild its rows, and idling runs work
		// posted meanwhile. The added font then sits in row 1 as My_Font, without its extension,
		// and shifts Serif from row 2 to row 3.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = controller.get().getListView();
		assertEquals("My_Font", list.getAdapter().getItem(1));
		// Serif, ticked before the font was added, keeps its tick.
		assertTrue(list.isItemChecked(3));
		// Seven rows, five fit: the ticked default at the bottom is never drawn, yet stays stored.
		assertTrue(list.getLastVisiblePosition() < 6);
		// Stored values are SYSB_serif and Thannhaeuser.ttf. The added font was never ticked, and
		// Thannhaeuser keeps its tick though its row is off screen.
		controller.pause().stop().destroy();
		assertEquals(new HashSet<String>(Arrays.asList("SYSB_serif", "Thannhaeuser.ttf")),
				prefs(settings).getStringSet("verse_title_font2", null));
		// With both files gone, a new chooser lists neither, so Default is back in row 0.
		font.delete();
		plain.delete();
		controller = Robolectric.buildActivity(FontSelectActivity.class, new Intent().putExtra("PREF_KEY", "verse_title_font2")).setup();
		assertEquals("Default", controller.get().getListView().getAdapter().getItem(0));
	}

	@Test
	public void importedVersesArePairedWithReferencesAndUsed() throws Exception {
		// A backup of earlier input is written first, and the editor opened by verse_import must
		// show it.
		FileOutputStream backup = settings.openFileOutput(NameSettings.verseBackupFileName, 0);
		backup.write("earlier text".getBytes());
		backup.close();
		click(settings, "verse_import");
		// Import starts the editor for a result under importRequest.
		ShadowActivity.IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(NameSettings.importRequest, edit.requestCode);
		AddVerseActivity editor = Robolectric.buildActivity(AddVerseActivity.class, edit.intent).setup().get();
		EditText text = (EditText) editor.findViewById(R.id.ownverse);
		assertEquals("earlier text", text.getText().toString());
		// Mixed input shows the pairing rules. A reference may end a text line, or stand on the
		// line before or after its text. Blank lines and CRLF breaks are skipped, and a line with
		// nothing to pair stays alone.
		text.setText("For God so loved the world John 3:16\r\n\nPsalm 23:1\nThe LORD is my shepherd\n"
				+ "Blessed are the pure in heart\nMatthew 5:8\nJust a line");
		editor.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// The dialog that follows an import decides whether the bundled verses stay; the negative
		// button keeps only the imported four.
		settings.onActivityResult(NameSettings.importRequest, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		press(android.content.DialogInterface.BUTTON_NEGATIVE);
		// Each entry is stored as text#reference, one per line. A reference split off the end of a
		// line keeps its leading space, as in "# John 3:16".
		assertArrayEquals(new String[] { "For God so loved the world# John 3:16", "The LORD is my shepherd#Psalm 23:1",
				"Blessed are the pure in heart#Matthew 5:8", "Just a line" }, verseFile().toArray());
		assertEquals(4, NameSettings.verses.size());
		// verseIndex is static; at 1 the next pick returns the second entry, split at # into the
		// text returned and verseRef.
		NameSettings.verseIndex = 1;
		assertEquals("The LORD is my shepherd", NameSettings.pickRandomVerse(settings));
		assertEquals("Psalm 23:1", NameSettings.verseRef);

		// Positive keeps the bundled verses: Amen plus the eight bundled ones gives nine, with the
		// import first.
		settings.onActivityResult(NameSettings.importRequest, Activity.RESULT_OK, new Intent().putExtra("verse", "Amen"));
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals(9, NameSettings.verses.size());
		assertEquals("Amen", NameSettings.verses.get(0));
	}

	@Test
	public void emptyImportKeepsBundledVersesOrNone() throws Exception {
		// An empty import followed by positive leaves the eight bundled verses in the file.
		// Followed by negative, it empties the file and the list and deletes the backup.
		settings.onActivityResult(NameSettings.importRequest, Activity.RESULT_OK, new Intent().putExtra("verse", ""));
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals(8, verseFile().size());
		settings.onActivityResult(NameSettings.importRequest, Activity.RESULT_OK, new Intent().putExtra("verse", ""));
		press(android.content.DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, verseFile().size());
		assertEquals(0, NameSettings.verses.size());
		assertFalse(new File(NameSettings.getFilePath(settings, NameSettings.verseBackupFileName)).exists());
	}

	@Test
	public void ownPhotoIsPickedCroppedAndBecomesTheBackground() throws Exception {
		// The first click lacks read permission and asks for it under code 1001; any activity it
		// started is taken off the queue, so the next check sees only the second click's picker.
		click(settings, "ownbg");
		assertEquals(1001, shadowOf(settings).getLastRequestedPermission().requestCode);
		shadowOf(settings).getNextStartedActivityForResult();
		shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		click(settings, "ownbg");
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(NameSettings.pickRequest, pick.requestCode);

		// A 1200 by 1200 JPEG in the cache folder serves as the picked photo.
		File photo = new File(settings.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// A cancelled pick starts nothing.
		settings.onActivityResult(NameSettings.pickRequest, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(settings).getNextStartedActivityForResult());
		// A picked image goes to uCrop's activity under request code 69, and the crop result is
		// delivered back under that same code.
		settings.onActivityResult(NameSettings.pickRequest, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(69, crop.requestCode);
		assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());

		// The crop output is the 1200-pixel file, yet ownimg.jpg is saved at 1024 by 1024, and
		// ownphotoasbg becomes a positive value.
		settings.onActivityResult(69, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
		File own = new File(NameSettings.getFilePath(settings, "ownimg.jpg"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Decoding bounds only reads the size, without allocating pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(own.getPath(), size);
		assertEquals(1024, size.outWidth);
		assertEquals(1024, size.outHeight);
		assertTrue(prefs(settings).getLong("ownphotoasbg", 0) > 0);

		// One frame through TestGL shows the first effect of the name scene reading its image from
		// @ownimg.jpg.
		PrayerRenderer renderer = new PrayerRenderer(settings);
		new TestGL().start(renderer, 480, 800, 1);
		assertEquals("@ownimg.jpg", renderer.scene.getEffect("pe/myname/0").getSettings().getProperty("img"));
	}
}

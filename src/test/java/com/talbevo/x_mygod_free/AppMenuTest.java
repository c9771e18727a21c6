/*
 * Robolectric tests of the menu that the launcher entry opens. launch builds that activity, then
 * pumps the main looper until the intro reports menuShown. The tests then check four things: the
 * printed screen, the intent each button starts, the dialog shown when no activity can take the
 * wallpaper picker intent, and the banner hidden when there is no network.
 */
package com.talbevo.x_mygod_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {

	/** Starts the launcher entry as a phone does and waits for the intro to reach the menu. */
	static AppMenu launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent names the activity class, so the test follows whatever the manifest
		// marks as the launcher. The cast below fails if that entry is not an AppMenu.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		AppMenu menu = (AppMenu) activity;
		// There are at most 200 rounds of idle plus a 20 ms sleep, about 4 s. If menuShown never
		// turns true, the menu is still returned and the assertions fail instead.
		for (int i = 0; i < 200 && !menu.menuShown; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return menu;
	}

	/**
	 * Walks the view tree depth first and skips any view that is not VISIBLE together with all its
	 * children, so hidden text never reaches the printout.
	 */
	private static void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Buttons are TextView subclasses, so they print under their own class name with their
			// label.
			out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The README's start command: launch, reach the menu, print the screen. */
	@Test
	public void launchReachesMenu() throws Exception {
		AppMenu menu = launch();
		StringBuilder screen = new StringBuilder();
		print(menu.getWindow().getDecorView(), screen);
		System.out.print("=== " + menu.getClass().getSimpleName() + " shows:\n" + screen);
		assertTrue(menu.menuShown);
		// The loading label reads 100% once the intro has finished.
		assertEquals("100%", ((TextView) menu.findViewById(R.id.loading)).getText().toString());
		assertEquals(View.GONE, menu.findViewById(R.id.introbox).getVisibility());
		for (int id : new int[] { R.id.but_wall, R.id.but_app, R.id.but_setting, R.id.but_share }) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		// assertSame checks that the ad field is the very view from the layout, not a copy.
		assertSame(menu.findViewById(R.id.adView), menu.ad);
		assertEquals(menu.getString(R.string.app_name).toUpperCase(),
				((TextView) menu.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void buttonsStartTheirScreens() throws Exception {
		AppMenu menu = launch();
		menu.findViewById(R.id.but_wall).performClick();
		// getNextStartedActivity hands back started intents in order, so each click below reads
		// the intent its own button started.
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, next.getAction());
		assertEquals(new ComponentName(menu, CubeWallpaperService.class),
				next.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		menu.findViewById(R.id.but_app).performClick();
		assertEquals(CubeMain.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.but_setting).performClick();
		assertEquals(NameSettings.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.but_share).performClick();
		// The share button starts a chooser, so the plain-text intent sits inside EXTRA_INTENT.
		Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals(menu.getString(R.string.app_name), share.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		assertEquals("https://play.google.com/store/apps/details?id=com.talbevo.x_mygod_free",
				share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void wallpaperPickerMissingFallsBackToChooserDialog() throws Exception {
		AppMenu menu = launch();
		// With activity checking on, starting an intent that no registered activity resolves
		// fails. The wallpaper button must then fall back to a dialog.
		shadowOf(menu.getApplication()).checkActivities(true);
		menu.findViewById(R.id.but_wall).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noNetworkHidesBanner() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The active network is cleared before launch, so the menu sees no network while it
		// builds. It then leaves ad null and hides adView.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppMenu menu = launch();
		assertNull(menu.ad);
		assertEquals(View.GONE, menu.findViewById(R.id.adView).getVisibility());
	}
}

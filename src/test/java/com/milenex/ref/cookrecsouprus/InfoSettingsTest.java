/*
 * Drives the info, settings and full-screen features through the real main screen under
 * Robolectric. Each test starts the main activity, opens a screen from its options menu and checks
 * what that screen shows or what it changes on the main screen. Preferences take effect only after
 * main is paused and resumed, so the tests call onPause and onResume before checking.
 */
package com.milenex.ref.cookrecsouprus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoSettingsTest {

	/**
	 * Clicks the options item through Robolectric's shadow, then returns the activity that the
	 * click started, as Host.next hands it back.
	 */
	static Activity menu(MainActivity main, int item) throws Exception {
		shadowOf(main).clickMenuItem(item);
		return Host.next(main);
	}

	@Test
	public void infoShowsVersionsAndOffersFullEdition() throws Exception {
		InfoActivity info = (InfoActivity) menu(Host.startMain(), R.id.main_submenu_viewinfo);
		assertEquals(info.getString(R.string.app_name), ((TextView) info.findViewById(R.id.info_Appname)).getText().toString());
		String text = ((TextView) info.findViewById(R.id.info_textViewHtml)).getText().toString();
		assertTrue(text, text.startsWith(info.getString(R.string.description)));
		assertTrue(text, text.contains("Database version: 1.0"));
		assertTrue(text, text.contains("Program version: 1.2.12"));
		assertTrue(text, text.endsWith(info.getString(R.string.copyright)));

		info.findViewById(R.id.info_GetFullButton).performClick();
		// The full-edition button opens a market link whose id is the linktofull string.
		assertEquals("market://details?id=" + info.getString(R.string.linktofull), shadowOf(info).getNextStartedActivity().getDataString());
		// With false as the direction flag, the swipe should finish the info screen.
		Host.swipe(info.new MyGestureDetector(), false);
		assertTrue(info.isFinishing());
	}

	@Test
	public void themeAndFontSizeChangeTheScreens() throws Exception {
		MainActivity main = Host.startMain();
		Preferences preferences = (Preferences) menu(main, R.id.main_submenu_settings);
		((ListPreference) preferences.findPreference("listTheme")).setValue("1");
		((ListPreference) preferences.findPreference("fontsize")).setValue("28");
		// Main reads the new theme and font size only when it resumes, so it is paused and resumed
		// first.
		main.onPause();
		main.onResume();

		TextView title = (TextView) main.findViewById(R.id.main_topTextView);
		// Theme "1" gives the title the blackword colour.
		assertEquals(main.getResources().getColor(R.color.blackword), title.getCurrentTextColor());
		assertEquals(28f, title.getTextSize(), 0.01);
		ListView list = (ListView) main.findViewById(R.id.main_listView);
		// A row built by the adapter carries the chosen font size as well.
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals(28f, row.getTextSize(), 0.01);

		WordActivity word = Host.article(main, "О супах");
		String html = shadowOf((android.webkit.WebView) word.findViewById(R.id.word_webViewHtml)).getLastLoadDataWithBaseURL().data;
		// With font size 28, the article's HTML style uses 22.0pt, together with the colours of
		// theme "1".
		assertTrue(html, html.contains("color:" + main.getString(R.string.blackdescr) + "; font-size: 22.0pt;"));
		assertTrue(html, html.contains("bgcolor=\"" + main.getString(R.string.blackbg) + "\""));
		assertTrue(html, html.contains("<font color=" + main.getString(R.string.blackdescr) + ">"));
	}

	@Test
	public void fullScreen() throws Exception {
		MainActivity main = Host.startMain();
		// commit writes the flag at once, so the onResume below already sees it.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("showFullScreen", true).commit();
		main.onPause();
		main.onResume();
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Activity info = menu(main, R.id.main_submenu_viewinfo);
		// In full screen the info screen hides its top layout.
		assertEquals(View.GONE, info.findViewById(R.id.info_topLinearLayout).getVisibility());
		assertTrue((info.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The settings screen also offers the full-screen switch.
		assertNotNull(((Preferences) menu(main, R.id.main_submenu_settings)).findPreference("showFullScreen"));
	}
}
